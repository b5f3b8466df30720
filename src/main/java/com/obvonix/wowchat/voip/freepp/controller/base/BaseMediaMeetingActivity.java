/*
 * Runs a multi-party conference call screen for both outgoing and incoming calls, with subclasses
 * supplying the layout-specific steps through initCallOut and initReceiveEvent. For an outgoing
 * call it asks the server for a room number, joins the conference through FreeppSDK with the
 * chosen contacts, and builds a call record with one entry per member. For an incoming call it
 * reads the caller from the intent and builds the record. MeetingReceiver feeds member state
 * broadcasts into onConferenceStateEvent, which updates the record entries and status map that the
 * list rows read. On hangup, recordFinished turns stored start timestamps into durations and saves
 * the record to the database.
 */
package com.obvonix.wowchat.voip.freepp.controller.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarovex.freeppsdk.FreeppSDK;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.client.ChatApi;
import com.obvonix.wowchat.base.client.OKHttpClientManager;
import com.obvonix.wowchat.base.controller.BaseActivity;
import com.obvonix.wowchat.base.data.ChatConfig;
import com.obvonix.wowchat.base.data.dao.ChatFrogDatabaseManager;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.base.util.ActionTipsManager;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.voip.VoipModule;
import com.obvonix.wowchat.voip.freepp.data.info.CallHangupReason;
import com.obvonix.wowchat.voip.freepp.data.info.VoipRecordInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;
import org.rallera.android.common.intent.IntentObjectPool;
import org.rallera.android.common.service.TaskService;
import org.rallera.base.util.LogUtil;
import org.rallera.base.util.ResUtil;

/**
 * 活动所有模式的基类<br>
 * 可重写管理通话的方法
 *
 */
public abstract class BaseMediaMeetingActivity extends BaseMediaActivity {
	/** 会议成员显示ListView 及其Adapter*/
	protected ListView meetingListView = null;
	/**
	 * Reads freePpContactInfoList and callStatueHashMap directly, so it must be refreshed with
	 * notifyDataSetChanged after either of them changes.
	 */
	protected MeetingListViewAdapter adapter = null;

	/** 会议广播组建 */
	private MeetingReceiver meetingReceiver = null;
	/** 会议的会话ID */
	protected String conferenceId;
	/** 主持人ID */
	protected String hostId;
	/** 主持人的号码 */
	protected String hostPhoneNumber;

	/** 通话记录 */
	private VoipRecordInfo recordInfo = null;
	/** 主持人拨打电话的联系人列表*/
	protected ArrayList<FreePpContactInfo> freePpContactInfoList;
	/** 过滤freeppID的键*/
	private HashSet<String> freeppIdKey = new HashSet<String>();
	/** 所有与会人的通话记录*/
	protected HashMap<String, VoipRecordInfo> recordInfoHashMap = null;
	/** 与会人状态*/
	protected HashMap<String, StatueType> callStatueHashMap = null;
	/** 存储通话view，节省开销*/
	private HashSet<View> contactViewHashMap = new HashSet<View>();

	/**
	 * Final so subclasses cannot skip registering the receiver; it is registered before creation
	 * so that status broadcasts sent during setup are caught. On API 33 and later it is registered
	 * as not exported to other apps.
	 */
	@Override
	protected final void beforeCreateActivity() {
		super.beforeCreateActivity();
		meetingReceiver = new MeetingReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("imSdkMeetingCallStatue");
		intentFilter.addAction("imSdkComingCallStatue");
		intentFilter.addAction("IMSDKMissingCallAction");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(meetingReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(meetingReceiver, intentFilter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException for a receiver that was never
		// registered, so a null receiver is skipped.
		if (meetingReceiver != null) {
			unregisterReceiver(meetingReceiver);
		}
	}

	/**
	 * The list and adapter are created before the mode switch so the adapter never sees a null
	 * list. A missing "mode" extra defaults to 254, which takes the outgoing path.
	 */
	@Override
	protected final void initData() {
		freePpContactInfoList = new ArrayList<FreePpContactInfo>();
		adapter = new MeetingListViewAdapter();
		meetingListView.setAdapter(adapter);
		Intent it = getIntent();
		mode = it.getIntExtra("mode", 254);
		callStatueHashMap = new HashMap<String, StatueType>();
		needLightSensor();
		switch (mode) {
			case 254://呼出
				hostId = AppCommonUtil.UserInformation.getUserInfo().getFreeppId();
				hostPhoneNumber = AppCommonUtil.UserInformation.getUserInfo().getAccount();
				// Replaces the empty list. getCount reads the field each time, so the adapter
				// follows the new list without being rebuilt.
				freePpContactInfoList = (ArrayList<FreePpContactInfo>) IntentObjectPool.getObjectExtra(it,
						"contactList", new ArrayList<FreePpContactInfo>());
				// Must run after the contact list is set, because uploadUI iterates it to build
				// the invitee arrays.
				makeMeetingCall();
				break;
			case 255://呼入
				playComingCall();
				callId = it.getStringExtra("converseId");
				hostPhoneNumber = it.getStringExtra("callerInfo");
				// If the caller's account is not found, hostId stays null and the record is saved
				// without a host ID.
				FreePpContactInfo contactInfo = ChatConfig.isAccountInList(hostPhoneNumber);
				if (contactInfo != null) {
					hostId = contactInfo.getPhoneNumberInfo().getFreePpId();
				}
				// The record must exist before answerCall or the receiver write a start time into
				// it.
				createRecordInfo();
				initReceiveEvent();
				break;
		}
	}

	/**
	 * 拨打会议电话时，向服务器请求会议室ID
	 */
	private void makeMeetingCall() {
		showProgressDialog(getString(R.string.imsdk_meetingCreatingTips), false);
		OKHttpClientManager.connectNetworkByPost("/openapi/IM/getRoomNumber",
				new OKHttpClientManager.HttpConnectionListener() {
					@Override
					public void setParam(Map<String, String> builder)
							throws Exception {
						builder.put("token", AppCommonUtil.UserInformation.getToken());

					}

					// A non-success code throws with the server's desc text. A room id outside
					// 77700001 to 77701000 is rejected: 77700500 passes and 77701001 throws. The
					// returned Long reaches uploadUI as its object.
					@Override
					public Object receiveClientResult(String result)
							throws Exception {
						LogUtil.d("result  is " + result);
						JSONObject jsonObject = new JSONObject(result);
						int resultKey = jsonObject.getInt("code");
						LogUtil.d("resusdf is " + resultKey);
						if (resultKey != ChatApi.CODE_SUCCESS) {
							throw new Exception(jsonObject.getString("desc"));
						}
						long roomid = jsonObject.getLong("room_id");
						if (roomid < 77700001
								|| roomid > 77701000) {
							throw new Exception(getString(R.string.tipsGetRoomIdFault));
						}
						return roomid;
					}

					@Override
					public void uploadUI(Object object) {
						dismissProgressDialog();
						// The room id as a decimal string, for example "77700500", passed as the
						// room argument to joinConference.
						String result = object.toString();

						// A skipped contact (own ID or one already in freeppIdKey) is left out of
						// both lists, which stay paired by index.
						ArrayList<String> freeppIds = new ArrayList<String>();
						ArrayList<String> account = new ArrayList<String>();
						for (int i = 0; i < freePpContactInfoList.size(); i++) {
							String freeppid = freePpContactInfoList.get(i).getPhoneNumberInfo().getFreePpId();
							if (!freeppIdKey.contains(freeppid) && !freeppid.equals(AppCommonUtil.UserInformation.getUserInfo().getFreeppId())) {
								freeppIdKey.add(freeppid);
								freeppIds.add(freeppid);
								account.add(freePpContactInfoList.get(i).getAccount());
							}
						}
						// Success is judged by getLastErrorCode rather than by the returned id.
						// The IDs added to freeppIdKey here route later conference events for
						// these members to the existing-record branch of onConferenceStateEvent.
						callId = FreeppSDK.getInstance().joinConference(freeppIds.toArray(new String[0]), 5, result, account.toArray(new String[0]), "");
						if (FreeppSDK.getInstance().getLastErrorCode() != 0) {
							showToast(R.string.meetingCreateError);
							finish();
						} else {
							// Connecting is set before createRecordInfo, and mode is 254 here, so
							// the record gets its start time and per-invitee entries before
							// initCallOut runs.
							VoipModule.getInstance().setCurrentCallId(callId);
							isNeedHangup();
							connecting = true;
							createRecordInfo();
							initCallOut();
						}
					}

					@Override
					public void clientError(Exception ex) {
						dismissProgressDialog();
						LogUtil.e("create room error", ex);
						showToast(getString(R.string.imsdk_meetingCreateError));
						finish();
					}
				});
	}

	/**
	 * 创建通话对象
	 */
	protected void createRecordInfo() {
		recordInfo = new VoipRecordInfo();
		recordInfoHashMap = new HashMap<String, VoipRecordInfo>();
		recordInfo.setFreePpId(hostId);
		recordInfo.setAccount(hostPhoneNumber);
		recordInfo.setContactPhone(hostPhoneNumber);
		VoipRecordInfo.RecordStatue statue = new VoipRecordInfo.RecordStatue();
		long time = System.currentTimeMillis();
		statue.setTimeLong(time);
		statue.setStatueType("call_out");
		recordInfo.setRecordStatue(statue);
		statue.setCallType("meeting_type");
		VoipRecordInfo memberRecord = new VoipRecordInfo();
		memberRecord.setContactPhone(AppCommonUtil.UserInformation.getUserInfo().getPhoneNumber());
		memberRecord.setAccount(AppCommonUtil.UserInformation.getUserInfo().getAccount());
		memberRecord.setFreePpId(AppCommonUtil.UserInformation.getUserInfo().getFreeppId());
		VoipRecordInfo.RecordStatue memberStatue = new VoipRecordInfo.RecordStatue();
		if (mode == 254)
			memberStatue.setStatueType("unanswered");
		else
			memberStatue.setStatueType("answered");
		memberStatue.setCallType("meeting_type");
		memberRecord.setRecordStatue(memberStatue);
		// Keyed by the local user's ID; MeetingReceiver looks this entry up when the incoming-call
		// status arrives.
		recordInfoHashMap.put(AppCommonUtil.UserInformation.getUserInfo().getFreeppId(), memberRecord);
		recordInfo.addMeetingRecord(memberRecord);
		if (mode == 254) {
			statue.setCallTime(time);
			createCallOutRecord();
		}
	}

	/**
	 * 主持人拔打电话时，创建与会人通话对象
	 */
	private void createCallOutRecord() {
		for (int i = 0; i < freePpContactInfoList.size(); i++) {
			FreePpContactInfo info = freePpContactInfoList.get(i);
			VoipRecordInfo memberRecord = new VoipRecordInfo();
			memberRecord.setContactPhone(info.getPhoneNumberInfo().getMatchNumber());
			memberRecord.setAccount(info.getPhoneNumberInfo().getMatchNumber());
			memberRecord.setFreePpId(info.getPhoneNumberInfo().getFreePpId());
			VoipRecordInfo.RecordStatue memberStatue = new VoipRecordInfo.RecordStatue();
			memberStatue.setStatueType("unanswered");
			memberStatue.setCallType("meeting_type");
			memberRecord.setRecordStatue(memberStatue);
			recordInfoHashMap.put(info.getPhoneNumberInfo().getFreePpId(), memberRecord);
			recordInfo.addMeetingRecord(memberRecord);
		}
	}

	/**
	 * 挂断时，将会议记录插入数据库
	 *
	 * @param reason 挂断原因
	 */
	private synchronized void recordFinished(int reason) {
		// An empty callId means no call was set up, so nothing is stored.
		if (!TextUtils.isEmpty(callId)) {
			recordInfo.getRecordStatue().setHangupReason(checkHangupReason(reason));//挂断原因
			// Until here the call time holds a start timestamp. A start at 1,000,000 ms and a
			// hangup at 1,090,000 ms store 90,000 ms. Zero means the call was never answered and
			// stays 0.
			if (recordInfo.getRecordStatue().getCallTime() != 0) {//讲通话时间转化为持续时间
				recordInfo.getRecordStatue().setCallTime(System.currentTimeMillis() - recordInfo.getRecordStatue().getCallTime());
			}
			if (!connecting && recordInfo.getRecordStatue().getStatueType().equals("call_out")) {
				recordInfo.getRecordStatue().setStatueType("unanswered");
			}
			// Members that already have a hangup reason were finished by initRecord state 3 and
			// are left alone. The others become unanswered if their time is 0; otherwise their
			// duration is computed now.
			for (VoipRecordInfo memberRecord : recordInfo.getMeetingRecordList()) {
				long callTimeLong = memberRecord.getRecordStatue().getCallTime();
				CallHangupReason hangupReason = memberRecord.getRecordStatue().getHangupReason();
				if (hangupReason == null) {
					if (callTimeLong == 0) {//没有通话
						memberRecord.getRecordStatue().setStatueType("unanswered");
					} else {//通话结束
						memberRecord.getRecordStatue().setStatueType("answered");
						memberRecord.getRecordStatue().setCallTime(System.currentTimeMillis() - callTimeLong);
					}
				}
			}
			LogUtil.d("hangup here is to insert record");
			// A failed insert is only logged, so the hangup and finish still go ahead.
			try {
				ChatFrogDatabaseManager.CallRecord.insertContactRecord(recordInfo);
			} catch (Exception e) {
				LogUtil.e("insert imsdk_record error ", e);
			}
		}
	}

	/**
	 * Called when the conference state of a member changes <br>
	 *
	 * @param state      conference state
	 * @param reason     the call status for reason.
	 * @param freePpId   the member whose state changed
	 */

	private synchronized void onConferenceStateEvent(final int state,
													 final int reason, final String freePpId) {
		LogUtil.d("conference state freeppid is " + freePpId + " state is " + state + " reason " + reason);
		if (!freePpId.equals(AppCommonUtil.UserInformation.getUserInfo().getFreeppId())) {
			if (!freeppIdKey.contains(freePpId)) {
				freeppIdKey.add(freePpId);
				asynTaskService(new BaseActivity.TaskListener() {
					@Override
					public Object onBackground() {
						return VoipModule.getInstance().getModuleNeed().getFreeppContactByFreePPId(freePpId);
					}

					@Override
					public void onSuccess(TaskService task, Object object) {
						FreePpContactInfo info = (FreePpContactInfo) object;
						// Removing the key on a null result or a fault lets the next event for
						// this member try the lookup again.
						if (info == null) {
							freeppIdKey.remove(freePpId);
							return;
						}
						// Appending grows the adapter's count; the notifyDataSetChanged in
						// initRecord shows the new row.
						freePpContactInfoList.add(info);
						VoipRecordInfo memberRecord = new VoipRecordInfo();
						memberRecord.setContactPhone(info.getPhoneNumberInfo().getMatchNumber());
						memberRecord.setAccount(info.getPhoneNumberInfo().getMatchNumber());
						memberRecord.setFreePpId(info.getPhoneNumberInfo().getFreePpId());
						VoipRecordInfo.RecordStatue memberStatue = new VoipRecordInfo.RecordStatue();
						memberStatue.setStatueType("unanswered");
						memberStatue.setCallType("meeting_type");
						memberRecord.setRecordStatue(memberStatue);
						recordInfoHashMap.put(freePpId, memberRecord);
						// Guarded by the same lock as recordFinished, which iterates this list.
						synchronized (BaseMediaMeetingActivity.this) {
							recordInfo.addMeetingRecord(memberRecord);
						}
						initRecord(state, reason, freePpId, memberRecord);
					}

					@Override
					public void onFault(TaskService task, Exception object) {
						LogUtil.e("get member info error", object);
						freeppIdKey.remove(freePpId);
					}
				});
			} else {
				// Null while the lookup for a newly seen member is still pending.
				VoipRecordInfo memberRecord = recordInfoHashMap.get(freePpId);
				if (memberRecord != null) {
					initRecord(state, reason, freePpId, memberRecord);
				}
			}
		}
	}

	/**
	 * 添加与会人的通话状态，更新通话个view
	 * @param state 会议状态
	 * @param reason 状态原因
	 * @param freePpId 与会人ID
	 * @param memberRecord 与会人通话记录
	 */
	private void initRecord(final int state, final int reason, final String freePpId, VoipRecordInfo memberRecord) {
		StatueType statueType;
		if (callStatueHashMap.containsKey(freePpId)) {
			statueType = callStatueHashMap.get(freePpId);
		} else {
			statueType = new StatueType();
			callStatueHashMap.put(freePpId, statueType);
		}
		statueType.state = state;
		statueType.reason = ActionTipsManager.getInstance().meetingCallStatueString(state, reason);
		switch (state) {
			case 1:
				LogUtil.d("here meeting initiate is conference");

				break;

			// Stops the ringtone and marks the call as connected. Only the first state 2 stores a
			// start timestamp; repeats keep the original start.
			case 2:
				LogUtil.d("here meeting answer is conference");
				stopPlaying();
				connecting = true;
				if (memberRecord.getRecordStatue().getCallTime() == 0) {
					memberRecord.getRecordStatue().setStatueType("answered");
					memberRecord.getRecordStatue().setCallTime(
							System.currentTimeMillis());
				}
				break;

			// If the member was never answered or already has a hangup reason, it is marked
			// unanswered. Otherwise the start is turned into a duration: answered at 5,000 ms and
			// hung up at 65,000 ms stores 60,000 ms. Setting the reason afterwards makes
			// recordFinished skip this member.
			case 3:
				LogUtil.d("here meeting hangup is conference");
				long callTime = memberRecord.getRecordStatue().getCallTime();
				CallHangupReason hangupReason = memberRecord.getRecordStatue().getHangupReason();
				if (callTime == 0 || hangupReason != null) {
					memberRecord.getRecordStatue().setStatueType("unanswered");
				} else {
					memberRecord.getRecordStatue().setCallTime(System.currentTimeMillis() - callTime);
				}
				memberRecord.getRecordStatue().setHangupReason(checkHangupReason(reason));
				break;
		}
		// Redraws the rows so checkStatue picks up the new state.
		adapter.notifyDataSetChanged();
	}


	/**
	 * 挂断通话，提交到子线程
	 */
	@Override
	protected void hangUpCall() {
		hasHangup = true;
		stopPlaying();
		showProgressDialog(getString(R.string.imsdk_meetingHangupLoading), false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// An empty callId, for example when hanging up while the room request is pending,
				// just closes the screen.
				if (TextUtils.isEmpty(callId)) {
					LogUtil.d("call id is " + callId);
					finish();
				} else {
					if (mode == 254) {
						recordFinished(0);
						FreeppSDK.getInstance().hangupConference(callId);
					} else {
						if (connecting) {
							recordFinished(0);
						} else {
							recordFinished(7);
						}
						FreeppSDK.getInstance().hangupCall(callId);
					}
					finish();
				}
			}
		}).start();
	}

	/**
	 * 记录接听时间
	 */
	@Override
	protected void answerCall() {
		super.answerCall();
		recordInfo.getRecordStatue().setCallTime(
				System.currentTimeMillis());
	}

	/**
	 * Called for an incoming call after the record has been created.
	 */
	protected abstract void initReceiveEvent();

	/**
	 * Called after joinConference succeeds and the record has been built.
	 */
	protected abstract void initCallOut();

	/**
	 * 多人通话状态存储类
	 */
	private class StatueType {
		/**
		 * The last state number given to initRecord and the text key for the member's status
		 * label.
		 */
		int state;
		String reason;
	}

	/**
	 * 多人通话ListView 适配器
	 */
	private class MeetingListViewAdapter extends BaseAdapter {
		/**
		 * Reads the field on every call, so it follows the list replaced in initData and the
		 * members appended later.
		 */
		@Override
		public int getCount() {
			return freePpContactInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return freePpContactInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A view is only reused if this adapter created it, which guarantees the cast to
			// ContactView holds; a reused view is bound again to its new position.
			if (contactViewHashMap.contains(convertView) && convertView != null) {
				ContactView view = (ContactView) convertView;
				view.setContactInfo(position);
			} else {
				// New rows are remembered so that getView can later accept them as convertView.
				ContactView contactView = new ContactView(context);
				contactView.setContactInfo(position);
				contactViewHashMap.add(contactView);
				convertView = contactView;
			}
			return convertView;
		}
	}

	/**
	 * One conference member row. freePpId remembers the member bound to the row so checkStatue can
	 * find that member's status.
	 */
	private class ContactView extends LinearLayout {
		private ImageView contactAvatar = null;
		private TextView contactStatue = null;
		private Chronometer contactStatueTime = null;
		private TextView contactNameText = null;
		private String freePpId;

		public ContactView(Context context) {
			super(context);
			initWidget();
		}

		private void initWidget() {
			LayoutInflater inflater = (LayoutInflater) BaseMediaMeetingActivity.this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.imsdk_list_item_meeting_call, this);
			contactAvatar = (ImageView) findViewById(R.id.imsdk_contactAvatar);
			contactNameText = (TextView) findViewById(R.id.imsdk_contactNameText);
			contactStatueTime = (Chronometer) findViewById(R.id.imsdk_contactTime);
			contactStatue = (TextView) findViewById(R.id.imsdk_contactStatue);
		}

		/**
		 * Resets the timer, enabled flag and text first, because a reused row would otherwise keep
		 * the previous member's state. Rows alternate alpha 77 and 25 by parity: row 0 gets 77 and
		 * row 1 gets 25.
		 */
		public void setContactInfo(int position) {

			if (position % 2 == 0) {
				setBackgroundColor(Color.argb(77, 255, 255, 255));
			} else {
				setBackgroundColor(Color.argb(25, 255, 255, 255));
			}
			contactStatueTime.setVisibility(GONE);
			contactStatue.setEnabled(true);
			contactStatue.setText("");
			FreePpContactInfo freePpContactInfo = freePpContactInfoList.get(position);
			freePpId = freePpContactInfo.getPhoneNumberInfo().getFreePpId();

			// Only when the ID equals the account are the contact details fetched again in the
			// background before display.
			if (freePpId.equals(freePpContactInfo.getAccount())) {
				updateUserInfo(position);
			}
			initContent(freePpContactInfo);
			checkStatue();
		}

		private void initContent(FreePpContactInfo freePpContactInfo) {
			imageLoader.displayImage(freePpContactInfo.getContactAvatarPath(), contactAvatar,
					AppCommonUtil.BitmapUtil.defaultHeadImage, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
													FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
													  Bitmap loadedImage) {
							if (loadedImage == null) {
								contactAvatar
										.setImageResource(R.drawable.imsdk_default_head_135);
							} else {
								contactAvatar.setImageBitmap(AppCommonUtil.BitmapUtil
										.roundCornerImage(loadedImage));
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
			String nameString = freePpContactInfo.getContactName();
			if (TextUtils.isEmpty(nameString)) {
				// Without a name, the account is shown minus its first three characters, so a
				// ten-character account shows its last seven.
				nameString = freePpContactInfo.getAccount().substring(3);
			}
			contactNameText.setText(nameString);
		}

		/**
		 * 从客户端获取用户信息
		 */
		private void updateUserInfo(final int position) {
			asynTaskService(new BaseActivity.TaskListener() {
				@Override
				public Object onBackground() {
					return VoipModule.getInstance().getModuleNeed().getFreeppContactByFreePPId(freePpId);
				}

				@Override
				public void onSuccess(TaskService task, Object object) {
					if (object != null) {
						FreePpContactInfo freePpContactInfo = (FreePpContactInfo) object;
						freePpContactInfoList.remove(position);
						freePpContactInfoList.add(position, freePpContactInfo);
						initContent(freePpContactInfo);
					}
				}

				@Override
				public void onFault(TaskService task, Exception ex) {
					LogUtil.e("get userInfo error", ex);
					contactNameText.setText(R.string.unknownContact);
					freePpContactInfoList.get(position).setContactName(contactNameText.getText().toString());

				}
			});
		}

		/**
		 * 更新每人的通话状态
		 */
		public void checkStatue() {
			StatueType statue = callStatueHashMap.get(freePpId);
			if (statue != null) {
				contactStatue.setText(ResUtil.getString(BaseMediaMeetingActivity.this.context, statue.reason));
				if (statue.state == 2) {
					contactStatueTime.setVisibility(View.VISIBLE);
					contactStatueTime.start();
				} else if (statue.state == 3) {
					contactStatue.setEnabled(false);
					contactStatueTime.stop();
				}
			}
		}
	}

	/**
	 * 与会人呼叫结果广播接受
	 */
	private class MeetingReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("IMSDKMissingCallAction".equals(action)) {
				finish();
			} else if ("imSdkMeetingCallStatue".equals(action)) {
				int state = intent.getIntExtra("current_statue", 0);
				int reasonState = intent.getIntExtra("current_reason_state", 0);
				// Overwritten by every meeting status event, so it holds the latest ID sent.
				conferenceId = intent.getStringExtra("meetingId");
				String freePpId = intent.getStringExtra("callerFreePpId");
				onConferenceStateEvent(state, reasonState, freePpId);
			} else if ("imSdkComingCallStatue".equals(action)) {
				int state = intent.getIntExtra("current_statue", 0);
				if (state == 4) {
					finish();
				} else {
					VoipRecordInfo voipRecordInfo = recordInfoHashMap.get(AppCommonUtil.UserInformation.getUserInfo().getFreeppId());
					voipRecordInfo.getRecordStatue().setCallTime(System.currentTimeMillis());
					connecting = true;
					// Only fills the top-level start time if answerCall has not set it already, so
					// the first answer time is kept.
					if (recordInfo.getRecordStatue().getCallTime() == 0) {
						recordInfo.getRecordStatue().setCallTime(System.currentTimeMillis());
					}
				}
			}
		}
	}
}
