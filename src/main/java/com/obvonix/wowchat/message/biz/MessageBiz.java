/*
 * Gathers the message features behind one object built from a Context: sending and group creation
 * go to a MessageSenderBiz, incoming messages to a MessageReceiverBiz, and attachment paths,
 * downloads and progress to a MessageFileBiz, all three created in the constructor. Read and
 * received receipts go straight to FreeppSDK with status 2 or 1. It also counts missed messages
 * and shows the count in a single notification, which cleanMissCount resets and removes. Resending
 * runs on a new thread so the caller does not wait for it.
 */
package com.obvonix.wowchat.message.biz;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quarovex.freeppsdk.FreeppSDK;
import com.quarovex.freeppsdk.Message;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.assemble.controller.activity.MainActivity;
import com.obvonix.wowchat.base.util.ResFileUtil;
import com.obvonix.wowchat.message.data.entity.MessageEntity;
import com.obvonix.wowchat.message.data.entity.SessionEntity;
import com.obvonix.wowchat.message.data.entity.SessionGroupContactEntity;

import java.io.File;

public class MessageBiz {
	/**
	 * Number shown in the missed-message notification; raised by sendMissMessageNotification and
	 * set back to 0 by cleanMissCount.
	 */
	private int missCount;

	/**
	 * These values are the imageSize argument of messageDownloadImage: MessageFileBiz adds "_orig"
	 * to the name for 0 and "_thumb" for 1.
	 */
	public interface ImageSize {
		int Original = 0;
		int Thumbnails = 1;
	}

	/**
	 * Keys under which MessageFileBiz puts extras on its broadcasts: the entity, the message id, a
	 * progress value, a status string or a download error code.
	 */
	public static final String MESSAGE = "message";
	public static final String MESSAGE_ID = "messageId";
	public static final String SESSION_ID = "sessionId";
	public static final String PROGRESS = "progress";
	public static final String MESSAGE_STATUE = "messageStatue";
	public static final String DOWNLOAD_RESULT = "downloadAttachmentResult";
	
	public static final String BROADCAST_REMOVE = "broadcastRembo";
	public static final String QUIT_GROUP_ACTION = "quitGroupAction";
	/**
	 * 接收到NEW 新消息广播
	 */
	public static final String MRC_RECEIVE_NEW_MESSAGE = "mrcReceiveNewMessage";
	public static final String MRC_RECEIVE_SYSTEM_MESSAGE = "mrcReceiveSystemMessage";
	public static final String MRC_RECEIVE_TEXT_MESSAGE = "mrcReceiveTextMessage";
	public static final String MRC_RECEIVE_IMAGE_MESSAGE = "mrcReceiveImageMessage";
	public static final String MRC_RECEIVE_VOICE_MESSAGE = "mrcReceiveVoiceMessage";
	public static final String MRC_RECEIVE_FILE_MESSAGE = "mrcReceiveFileMessage";

	public static final String MSC_SENDING_MESSAGE_RESULT = "mscSendingMessageResult";
	public static final String MSC_DRAFT_MESSAGE_CHANGE = "mscDraftMessageChange";

	public static final String MUDC_FILE_MESSAGE_DOWNLOAD_RESULT = "mudcFileMessageDownloadResult";
	public static final String MUDC_MESSAGE_FILE_UPLOAD_PROGRESS = "mudcMessageFileUploadProgress";
	public static final String MUDC_MESSAGE_FILE_DOWNLOAD_PROGRESS = "mudcMessageFileDownloadProgress";

	public static final String ACTION_HIDE_MESSAGE_NOTIFICATION = "hideMessageAction";

	/**
	 * One fixed id, so each new notify replaces the shown notification instead of adding another,
	 * and cleanMissCount can cancel it.
	 */
	private static final int MISS_MESSAGE_NOTIFICATION_ID = 254;

	private Context context = null;

	/**
	 * The three helper fields are declared further down with null initialisers; those run before
	 * this body, so the assignments made here stand.
	 */
	public MessageBiz(Context context) {
		this.context = context;
		receiverCenter = new MessageReceiverBiz(context);
		senderCenter = new MessageSenderBiz(context);
		uadFileCenter = new MessageFileBiz();
	}

	public void createGroup(SessionGroupContactEntity groupContactInfo,
			String destFreeppId, CreateGroupListener listener) {
		senderCenter.createGroup(groupContactInfo, destFreeppId, listener);
	}


	
	public void receiveSendingMessageResult(String messageId, int result){
		senderCenter.receiveSendingMessageResult(messageId, result);
	}
	
	/**
	 * Synchronized on this instance, so incoming messages are handed to the receiver one at a
	 * time.
	 */
	public synchronized void onReceiveMessage(Message message){
		receiverCenter.onReceiveMessage(message);
	}
	
	public String messageImagePath(MessageEntity messageEntity,boolean mustThumb){
		return uadFileCenter.messageImagePath(messageEntity, mustThumb);
	}
	
	public void uploadMessageAttachmentProgress(String message, int progress){
		uadFileCenter.uploadMessageAttachmentProgress(message, progress);
	}
	
	public void downloadMessageAttachmentProgress(String messageId,int progress){
		uadFileCenter.downloadingProgress(messageId, progress);
	}
	
	public void downloadAttachmentResult(String messageId,int result){
		uadFileCenter.downloadAttachmentResult(messageId, result);
	}
	
	
	public void downloadFileAttachment(MessageEntity messageEntity){
		uadFileCenter.messageDownloadFile(messageEntity);
	}
	
	public void sendMissMessageNotification() {
		// The count grows with each call, so after three calls without cleanMissCount the text is
		// built from "3".
		missCount++;

		Intent realIntent = new Intent(context, MainActivity.class);
		realIntent.setAction("IMSDKTurnToMainActivityActionCall");
		// FLAG_ACTIVITY_NEW_TASK lets the activity start from a Context that is not itself an
		// activity.
		realIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		String text = context.getString(R.string.miss_message_tip1,
				missCount+"");
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.app_icon);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and
		// update it rather than create another.
		PendingIntent pi = PendingIntent.getActivity(context, 0,realIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder = new Notification.Builder(context);
		builder.setAutoCancel(true).setContentIntent(pi)
				.setSound(ResFileUtil.getRawResUri(context, "message_notice_ring")).setLargeIcon(icon)
				.setSmallIcon(R.drawable.notice_icon).setTicker(text)
				.setWhen(System.currentTimeMillis()).setContentTitle(
						context.getString(R.string.imsdk_miss_message_title))
				.setContentText(text);

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		nm.notify(MISS_MESSAGE_NOTIFICATION_ID, builder.getNotification());

	}
	
	/**
	 * After this the next missed message starts the count again at 1, and the shown notification
	 * is removed.
	 */
	public void cleanMissCount() {
		missCount = 0;
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(MISS_MESSAGE_NOTIFICATION_ID);
	}

	/**
	 * Returns at once; the resend runs on a new thread per call, so it may not have finished when
	 * this method returns.
	 */
	public void resendMessage(final MessageEntity messageEntity,final boolean isGroup,final String sessionId) {
		new Thread(){
			public void run() {
				senderCenter.resendMessage(messageEntity, isGroup, sessionId);
			}
		}.start();
	}
	private MessageReceiverBiz receiverCenter = null;
	
	private MessageSenderBiz senderCenter = null;
	
	private MessageFileBiz uadFileCenter = null;
	

	/**
	 * 创建群回调
	 */
	public interface CreateGroupListener {
		void finishCreateGroup(String groupFreeppId,
				String sessionId);
	}


	public MessageEntity sendImageMessage(SessionEntity sessionEntity,
			File attachmentImageFile) {
		return senderCenter.sendImageMessage(sessionEntity, attachmentImageFile);
	}

	public MessageEntity sendVoiceMessage(SessionEntity sessionEntity,
			String attachmentVoiceFileName ) {
		return senderCenter.sendVoiceMessage(sessionEntity, attachmentVoiceFileName);
	}

	
	public MessageEntity sendFileMessage(SessionEntity sessionEntity,
			String filePath) {
		return senderCenter.sendFileMessage(sessionEntity, filePath);
	}

	public MessageEntity sendTextMessage(SessionEntity sessionEntity,
			String content) {
		return senderCenter.sendTextMessage(sessionEntity, content);
	}

	
	/**
	 * Status 2 marks a message read; reportMessageReceived sends 1. Both go through
	 * reportMessageStatue and share this instance's lock.
	 */
	public synchronized void reportMessageRead(String freeppId, String messageId){
		reportMessageStatue(freeppId, messageId, 2);
	}
	
	public synchronized void reportMessageReceived(String freeppId, String messageId){
		reportMessageStatue(freeppId, messageId, 1);
	}
	
	private synchronized void reportMessageStatue(String freeppId, String messageId ,int statue){
		FreeppSDK.getInstance().reportMessageStatus(freeppId, messageId, statue);
	}
	
	
	/**
	 * imageSize follows ImageSize: 0 for the original, 1 for the thumbnail.
	 */
	protected void  messageDownloadImage(MessageEntity messageEntity,int imageSize){
		uadFileCenter.messageDownloadImage(messageEntity, imageSize);
	}
	
	protected void  messageDownloadVoice(MessageEntity messageEntity){
		uadFileCenter.messageDownloadVoice(messageEntity);
	}
	
}
