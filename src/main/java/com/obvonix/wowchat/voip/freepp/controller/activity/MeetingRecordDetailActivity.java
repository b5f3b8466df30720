package com.obvonix.wowchat.voip.freepp.controller.activity;

import com.obvonix.wowchat.base.controller.BaseOnlyFragmentActivity;
import com.obvonix.wowchat.voip.freepp.controller.fragment.MeetingRecordDetailFragment;

/**
 * Shows one meeting record (extra "meetingRecordInfo", through IntentObjectPool) in
 * MeetingRecordDetailFragment.
 */
public class MeetingRecordDetailActivity extends BaseOnlyFragmentActivity {

	@Override
	protected void initFragment() {
		replaceMainFragment(new MeetingRecordDetailFragment());
	}
}
