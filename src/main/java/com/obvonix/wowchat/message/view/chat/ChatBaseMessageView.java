/*
 * Base view for one chat bubble. It inflates a layout chosen by a subclass, finds the shared parts
 * (time, avatars, send status, sender name), and puts the message on the right when the current
 * user sent it or on the left otherwise. A subclass must call setContentLayout from onCreateView,
 * because the constructor calls onCreateView before inflating. setSessionType sets static state
 * shared by every bubble. Each instance registers its own broadcast receiver, which updates the
 * send status when a result for its message id arrives and unregisters itself on a targeted
 * broadcast; other registered actions reach onBroadcastReceive.
 */
package com.obvonix.wowchat.message.view.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.message.MessageModule;
import com.obvonix.wowchat.message.data.entity.MessageEntity;
import com.obvonix.wowchat.message.data.entity.SessionEntity;

import org.rallera.base.common.ImageLoaderFactory;
import org.rallera.base.util.LogUtil;

public abstract class ChatBaseMessageView extends LinearLayout {

	/**
	 * 用于标识点击
	 */
	protected boolean inClickAction;

	/**
	 * 用于标识是否开始了录音
	 */
	public static boolean inRecordVoice = false;

	/**
	 * 群组聊天 or 单聊
	 */
	protected static boolean isGroupType = false;

	/**
	 * the message need show 
	 */
	protected MessageEntity messageEntity = null;

	/**
	 * message layout resource
	 */
	private int layoutRes;

	/**
	 * the session entity
	 */
	private static SessionEntity sessionEntity;

	/**
	 * avatar image loader
	 */
	protected static ImageLoader imageLoader = ImageLoaderFactory
			.getImageLoader();
	/**
	 * if in right side
	 */
	protected boolean isSender;
	/**
	 * send time view
	 */
	protected TextView systemTime = null;

	/**
	 * message main view group
	 */
	protected ViewGroup messageItemLayout = null;

	/**
	 * the left avatar image
	 */
	protected ImageView leftAvatar = null;

	/**
	 * the right avatar image
	 */
	protected ImageView rightAvatar = null;

	/**
	 * sending loading view
	 */
	protected ProgressBar sendingProgress = null;

	/**
	 * if send error do send retry
	 */
	protected ImageView sendError = null;

	/**
	 * send status
	 */
	protected TextView sendStatue = null;

	/**
	 * sender contact name
	 */
	protected TextView contactName = null;

	/**
	 * left content layout view group
	 */
	protected ViewGroup leftContentLayout = null;

	/**
	 * right content layout view group
	 */
	protected ViewGroup rightContentLayout = null;

	/**
	 * When true, reloadView marks a received single-chat message read as soon as it is shown; a
	 * subclass can clear it to defer that.
	 */
	protected boolean needMarkRead = true;

	/**
	 * Context
	 */
	protected Context context;

	/**
	 * create view */
	protected abstract void onCreateView();

	/**
	 * Subclass field initializers have not run when onCreateView is called from here, so it should
	 * only set values such as the layout resource; initWidget then inflates that layout and
	 * registers the receiver.
	 */
	public ChatBaseMessageView(Context context) {
		super(context);
		this.context = context;

		onCreateView();
		initWidget();
		// Called with no arguments, this adds no actions to the filter.
		registerReceiver();
	}

	/**
	 * Static, so one session applies to all bubbles. A type of "group_type" switches them to group
	 * mode, which shows sender names and changes the status indicators. Call it before binding
	 * messages, since resendMessage reads the stored session's contact id.
	 */
	public static void setSessionType(SessionEntity sessionEntity) {
		ChatBaseMessageView.sessionEntity = sessionEntity;
		isGroupType = "group_type"
				.equals(sessionEntity.getSessionType());
	}

	private void initWidget() {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// layoutRes is still 0 unless onCreateView called setContentLayout.
		inflater.inflate(layoutRes, this, true);

		initComponent();
		// The two actions the receiver handles itself are added before context.registerReceiver
		// runs on the next line.
		registerReceiver("broadcastRembo", "mscSendingMessageResult");
		context.registerReceiver(receiver, intentFilter);
	}

	protected void initComponent() {
		systemTime = (TextView) findViewById(R.id.systemTime);
		messageItemLayout = (ViewGroup) findViewById(R.id.messageItemLayout);
		leftContentLayout = (ViewGroup) findViewById(R.id.leftContentLayout);
		rightContentLayout = (ViewGroup) findViewById(R.id.rightContentLayout);
		messageItemLayout = (ViewGroup) findViewById(R.id.messageItemLayout);
		leftAvatar = (ImageView) findViewById(R.id.messageLeftAvatar);
		rightAvatar = (ImageView) findViewById(R.id.messageRightAvatar);
		sendError = (ImageView) findViewById(R.id.rightSendError);
		sendStatue = (TextView) findViewById(R.id.rightMessageSendStatue);
		contactName = (TextView) findViewById(R.id.contactName);
		sendingProgress = (ProgressBar) findViewById(R.id.rightProgressTips);
	}

	protected void setContentLayout(int layoutRes) {
		this.layoutRes = layoutRes;
	}

	/**
	 * broadcast
	 */
	private IntentFilter intentFilter = new IntentFilter();
	/**
	 * One receiver per bubble, registered on the context that built it.
	 */
	protected BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("broadcastRembo".equals(intent.getAction())) {
				// Unregisters only when the "target" extra equals the identity hash of this
				// bubble's context, so one broadcast detaches every bubble built on that context.
				if (intent.getIntExtra("target", 0) == System.identityHashCode(ChatBaseMessageView.this.context)) {
					context.unregisterReceiver(this);
				}
			} else if ("mscSendingMessageResult".equals(intent.getAction())) {
				String messageId = intent.getStringExtra("messageId");
				String messageStatue = intent.getStringExtra("messageStatue");
				// Bubbles bound to other messages ignore the result; this needs a messageId extra
				// and a prior setMessageInfo.
				if (messageId.equals(messageEntity.getMessageId())) {
					updateMessageStatue(messageStatue);
				}
			} else {
				onBroadcastReceive(intent);
			}
		}
	};

	/**
	 * Adds each given action to this bubble's filter; zero arguments add nothing.
	 */
	protected void registerReceiver(String... actionName) {
		for (String action : actionName) {
			intentFilter.addAction(action);
		}
	}

	/**
	 * Hook for registered actions other than the two handled above; does nothing by default.
	 */
	protected void onBroadcastReceive(Intent intent) {
	}

	/**
	 * resend message if send error
	 */
	protected void resendMessage() {
		// Uses the static session state, so the retry goes to whichever session was set last.
		MessageModule.getInstance().getMessageBiz().resendMessage(messageEntity, isGroupType, sessionEntity.getSessionContactId());
	}

	/**
	 * receive a message and to init view/data
	 * 
	 * @param messageEntity
	 * @param isShowTime
	 */
	public void setMessageInfo(MessageEntity messageEntity, boolean isShowTime) {
		this.messageEntity = messageEntity;
		long time = messageEntity.getMessageSendTime();

		// The caller decides whether this bubble shows a time header.
		if (isShowTime) {
			systemTime.setVisibility(View.VISIBLE);
			systemTime.setText(AppCommonUtil.MatchRule.formatTimeString(time));
		} else {
			systemTime.setVisibility(View.GONE);
		}

		// Retry swaps the error icon for the spinner at once; the later send-result broadcast
		// corrects it through updateMessageStatue.
		sendError.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendingProgress.setVisibility(View.VISIBLE);
				sendError.setVisibility(View.GONE);
				resendMessage();
			}
		});

		reloadView();
	}

	/**
	 * Also stores the result in isSender, so subclasses can read the side that reloadView chose.
	 */
	protected boolean isSendSide(String ppID) {
		isSender = AppCommonUtil.UserInformation.isCurrentUserFreePpId(ppID);
		return isSender;
	}

	abstract protected void initSendMessage();

	abstract protected void initReceiveMessage();

	/**
	 * Writes the status into the entity, hides all three indicators, then shows at most one. Group
	 * chats show the spinner for "sending" and the error icon for "field". Single chats show a
	 * text for "success", "received" or "read", the error icon for "field", and nothing for
	 * "sending". So "read" in a group shows nothing.
	 */
	public void updateMessageStatue(String statue) {
		messageEntity.setMessageStatue(statue);
		sendError.setVisibility(View.GONE);
		sendingProgress.setVisibility(View.GONE);
		sendStatue.setVisibility(View.GONE);
		if (isGroupType) {
			if (statue.equals("sending")) {
				sendingProgress.setVisibility(View.VISIBLE);
			} else if (statue.equals("success")) {

			} else if (statue.equals("field")) {
				sendError.setVisibility(View.VISIBLE);
			}
		} else {
			if (statue.equals("success")) {
				sendStatue.setVisibility(View.VISIBLE);
				sendStatue.setText(R.string.tipsMessageSendSuccess);
			} else if (statue.equals("received")) {
				sendStatue.setVisibility(View.VISIBLE);
				sendStatue.setText(R.string.tipsMessageRecevied);
			} else if (statue.equals("read")) {
				sendStatue.setVisibility(View.VISIBLE);
				sendStatue.setText(R.string.tipsMessageRead);
			} else if (statue.equals("field")) {
				sendError.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * display avatar
	 * 
	 * @param iv
	 * @param avatarUrl
	 */
	private void showAvatar(final ImageView iv, String avatarUrl) {
		LogUtil.d("imgUrl =" + avatarUrl);
		// The default head image shows while loading; on success the bitmap is replaced with a
		// rounded-corner copy.
		imageLoader.displayImage(avatarUrl, iv,
				AppCommonUtil.BitmapUtil.defaultHeadImage,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						LogUtil.e("loading image " + imageUri + " error",
								failReason.getCause());
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap bitmap) {
						if (bitmap != null) {
							iv.setImageBitmap(AppCommonUtil.BitmapUtil
									.roundCornerImage(bitmap));
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
	}

	/**
	 * re-init view and data
	 */
	public void reloadView() {
		// Hides both sides and both avatars first, so a rebind to a message from the other side
		// leaves nothing stale.
		messageItemLayout.setVisibility(View.VISIBLE);
		leftContentLayout.setVisibility(View.GONE);
		rightContentLayout.setVisibility(View.GONE);
		rightAvatar.setVisibility(View.GONE);
		leftAvatar.setVisibility(View.GONE);
		if (isSendSide(messageEntity.getMessageCreatorId())) {
			rightAvatar.setVisibility(View.VISIBLE);
			rightContentLayout.setVisibility(View.VISIBLE);
			showAvatar(rightAvatar,
					AppCommonUtil.UserInformation.getUserInfo().getAvatar());

			// "sending" and "field" are set here directly; other statuses go through
			// updateMessageStatue, which shows nothing for them in group mode.
			if (messageEntity.getMessageStatue().equals("sending")) {
				sendingProgress.setVisibility(View.VISIBLE);
				sendError.setVisibility(View.GONE);
				sendStatue.setVisibility(View.GONE);
			} else if (messageEntity.getMessageStatue().equals("field")) {
				sendingProgress.setVisibility(View.GONE);
				sendError.setVisibility(View.VISIBLE);
				sendStatue.setVisibility(View.GONE);
			} else {
				updateMessageStatue(messageEntity.getMessageStatue());
			}
			initSendMessage();
		} else {
			leftAvatar.setVisibility(View.VISIBLE);
			leftContentLayout.setVisibility(View.VISIBLE);
			showAvatar(leftAvatar, messageEntity.getAvatarPath());

			if (!isGroupType) {
				contactName.setVisibility(View.GONE);
				// Only single-chat messages are marked read here; group messages are never marked
				// read in this method.
				if (needMarkRead) {
					markMessageRead();
				}
			} else {
				contactName.setVisibility(View.VISIBLE);
				// Name fallback: the creator id when there is no creator info, otherwise the
				// contact name, otherwise the account.
				if (messageEntity.getCreatorInfo() == null) {
					contactName.setText(messageEntity.getMessageCreatorId());
				} else if (!TextUtils.isEmpty(messageEntity.getCreatorInfo()
						.getContactName())) {
					contactName.setText(messageEntity.getCreatorInfo()
							.getContactName());
				} else {
					contactName.setText(messageEntity.getCreatorInfo()
							.getAccount());
				}
			}
			initReceiveMessage();
		}
	}

	/**
	 * mark a message read
	 */
	protected void markMessageRead() {
		// Only "show" or "unshown" messages change; setting "read" first makes later reloads skip
		// the report and the stored update.
		if (messageEntity.getMessageReadStatue()
				.equals("show")
				|| messageEntity.getMessageReadStatue().equals(
						"unshown")) {
			messageEntity.setMessageReadStatue("read");
			// Reports the read through the message biz for the creator, then stores the new status
			// through the data provider.
			MessageModule.getInstance().getMessageBiz()
					.reportMessageRead(messageEntity.getMessageCreatorId(),
							messageEntity.getMessageId());
			MessageModule.getInstance()
					.getDataProvider()
					.updateMessageReadStatue(messageEntity.getMessageId(),
							"read");
		}
	}
}
