/*
 * Sends chat messages of four kinds (text, image, sound, file) through the FreeppSDK. Each goes to
 * a group or to one contact depending on the session type, and each sent message is recorded
 * locally with status "sending". Every send method routes through sendGroupMessageBySdk or
 * sendOneToOneMessage and saves the id the SDK returns as the session's last message. It then
 * builds a MessageEntity and hands it to insertMessageToDataBase. The SDK later reports the
 * outcome through receiveSendingMessageResult, which updates the stored status and broadcasts it,
 * while resendMessage repeats a send under the message's existing id.
 */
package com.obvonix.wowchat.message.biz;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.quarovex.freeppsdk.FreeppSDK;
import com.quarovex.freeppsdk.MimeType;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.base.util.ActionTipsManager;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.base.util.BitmapUtil;
import com.obvonix.wowchat.message.MessageModule;
import com.obvonix.wowchat.message.data.entity.MessageEntity;
import com.obvonix.wowchat.message.data.entity.SessionEntity;
import com.obvonix.wowchat.message.data.entity.SessionGroupContactEntity;

import java.io.File;

import org.rallera.android.common.intent.IntentObjectPool;
import org.rallera.base.util.LogUtil;

public class MessageSenderBiz {
	private Context	context;

	protected MessageSenderBiz(Context context)
	{
		this.context = context;
	}

	//普通消息发送接口
	protected MessageEntity sendTextMessage(SessionEntity session, String msgTextContent)
	{
		// Stays empty when the session type is neither "group_type" nor "one_type", so the message
		// is then stored and returned with an empty id.
		String messageId = "";
		//当前为群聊
		if("group_type".equals(session.getSessionType())){
			// For a group the session's contact id is the group id; the text goes in the message
			// argument while the file path and reuse id are null, as callers pass null for a new
			// message.
			messageId = sendGroupMessageBySdk(session.getSessionContactId(), MimeType.TEXT_PLAIN, msgTextContent, null, null);
		} else if("one_type".equals(session.getSessionType())){ //当前为点聊
			//把该消息转发给对方人员
			messageId = sendOneToOneMessage(session, MimeType.TEXT_PLAIN, msgTextContent, null, null);
		}
		//修改会话中的最后一条消息记录
		session.setLastMessageId(messageId);

		//组装返回的消息
		MessageEntity message = new MessageEntity();
		message.setMessageId(messageId);
		message.setMessageType("text");
		message.setMessageContent(msgTextContent);
        LogUtil.d("logon account MessageBiz messageId = "+messageId);
        LogUtil.d("logon account MessageBiz content = "+msgTextContent);
        LogUtil.d("logon account MessageBiz FreeppId = "+ AppCommonUtil.UserInformation.getUserInfo().getFreeppId());
		message.setMessageCreatorId(AppCommonUtil.UserInformation.getUserInfo().getFreeppId());
		// Starts as "sending"; receiveSendingMessageResult later changes it to "success" or
		// "field" once the SDK reports the result for this id.
		message.setMessageStatue("sending");
		// Must come after the send: for one-to-one sessions sendOneToOneMessage sets the session
		// id that insertMessageToDataBase copies into the message.
		insertMessageToDataBase(session, message);
		return message;
	}

	//发送图片消息
	protected MessageEntity sendImageMessage(SessionEntity session, File imageFile)
	{
		// Only the compressed copy is sent, but the original path is what gets stored below, so a
		// resend compresses the image again.
		File compressFile = BitmapUtil.compressImage(imageFile);
		//用于记录发送消息返回的遍历
		String messageId ="";
		//当前为群聊
		if("group_type".equals(session.getSessionType())){
			messageId = sendGroupMessageBySdk(session.getSessionContactId(), MimeType.IMAGE_JPG, null, compressFile.getAbsolutePath(), null);
		} else if("one_type".equals(session.getSessionType())){ //当前为点聊
			//把该消息转发给对方人员
			messageId = sendOneToOneMessage(session, MimeType.IMAGE_JPG, null, compressFile.getAbsolutePath(), null);
		}
		//修改会话中的最后一条消息记录
		session.setLastMessageId(messageId);
		//组装返回的消息
		MessageEntity message = new MessageEntity();
		message.setMessageId(messageId);
		message.setMessageType("image");
		// The stored content is a localized placeholder label, since the real payload is the file.
		message.setMessageContent(context.getString(R.string.messageImage));
		message.setMessageCreatorId(AppCommonUtil.UserInformation.getUserInfo().getFreeppId());
		message.setMessageStatue("sending");
		// Stores the original, uncompressed path, which resendMessage reads back.
		message.setMessageFileName(imageFile.getAbsolutePath());
		insertMessageToDataBase(session, message);
		return message;
	}

	//发送语音消息
	protected MessageEntity sendVoiceMessage(SessionEntity session, String fileName)
	{
		//用于记录发送消息返回的遍历
		String messageId ="";
		//当前为群聊
		if("group_type".equals(session.getSessionType())){
			messageId = sendGroupMessageBySdk(session.getSessionContactId(), MimeType.AUDIO_AMR, null, fileName, null);
		} else if("one_type".equals(session.getSessionType())){ //当前为点聊
			//把该消息转发给对方人员
			messageId = sendOneToOneMessage(session, MimeType.AUDIO_AMR, null, fileName, null);
		}
		//修改会话中的最后一条消息记录
		session.setLastMessageId(messageId);
		//组装返回的消息
		MessageEntity message = new MessageEntity();
		message.setMessageId(messageId);
		message.setMessageType("sound");
		message.setMessageContent(context.getString(R.string.messageSound));
		message.setMessageCreatorId(AppCommonUtil.UserInformation.getUserInfo().getFreeppId());
		message.setMessageStatue("sending");
		message.setMessageFileName(fileName);
		insertMessageToDataBase(session, message);
		return message;
	}

	//发送文件消息
	protected MessageEntity sendFileMessage(SessionEntity session, String fileName)
	{
		//用于记录发送消息返回的遍历
		String messageId ="";
		//当前为群聊
		if("group_type".equals(session.getSessionType())){
			messageId = sendGroupMessageBySdk(session.getSessionContactId(), MimeType.APPLICATION_OCTET_STREAM, null, fileName, null);
		} else if("one_type".equals(session.getSessionType())){ //当前为点聊
			messageId = sendOneToOneMessage(session, MimeType.APPLICATION_OCTET_STREAM, null, fileName, null);
		}
		//修改会话中的最后一条消息记录
		session.setLastMessageId(messageId);
		//组装返回的消息
		MessageEntity message = new MessageEntity();
		// For one-to-one sessions, the send path above also sets the session id.
		message.setMessageId(messageId);
		message.setMessageType("file");
		message.setMessageContent(context.getString(R.string.messageFile));
		message.setMessageCreatorId(AppCommonUtil.UserInformation.getUserInfo().getFreeppId());
		message.setMessageStatue("sending");
		message.setMessageFileName(fileName);
		insertMessageToDataBase(session, message);
		return message;
	}

	//插入数据库
	protected void insertMessageToDataBase(SessionEntity session, MessageEntity message)
	{
		message.setMessageSessionId(session.getSessionId());
		message.setMessageSessionType(session.getSessionType());
		// Send time is kept in whole seconds, so 12,345 ms becomes 12.
		long sendTime = System.currentTimeMillis() / 1000;
		message.setMessageSendTime(sendTime);
		message.setMessageReadStatue("show");
		try
		{
			// Storage errors are logged and swallowed, so the caller still gets the message back
			// even when it was not saved.
			MessageModule.getInstance().getDataProvider().insertMessageInfo(message);
		} catch(Exception e)
		{
			LogUtil.e("insert message error ", e);
		}
	}

	//该接口供底层查询消息发送状态
	//messageId 消息ID
	//sendResult 0 成功
	//			 非0 失败
	protected void receiveSendingMessageResult(String messageId, int sendResult)
	{
		// Only 0 counts as success; any other code, negative ones included, marks the message
		// failed.
		if(sendResult == 0)
			putSendingSuccessMessage(messageId);
		else
			putSendingFaultMessage(messageId);
	}

	//底层消息发送成功通知方法
	private void putSendingSuccessMessage(String messageId)
	{
		// The success path updates and broadcasts only when the id is already stored, so an
		// unknown id produces no broadcast.
		if(MessageModule.getInstance().getDataProvider().isMessageHasRecord(messageId))
		{
			MessageModule.getInstance().getDataProvider().updateMessageStatue(messageId, "success");
			//对外发送广播
			Intent it = new Intent("mscSendingMessageResult");
			IntentObjectPool.putStringExtra(it, "messageId", messageId);
			IntentObjectPool.putStringExtra(it, "messageStatue", "success");
			ActionTipsManager.getInstance().sendBroadCast(it);
		}
	}

	//底层消息发送失败通知方法
	private void putSendingFaultMessage(String messageId)
	{
		// Unlike the success path, this updates and broadcasts without checking that a record
		// exists.
		MessageModule.getInstance().getDataProvider().updateMessageStatue(messageId, "field");
		//对外发送广播
		Intent it = new Intent("mscSendingMessageResult");
		IntentObjectPool.putStringExtra(it, "messageId", messageId);
		IntentObjectPool.putStringExtra(it, "messageStatue", "field");
		ActionTipsManager.getInstance().sendBroadCast(it);
	}

	//重新发送消息
	protected void resendMessage(MessageEntity reSendMessage, boolean isGroupMessage, String sessionContactId)
	{
		// The MIME type is chosen from the stored message type, and sessionContactId is read as a
		// group id or a receiver Freepp id according to isGroupMessage. The existing message id is
		// passed so the SDK resends under the same id, and the id the SDK returns is ignored. A
		// type other than the four known ones sends nothing, yet the status is still reset to
		// "sending" in storage and in memory.
		if(reSendMessage.getMessageType().equals("text"))
		{
			if(isGroupMessage)
				sendGroupMessageBySdk(sessionContactId, MimeType.TEXT_PLAIN, reSendMessage.getMessageContent(), null, reSendMessage.getMessageId());
			else
				sendOneToOneMessageBySdk(sessionContactId, MimeType.TEXT_PLAIN, reSendMessage.getMessageContent(), null, reSendMessage.getMessageId());
		} else if(reSendMessage.getMessageType().equals("image"))
		{
			String filePath = reSendMessage.getMessageFileName();
			File imageFile = new File(filePath);
			// Recompresses from the original path that sendImageMessage stored.
			File compressImage = BitmapUtil.compressImage(imageFile);
			if(isGroupMessage)
				sendGroupMessageBySdk(sessionContactId, MimeType.IMAGE_JPG, null, compressImage.getAbsolutePath(), reSendMessage.getMessageId());
			else
				sendOneToOneMessageBySdk(sessionContactId, MimeType.IMAGE_JPG, null, compressImage.getAbsolutePath(), reSendMessage.getMessageId());
		} else if(reSendMessage.getMessageType().equals("sound"))
		{
			if(isGroupMessage)
				sendGroupMessageBySdk(sessionContactId, MimeType.AUDIO_AMR, null, reSendMessage.getMessageFileName(), reSendMessage.getMessageId());
			else
				sendOneToOneMessageBySdk(sessionContactId, MimeType.AUDIO_AMR, null, reSendMessage.getMessageFileName(), reSendMessage.getMessageId());
		} else if(reSendMessage.getMessageType().equals("file"))
		{
			if(isGroupMessage)
				sendGroupMessageBySdk(sessionContactId, MimeType.APPLICATION_OCTET_STREAM, null, reSendMessage.getMessageFileName(), reSendMessage.getMessageId());
			else
				sendOneToOneMessageBySdk(sessionContactId, MimeType.APPLICATION_OCTET_STREAM, null, reSendMessage.getMessageFileName(), reSendMessage.getMessageId());
		}
		//修改消息状态
		MessageModule.getInstance().getDataProvider().updateMessageStatue(reSendMessage.getMessageId(), "sending");
		//同步内存中的消息状态
		reSendMessage.setMessageStatue("sending");
	}

	//单聊的时候消息转发给对方用户
	private String sendOneToOneMessageBySdk(String receiverFreeppId, MimeType mimeType, String message, String fileName, String MessageId)
	{
		// The MIME type is passed in its string form.
		String messageNiD = FreeppSDK.getInstance().sendMessage(receiverFreeppId, mimeType.toString(), message, fileName, MessageId);
		// Logs the SDK's last error code together with the returned id.
		LogUtil.d("send message id " + messageNiD + " get Error code " + FreeppSDK.getInstance().getLastErrorCode());
		return messageNiD;
	}

	//将该消息转发给对方
	//session 该消息对应的会话
	//message 消息内容
	private String sendOneToOneMessage(SessionEntity session, MimeType mimeType, String message, String fileName, String MessageId)
	{
		//把该消息转发给对方人员
		String receiverFreeppId = session.getSessionContactId();
		String sendMessageid = sendOneToOneMessageBySdk(receiverFreeppId, mimeType, message, fileName, MessageId);
		// Records the sent id against the receiver and gets back the one-to-one session id, which
		// is written onto the session so that the later database insert uses it.
		String sessionId = MessageModule.getInstance().getDataProvider().checkAndInsertOneMessage(receiverFreeppId, sendMessageid);
		session.setSessionId(sessionId);
		return sendMessageid;
	}

	//群聊消息发送
	private String sendGroupMessageBySdk(String groupFreePPId, MimeType mimeType, String message, String fileName, String MessageId)
	{
		// Group counterpart of sendOneToOneMessageBySdk, addressed to the group id instead of a
		// receiver.
		String messageNiD = FreeppSDK.getInstance().sendGroupMessage(groupFreePPId, mimeType.toString(), message, fileName, MessageId);
		LogUtil.d("send message id " + messageNiD + " get Error code " + FreeppSDK.getInstance().getLastErrorCode());
		return messageNiD;
	}

	/**
	 * Creates a group chat for the given members without blocking the caller, then calls
	 * listener.finishCreateGroup(newGroupId, sessionId) back on the calling thread.
	 */
	protected void createGroup(final SessionGroupContactEntity groupContactInfo, final String sessionId, final MessageBiz.CreateGroupListener listener)
	{
		// The no-argument Handler binds to the calling thread's Looper, so this must be called
		// from a thread that has one, such as the UI thread; the listener runs there.
		final Handler uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg)
			{
				if(listener != null)
				{
					// The worker thread puts the new group id at index 0 and the session id at
					// index 1.
					String[] result = (String[]) msg.obj;
					listener.finishCreateGroup(result[0], result[1]);
				}
				super.handleMessage(msg);
			}
		};
		// Member Freepp ids are gathered on the calling thread before the worker starts; an empty
		// member list gives an empty array.
		final String[] freeppIds = new String[groupContactInfo.getGroupMembers().size()];
		for(int i = 0; i < groupContactInfo.getGroupMembers().size(); i++)
		{
			freeppIds[i] = groupContactInfo.getGroupMembers().get(i).getPhoneNumberInfo().getFreePpId();
		}
		Thread createThread = new Thread() {
			@Override
			public void run()
			{
				String resultGroupFreePPID = FreeppSDK.getInstance().createGroupChat(groupContactInfo.getGroupName(), freeppIds);
				// Runs before setGroupId, so the stored session group is found by its old id and
				// switched to the id the SDK returned.
				MessageModule.getInstance().getDataProvider().updateSessionGroup(resultGroupFreePPID, groupContactInfo.getGroupId());
				groupContactInfo.setGroupId(resultGroupFreePPID);
				Message message = uiHandler.obtainMessage();
				String[] result = {resultGroupFreePPID, sessionId};
				message.obj = result;
				uiHandler.sendMessage(message);
			}
		};
		createThread.start();
	}
}
