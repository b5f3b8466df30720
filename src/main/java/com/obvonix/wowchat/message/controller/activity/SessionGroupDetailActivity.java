package com.obvonix.wowchat.message.controller.activity;

import com.obvonix.wowchat.base.controller.BaseOnlyFragmentActivity;
import com.obvonix.wowchat.message.controller.fragment.SessionGroupDetailFragment;

/**
 * 群详情页面: hosts SessionGroupDetailFragment, which reads the "groupInfo" extra of this intent.
 */
public class SessionGroupDetailActivity extends BaseOnlyFragmentActivity {

	@Override
	protected void initFragment() {
		replaceMainFragment(new SessionGroupDetailFragment());
	}
}
