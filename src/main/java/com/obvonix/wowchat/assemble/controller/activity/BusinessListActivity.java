package com.obvonix.wowchat.assemble.controller.activity;

import com.obvonix.wowchat.base.controller.BaseOnlyFragmentActivity;
import com.obvonix.wowchat.base.data.ChatConfig;
import com.obvonix.wowchat.ignore.business.BusinessInfo;
import com.obvonix.wowchat.ignore.business.fragment.BusinessListFragment;

import java.util.ArrayList;

/**
 * 业务列表的页面
 */
public class BusinessListActivity extends BaseOnlyFragmentActivity
{
	private BusinessListFragment businessListFragment = null;
	private ArrayList<BusinessInfo> businessInfoArrayList = null;
	
	@Override
	protected void initFragment()
	{
		// The fragment is built once; with no businessInfos yet it loads the list itself. Later
		// calls reuse it.
		if(businessListFragment == null) {
			businessListFragment = new BusinessListFragment();
			businessListFragment.setBusinessInfos(ChatConfig.businessInfos);
		}
		this.replaceMainFragment(businessListFragment);
	}
}
