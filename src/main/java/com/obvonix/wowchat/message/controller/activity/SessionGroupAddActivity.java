package com.obvonix.wowchat.message.controller.activity;

import com.obvonix.wowchat.base.controller.BaseOnlyFragmentActivity;
import com.obvonix.wowchat.message.controller.fragment.SessionGroupAddFragment;

/**
 * 添加群成员页面: hosts SessionGroupAddFragment, which reads the "member" and "groupName" extras
 * of this intent.
 */
public class SessionGroupAddActivity extends BaseOnlyFragmentActivity {

	@Override
	protected void initFragment() {
		replaceMainFragment(new SessionGroupAddFragment());
	}
}
