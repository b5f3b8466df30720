package com.obvonix.wowchat.voip.freepp.controller.activity;

import com.obvonix.wowchat.base.controller.BaseOnlyFragmentActivity;
import com.obvonix.wowchat.voip.freepp.controller.fragment.MeetingMainListFragment;

/**
 * Opens the meeting member picker again from a meeting record; the record's members come in the
 * "contactList" extra (IntentObjectPool), which MeetingMainListFragment pre-checks.
 */
public class MeetingCallActivity extends BaseOnlyFragmentActivity {

	@Override
	protected void initFragment() {
		replaceMainFragment(new MeetingMainListFragment());
	}
}
