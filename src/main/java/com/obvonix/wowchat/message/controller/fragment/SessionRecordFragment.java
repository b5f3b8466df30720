/*
 * Message-tab list of every session. initData registers one receiver for the new-message,
 * unread-cleared, draft, send-result and quit-group broadcasts, and each of them reloads the list
 * through refreshData. That method replaces dateList from the data provider. setAdapterView fills
 * recycled SessionView rows that show the draft or last message, the time, an unread badge and an
 * avatar. The static isOnshown flag is set from onResume, onHiddenChanged and onPause, and it is
 * cleared in onDestroy. Becoming shown also clears the missed-message count.
 */
package com.obvonix.wowchat.message.controller.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.controller.BaseListFragment;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.message.MessageModule;
import com.obvonix.wowchat.message.controller.activity.SessionDetailActivity;
import com.obvonix.wowchat.message.data.entity.MessageEntity;
import com.obvonix.wowchat.message.data.entity.SessionEntity;
import com.obvonix.wowchat.message.dataprovider.MessageDataProvider;

import java.util.List;

import org.rallera.android.common.intent.IntentObjectPool;
import org.rallera.base.util.LogUtil;

/**
 * 会话列表（消息页）: every session with name, avatar, last message or draft, time and unread count.
 * It reloads on the message broadcasts, opens a session on tap and deletes one on long press.
 */
public class SessionRecordFragment extends BaseListFragment {

	/**
	 * true while the list is the visible tab; no missed-message notification is raised then.
	 */
	private static boolean isOnshown = false;

	/**
	 * Created in initData. The null check in onDestroy skips unregistering when initData never
	 * ran.
	 */
	private SessionChangeReceiver sessionChangeReceiver = null;

	/**
	 * Static so other code can check visibility without holding a reference to the fragment.
	 */
	public static boolean isOnshown() {
		return isOnshown;
	}

	@Override
	public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setMainView(R.layout.fragment_session_record);
	}

	@Override
	protected void initComponent(View view) {
		super.initComponent(view);
		// The whole session list comes back in one batch, so pull-up paging is turned off and
		// addMore stays empty.
		pullToRefreshView.setEnablePullUp(false);
	}

	@Override
	protected void initData() {
		if (navigationLine != null) {
			navigationLine.setTitle(R.string.sessionRecordTitle);
			navigationLine.setActionButtonVisibility(View.GONE);
		}
		sessionChangeReceiver = new SessionChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("mrcReceiveNewMessage");
		filter.addAction(SessionDetailActivity.UNREAD_CLEAN_ACTION);
		filter.addAction("mscDraftMessageChange");
		filter.addAction("mscSendingMessageResult");
		filter.addAction("quitGroupAction");
		// Registered on the context and unregistered in onDestroy, so the list keeps reloading
		// while paused or hidden.
		context.registerReceiver(sessionChangeReceiver, filter);
		// First load. Later reloads come from broadcasts and deletions.
		refreshData();
	}

	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SessionEntity sessionEntity = (SessionEntity) dateList.get(position);
				Intent it = new Intent(context, SessionDetailActivity.class);
				// Opens the conversation in session mode and passes the tapped entity through
				// IntentObjectPool.
				IntentObjectPool.putStringExtra(it, SessionDetailActivity.MODE, SessionDetailActivity.SESSION_MODE);
				IntentObjectPool.putObjectExtra(it, SessionDetailActivity.DATA, sessionEntity);
				startActivity(it);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final SessionEntity sessionEntity = (SessionEntity) dateList.get(position);
				showAlertDialog(null, getString(R.string.sessionDeleteTips), getString(android.R.string.ok),
						getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The row is deleted from storage first, and then the list is
								// reloaded from the provider rather than edited in place.
								MessageModule.getInstance().getDataProvider().deleteSessionItem(sessionEntity.getSessionId());
								refreshData();
							}
						}, null);
				// Returning true consumes the long press, so the item click doesn't also open the
				// session.
				return true;
			}
		});
	}

	@Override
	protected void refreshData() {
		MessageModule.getInstance().getDataProvider().getSessionListList(context, new MessageDataProvider.ResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object o) {
				// A successful load replaces the list wholesale. On failure the old rows stay, and
				// refreshFinished still ends the refresh either way.
				dateList.clear();
				dateList.addAll((List<SessionEntity>) o);
				refreshFinished();
			}

			@Override
			public void onFault(Exception e) {
				LogUtil.e("load session list error", e);
				refreshFinished();
			}
		});
	}

	@Override
	protected void addMore() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// A resumed fragment can still be hidden behind another tab, so it counts as shown only
		// when it is not hidden.
		setShown(!isHidden());
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing the flag on pause lets missed-message notifications resume once the app leaves
		// the screen.
		isOnshown = false;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding can change while the fragment is paused, so isResumed keeps a tab switch during
		// pause from marking it shown.
		setShown(!hidden && isResumed());
	}

	/**
	 * Showing the list clears the missed-message notification.
	 */
	private void setShown(boolean shown) {
		isOnshown = shown;
		if (shown) {
			MessageModule.getInstance().getMessageBiz().cleanMissCount();
		}
	}

	@Override
	public void onDestroy() {
		if (sessionChangeReceiver != null) {
			context.unregisterReceiver(sessionChangeReceiver);
		}
		// Reset on destroy so the static flag can't stay true after the fragment is gone.
		isOnshown = false;
		super.onDestroy();
	}

	@Override
	protected View setAdapterView(int position, View convertView, ViewGroup parent) {
		SessionView sessionView = null;
		// Reuses a recycled row when one is given. Every field is then overwritten in
		// setSessionInfo, which is why each branch sets a value.
		if (convertView == null) {
			sessionView = new SessionView(context);
		} else {
			sessionView = (SessionView) convertView;
		}
		sessionView.setSessionInfo((SessionEntity) dateList.get(position));
		return sessionView;
	}

	/**
	 * 会话变化广播: new messages, read, drafts, send results and quitting a group reload the list.
	 */
	private class SessionChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshData();
		}
	}

	/**
	 * 会话列表项
	 */
	private class SessionView extends LinearLayout {
		private ImageView sessionAvatar;
		private TextView sessionName;
		private TextView sessionTime;
		private TextView sessionLastMessage;
		private TextView sessionUnreadCount;

		public SessionView(Context context) {
			super(context);
			LayoutInflater.from(context).inflate(R.layout.list_item_session_record, this);
			sessionAvatar = (ImageView) findViewById(R.id.sessionAvatar);
			sessionName = (TextView) findViewById(R.id.sessionName);
			sessionTime = (TextView) findViewById(R.id.sessionTime);
			sessionLastMessage = (TextView) findViewById(R.id.sessionLastMessage);
			sessionUnreadCount = (TextView) findViewById(R.id.sessionUnreadCount);
		}

		public void setSessionInfo(SessionEntity sessionEntity) {
			sessionName.setText(sessionEntity.getSessionName());

			String draft = MessageModule.getInstance().getDataProvider().getDraftMessageBySessionId(sessionEntity.getSessionId());
			MessageEntity lastMessage = sessionEntity.getLastMessageEntity();
			// The draft comes first. Otherwise the last message's content is shown unless its type
			// is draft or system, and otherwise the line is blank. For example, a session whose
			// last message is a system row and that has no draft shows an empty line.
			if (!TextUtils.isEmpty(draft)) {
				sessionLastMessage.setText(getString(R.string.sessionDraftTips, draft));
			} else if (lastMessage != null && !"draft".equals(lastMessage.getMessageType())
					&& !"system".equals(lastMessage.getMessageType())) {
				sessionLastMessage.setText(lastMessage.getMessageContent());
			} else {
				sessionLastMessage.setText("");
			}

			// A send time of 0 or below, or a missing last message, leaves the time blank.
			if (lastMessage != null && lastMessage.getMessageSendTime() > 0) {
				sessionTime.setText(AppCommonUtil.MatchRule.formatTimeString(lastMessage.getMessageSendTime()));
			} else {
				sessionTime.setText("");
			}

			int unread = sessionEntity.getUnreadMessageCount();
			// The badge is shown only for a positive count and is hidden otherwise, so a recycled
			// row loses a stale badge.
			if (unread > 0) {
				sessionUnreadCount.setVisibility(View.VISIBLE);
				sessionUnreadCount.setText(String.valueOf(unread));
			} else {
				sessionUnreadCount.setVisibility(View.GONE);
			}

			// The default head is set first so that a recycled row, or a group row, never keeps
			// another contact's avatar.
			sessionAvatar.setImageResource(R.drawable.imsdk_default_head_135);
			// Only one-to-one sessions with contact info load an avatar; group sessions keep the
			// default.
			if ("one_type".equals(sessionEntity.getSessionType()) && sessionEntity.getFreePpContactInfo() != null) {
				imageLoader.displayImage(sessionEntity.getFreePpContactInfo().getContactAvatarPath(), sessionAvatar,
						AppCommonUtil.BitmapUtil.defaultHeadImage, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								// The loaded bitmap is replaced with a rounded-corner copy. If
								// loading fails, the default image stays.
								if (loadedImage != null) {
									((ImageView) view).setImageBitmap(AppCommonUtil.BitmapUtil.roundCornerImage(loadedImage));
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						});
			}
		}
	}
}
