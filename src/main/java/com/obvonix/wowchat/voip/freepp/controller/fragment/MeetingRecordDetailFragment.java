/*
 * Shows the detail screen for one meeting record. The record arrives as an object attached to the
 * host activity's intent under MEETING_RECORD_INFO, and the screen closes at once if none is
 * there. initComponent binds the views and sets the title, then initData fills in the date, the
 * signed-in user's own call time and the member list. ListAdapter serves each member entry, and
 * RecordView, a recycled row, renders the name, number, avatar, answer state and duration.
 * initData writes into views set by initComponent, so it relies on initComponent running first.
 */
package com.obvonix.wowchat.voip.freepp.controller.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.controller.BaseFragment;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.voip.freepp.data.info.VoipRecordInfo;

import org.rallera.android.common.intent.IntentObjectPool;

public class MeetingRecordDetailFragment extends BaseFragment {
	/**
	 * Key under which the caller must place the VoipRecordInfo in the activity's intent through
	 * IntentObjectPool.
	 */
	public static final String MEETING_RECORD_INFO = "meetingRecordInfo";
	private VoipRecordInfo recordInfo = null;
	private ListView memberList = null;
	private TextView dateText = null, timeText = null;

	@Override
	protected void initData() {
		// Without a record nothing can be shown, so the activity is finished and the method
		// returns before touching any view.
		recordInfo = (VoipRecordInfo) IntentObjectPool.getObjectExtra(getActivity().getIntent(),
				MEETING_RECORD_INFO, null);
		if (recordInfo == null) {
			getActivity().finish();
			return;
		}
		// Scans the members for the signed-in account and puts that entry's call time into
		// timeText. If the account appears more than once the last match wins, and if it is absent
		// timeText keeps its layout text.
		for (VoipRecordInfo info : recordInfo.getMeetingRecordList()) {
			if (AppCommonUtil.UserInformation.getUserInfo().getAccount().equals(info.getAccount())) {
				timeText.setText(AppCommonUtil.MatchRule.formatCallTime(info.getRecordStatue().getCallTime()));
			}
		}

		// timeLong is the millisecond timestamp that RecordStatue also passes to SimpleDateFormat,
		// so dividing by 1000 passes seconds; for example 1500000000000 becomes 1500000000.
		dateText.setText(AppCommonUtil.MatchRule.formatTimeString(recordInfo.getRecordStatue()
				.getTimeLong() / 1000));
		memberList.setAdapter(new ListAdapter());
	}

	@Override
	public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setMainView(R.layout.imsdk_fragment_meeting_record_detail);
	}

	@Override
	protected void initComponent(View view) {
		memberList = (ListView) view.findViewById(R.id.imsdk_callMemberList);
		dateText = (TextView) view.findViewById(R.id.imsdk_callDate);
		timeText = (TextView) view.findViewById(R.id.imsdk_callLastTime);
		navigationLine.setTitle(getString(R.string.imsdk_meetingDetailInfo));
	}

	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
		// The back button only finishes the host activity; no result is returned.
		navigationLine.setBackButtonEvent(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().finish();
			}
		});
	}

	/**
	 * Reads the record's member list on every call rather than copying it, so the row count is the
	 * list size at layout time.
	 */
	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return recordInfo.getMeetingRecordList().size();
		}

		@Override
		public Object getItem(int position) {
			return recordInfo.getMeetingRecordList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecordView recordView = null;
			// Recycled views are cast straight to RecordView, which holds because this adapter
			// only ever creates RecordView rows.
			if (null == convertView) {
				recordView = new RecordView(context);
			} else {
				recordView = (RecordView) convertView;
			}
			recordView.setContactInfo(position);
			return recordView;
		}

	}

	/**
	 * One member row. Its views are looked up once at inflation and refilled for each position by
	 * setContactInfo, so a recycled row must have every field overwritten.
	 */
	private class RecordView extends LinearLayout {
		private TextView recordName = null, recordPhoneNumber = null, contactCallStatue = null,
				recordCallingTime = null;
		private ImageView recordAvatar = null;
		private View contactRecordInnerLine = null, contactRecordLastLine = null;

		public RecordView(Context context) {
			super(context);
			initWidget();
		}

		private void initWidget() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.imsdk_list_item_meeting_record_detail, this);
			recordName = (TextView) findViewById(R.id.imsdk_recordName);
			recordPhoneNumber = (TextView) findViewById(R.id.imsdk_recordPhoneNumber);
			recordCallingTime = (TextView) findViewById(R.id.imsdk_contactCallTime);
			contactCallStatue = (TextView) findViewById(R.id.imsdk_contactCallStatue);
			recordAvatar = (ImageView) findViewById(R.id.imsdk_recordAvatar);
			contactRecordLastLine = findViewById(R.id.imsdk_contactRecordLastLine);
			contactRecordInnerLine = findViewById(R.id.imsdk_contactRecordInnerLine);
		}

		public void setContactInfo(int position) {
			VoipRecordInfo info = recordInfo.getMeetingRecordList().get(position);
			String name = info.getContactName();
			// The display name falls back in order: a fixed self label for the signed-in account,
			// then the contact name, then the raw account when the name is null or empty. The
			// phone number likewise falls back to the account.
			if (AppCommonUtil.UserInformation.getUserInfo().getAccount().equals(info.getAccount())) {
				name = getString(R.string.imsdk_self);
			} else if (TextUtils.isEmpty(name)) {
				name = info.getAccount();
			}
			String phoneNumber = info.getContactPhone();
			if (TextUtils.isEmpty(phoneNumber)) {
				phoneNumber = info.getAccount();
			}
			recordName.setText(name);
			recordPhoneNumber.setText(phoneNumber);

			// The default head image shows while loading. On completion a null bitmap gets the
			// fixed default drawable, and any other bitmap is shown with rounded corners. Failure,
			// cancel and start events are ignored.
			imageLoader.displayImage(info.getContactAvatar(), recordAvatar,
					AppCommonUtil.BitmapUtil.defaultHeadImage, new ImageLoadingListener() {

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							if (loadedImage == null) {
								recordAvatar
										.setImageResource(com.obvonix.wowchat.R.drawable.imsdk_default_head_135);
							} else {
								recordAvatar.setImageBitmap(AppCommonUtil.BitmapUtil
										.roundCornerImage(loadedImage));
							}
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

						}

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}
					});
			// A call time below 1000 counts as unanswered: 999 shows the unanswered label and 1000
			// shows the answered one.
			if (info.getRecordStatue().getCallTime() < 1000) {
				contactCallStatue.setText(R.string.imsdk_meetingDetailUnAnswer);
			} else {
				contactCallStatue.setText(R.string.imsdk_meetingDetailAnswer);
			}
			recordCallingTime.setText(AppCommonUtil.MatchRule.formatCallTime(info.getRecordStatue().getCallTime()));
			// Only the final row shows the closing divider; with three members, rows 0 and 1 show
			// the inner line and row 2 shows the last line. Both branches set both views because
			// rows are recycled.
			if (position != recordInfo.getMeetingRecordList().size() - 1) {
				contactRecordInnerLine.setVisibility(View.VISIBLE);
				contactRecordLastLine.setVisibility(View.GONE);
			} else {
				contactRecordInnerLine.setVisibility(View.GONE);
				contactRecordLastLine.setVisibility(View.VISIBLE);
			}

		}
	}

}
