/*
 * Hosts the main screen: a row of tab buttons switches between five fragments that are looked up
 * by tag and shown or hidden rather than replaced. On startup it exits the process if no user info
 * exists. It picks the first tab from the intent action and registers a receiver for four
 * broadcasts. The dial pad fragment reports the typed number through a listener; the number is
 * kept in currentPhoneNumber for the call buttons. While a number is present, the tab row is
 * swapped for the call button row. Back key presses move the task to the background instead of
 * closing the activity.
 */
package com.obvonix.wowchat.assemble.controller.activity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.umeng.update.UmengUpdateAgent;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.assemble.controller.fragment.MoreFragment;
import com.obvonix.wowchat.base.controller.BaseActivity;
import com.obvonix.wowchat.base.util.ActionTipsManager;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.base.view.RemindRadioButton;
import com.obvonix.wowchat.contact.controller.fragment.ContactSortListFragment;
import com.obvonix.wowchat.message.MessageModule;
import com.obvonix.wowchat.message.controller.fragment.SessionRecordFragment;
import com.obvonix.wowchat.statistics.UMengModule;
import com.obvonix.wowchat.voip.VoipModule;
import com.obvonix.wowchat.voip.freepp.controller.fragment.DialFragment;
import com.obvonix.wowchat.voip.freepp.controller.fragment.MeetingMainListFragment;

import org.rallera.base.util.LogUtil;
import org.rallera.base.util.SystemIntentUtil;

public class MainActivity extends BaseActivity {
	/**
	 * 会议
	 */
	private RadioButton meetingButton = null;
	/**
	 * 联系人
	 */
	private RadioButton contactButton = null;
	/**
	 * 拨号显示
	 */
	private RadioButton dialShowButton = null;
	/**
	 * 消息
	 */
	private RemindRadioButton sessionButton = null;
	/**
	 * 通话
	 */
	private RadioButton dialButton = null;
	/**
	 * 更多
	 */
	private RadioButton moreButton = null;
	/**
	 * 呼叫免费号码
	 */
	private Button callFreeNumber = null;
	/**
	 * 呼叫回拨号码
	 */
	private Button callBackNumber = null;
	/**
	 * 删除号码
	 */
	private Button callNumberDelte = null;
	/**
	 * 当前Fragment
	 */
	private String currentFragment = null;
	/**
	 * Fragment tags, used both to find the fragments in the manager and as the value of
	 * currentFragment.
	 */
	private static final String CONTACT_TAG = "contactFragment";
	private static final String MEETING_TAG = "meetingFragment";
	private static final String SESSION_TAG = "sessionFragment";
	private static final String MORE_TAG = "moreFragment";
	private static final String RECORD_TAG = "recordListFragment";

	/**
	 * 当前输入的号码
	 */
	private String currentPhoneNumber = null;
	/**
	 * dial布局
	 */
	private LinearLayout dialCallLayout = null;
	/**
	 * 更新联系人成功标识
	 */
	public static boolean refreshContactSuccess = false;

	@Override
	public void createView(Bundle savedInstanceState) {
		// Turns on automatic prompting and starts the update check before the layout is set.
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.update(this);
		
		
		setContentView(R.layout.layout_main);
	}

	@Override
	protected void initComponent() {
		meetingButton = (RadioButton) findViewById(R.id.meetingButton);
		contactButton = (RadioButton) findViewById(R.id.contactButton);
		sessionButton = (RemindRadioButton) findViewById(R.id.messageButton);
		dialShowButton = (RadioButton) findViewById(R.id.dialShowButton);
		dialButton = (RadioButton) findViewById(R.id.recordButton);
		moreButton = (RadioButton) findViewById(R.id.moreButton);

		callNumberDelte = (Button) findViewById(R.id.imsdk_dialNumberDelete);
		callFreeNumber = (Button) findViewById(R.id.imsdk_callFreeNumber);
		callBackNumber = (Button) findViewById(R.id.imsdk_callBackNumber);
		dialCallLayout = (LinearLayout) findViewById(R.id.dialCallLayout);
		// The delete button's label is built as an image span from the named drawable rather than
		// text.
		callNumberDelte.setText(ActionTipsManager.insertImgAndText(context, "imsdk_dial_backspace_button", ""));
		initFragment();
	}	
	private boolean needShowDismiss;
	@Override
	protected void initData() {
		// Without user info the statistics module is told about the shutdown and the process ends,
		// so nothing below runs.
		if (AppCommonUtil.UserInformation.getUserInfo() == null) {
			UMengModule.getInstance().onKillProcess();
			System.exit(0);
		}
		String intentAction = getIntent().getAction();
		// The call action opens the session tab; the message action and every other action open
		// the dial tab, and only the message action sets needShowDismiss.
		if ("IMSDKTurnToMainActivityActionCall".equals(intentAction)) {
			setContentFragment(SESSION_TAG);
		}else if ("IMSDKTurnToMainActivityActionMessage".equals(intentAction)) {
			needShowDismiss = true;
			setContentFragment(RECORD_TAG);
		}else{
			setContentFragment(RECORD_TAG);
		}
		
		contactSuccessRecerver = new RefreshContactSuccessRecerver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("contactRefreshSuccess");
		filter.addAction("mrcReceiveNewMessage");
		filter.addAction("quitGroupAction");
		filter.addAction("mscSendingMessageResult");
		// Registered here and unregistered in onDestroy; a single receiver handles all four
		// actions.
		registerReceiver(contactSuccessRecerver, filter);
	}

	@Override
	protected void initWidgetEvent() {
		this.meetingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setContentFragment(MEETING_TAG);
			}
		});
		this.dialButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setContentFragment(RECORD_TAG);
			}
		});
		
		this.contactButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setContentFragment(CONTACT_TAG);
			}
		});
		
		this.moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setContentFragment(MORE_TAG);
			}
		});
		this.sessionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setContentFragment(SESSION_TAG);
			}
		});
		this.dialShowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Unlike the call button listeners, this one does not check dialFragment for null.
				dialFragment.dismissDialLayout();
			}
		});
		this.callNumberDelte.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (dialFragment != null) {
					dialFragment.dialDeleteNumber();
				}
			}
		});
		// Returning true consumes the long press, so clearing the whole number does not also
		// trigger the single-digit delete click.
		this.callNumberDelte.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (dialFragment != null) {
					dialFragment.clearDialNumber();
				}
				return true;
			}
		});
		this.callFreeNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callChat();
			}
		});
		this.callBackNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				VoipModule.getInstance().makeCallUseCallback(context, currentPhoneNumber);
			}
		});
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the badge each time the screen returns, e.g. 3 unread messages shows "3".
		this.sessionButton.setmRemindText(String.valueOf(MessageModule.getInstance().getUnreadMessageCount()));
	}
	
	/**
	 * 呼叫聊天
	 */
	private void callChat() {
		// An empty match result means the number is rejected with a toast; otherwise the call uses
		// the raw currentPhoneNumber, not the matched string.
		String mathPhoneNumber = AppCommonUtil.MatchRule.mathPhoneNumber(currentPhoneNumber);
		if (TextUtils.isEmpty(mathPhoneNumber)) {
			dismissProgressDialog();
			showToast(getString(R.string.errorPhoneNumber));
		} else {
			// context is cast to BaseActivity, which holds because this activity extends it.
			VoipModule.getInstance().audioCallByPhone(currentPhoneNumber, (BaseActivity) context);
		}
	}
	
	// 业务逻辑方法域
	/**
	 * 设置当前主界面Fragment
	 * 
	 * @param fragmentTag
	 *            布局TAG名字
	 */
	private void setContentFragment(String fragmentTag) {
		// Selecting the tab that is already shown does nothing, so repeated taps cause no fragment
		// transactions.
		if (fragmentTag.equals(this.currentFragment)) {
			return;
		}
		hideAllFragment();
		this.currentFragment = fragmentTag;
		// Default tab row for every tab except the dial tab, which swaps dialButton for
		// dialShowButton below.
		this.dialButton.setVisibility(View.VISIBLE);
		this.dialShowButton.setVisibility(View.GONE);

		Fragment fragmentTo = null;
		if (CONTACT_TAG.equals(currentFragment)) {
			fragmentTo = contactFragment;
		}
		else if (MORE_TAG.equals(currentFragment)) {
			fragmentTo = moreFragment;
		} else if (RECORD_TAG.equals(currentFragment)) {
			this.dialButton.setVisibility(View.GONE);
			this.dialShowButton.setVisibility(View.VISIBLE);
			fragmentTo = dialFragment;
		} else if (MEETING_TAG.equals(currentFragment)) {
			fragmentTo = meetingCallListFragment;
		}else if(SESSION_TAG.equals(this.currentFragment)){
			fragmentTo = sessionFragment;
			// The session tab can be opened from an intent rather than a tap, so its radio button
			// is checked here to keep the row in sync.
			if(!this.sessionButton.isChecked()){
				this.sessionButton.setChecked(true);
			}
		}
		// Runs as a separate transaction committed after the hide-all one, so only the chosen
		// fragment ends up visible.
		getFragmentManager().beginTransaction().show(fragmentTo).commit();
	}

	private void hideAllFragment() {
		// Hides all five fragments in one transaction, so they must all have been found in
		// initFragment.
		getFragmentManager().beginTransaction().hide(moreFragment).hide(dialFragment).hide(meetingCallListFragment)
		.hide(sessionFragment).hide(contactFragment).commit();
	}
	
	/** 内部类，刷新联系人广播接收器 **/
	class RefreshContactSuccessRecerver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("RefreshContactSuccessRecerver ");
			// Any of the four registered actions sets the static flag, but only a new message
			// refreshes the badge.
			refreshContactSuccess = true;
			if(intent.getAction().equals("mrcReceiveNewMessage")){
				sessionButton.setmRemindText(String.valueOf(MessageModule.getInstance().getUnreadMessageCount()));
			}
		}

	}
	// UI逻辑方法域

	/**
	 * 初始化各Fragment
	 */
	private void initFragment() {
		// Expects layout_main to hold fragments under these tags; dialFragment is used right away,
		// so it must exist.
		dialFragment = ((DialFragment) getFragmentManager().findFragmentByTag(RECORD_TAG));
		sessionFragment = (SessionRecordFragment)getFragmentManager().findFragmentByTag(SESSION_TAG);
		meetingCallListFragment = (MeetingMainListFragment) getFragmentManager().findFragmentByTag(MEETING_TAG);
		contactFragment = (ContactSortListFragment) getFragmentManager().findFragmentByTag(CONTACT_TAG);
		moreFragment = (MoreFragment) getFragmentManager().findFragmentByTag(MORE_TAG);
		dialFragment.setLayoutChangeListener(new DialFragment.InputLayoutChangeListener() {

			@Override
			public void layoutChanged(boolean statue) {
				// statue is mirrored onto dialShowButton. The call row replaces the tabs only when
				// a number is typed and statue is false; otherwise the tabs come back.
				dialShowButton.setSelected(statue);
				if (!TextUtils.isEmpty(currentPhoneNumber) && !statue) {
					dialCallLayout.setVisibility(View.VISIBLE);
					moreButton.setVisibility(View.GONE);
					sessionButton.setVisibility(View.GONE);
					meetingButton.setVisibility(View.GONE);
					contactButton.setVisibility(View.GONE);
				} else {
					dialCallLayout.setVisibility(View.GONE);
					moreButton.setVisibility(View.VISIBLE);
					sessionButton.setVisibility(View.VISIBLE);
					meetingButton.setVisibility(View.VISIBLE);
					contactButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void numberTextChanged(String numberBuffer) {
				// This listener is the only place in this activity where currentPhoneNumber is
				// set. For example, typing "1" shows the call row, and deleting back to ""
				// restores the four tab buttons.
				currentPhoneNumber = numberBuffer;
				if (TextUtils.isEmpty(numberBuffer)) {
					dialCallLayout.setVisibility(View.GONE);
					moreButton.setVisibility(View.VISIBLE);
					sessionButton.setVisibility(View.VISIBLE);
					meetingButton.setVisibility(View.VISIBLE);
					contactButton.setVisibility(View.VISIBLE);
				} else {
					dialCallLayout.setVisibility(View.VISIBLE);
					moreButton.setVisibility(View.GONE);
					sessionButton.setVisibility(View.GONE);
					meetingButton.setVisibility(View.GONE);
					contactButton.setVisibility(View.GONE);
				}
			}
		});
	}

	private SessionRecordFragment sessionFragment = null;
	/**
	 * 联系人
	 */
	private ContactSortListFragment contactFragment =null;
	/**
	 * 拨号盘
	 */
	private DialFragment dialFragment = null;
	/**
	 * 会议
	 */
	private MeetingMainListFragment meetingCallListFragment = null;
	/**
	 * 更多
	 */
	private MoreFragment moreFragment = null;
	/**
	 * Fragment广播接收器
	 */
	private RefreshContactSuccessRecerver contactSuccessRecerver;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to the dial, contact, session and more fragments, each only if found, before
		// the activity's own handling.
		if (dialFragment != null) {
			dialFragment.onActivityResult(requestCode, resultCode, data);
		}
		if (contactFragment != null) {
			contactFragment.onActivityResult(requestCode, resultCode, data);
		}
		if(sessionFragment != null){
			sessionFragment.onActivityResult(requestCode, resultCode, data);
		}
		if (moreFragment != null) {
			moreFragment.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 呼叫电话
	 * 
	 * @param v
	 */
	@SuppressWarnings("unused")
	private void callTelephone(View v) {
		try {
			// Tries a direct call with a tel: URI; if starting it throws, the system dialer is
			// opened with the number instead.
			Uri uri = Uri.parse("tel:" + currentPhoneNumber);
			Intent call = new Intent(Intent.ACTION_CALL, uri);
			startActivity(call);
		} catch (Throwable exp) {
			SystemIntentUtil.openPhoneCallView(context, currentPhoneNumber);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(contactSuccessRecerver);
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 友盟分享
		if (!moreFragment.isHidden() && MoreFragment.isShow) {
			moreFragment.closeUmeng();
			return false;
		}
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back on key down sends the whole task to the background so the activity keeps
			// running; if that fails, normal dispatch continues.
			if (moveTaskToBack(true)) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}
	
	
}
