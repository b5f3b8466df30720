/*
 * Single entry point of the messaging module. initialize must run first with a non-null context
 * and data source, because it creates the business logic, config and database providers that most
 * other methods use. Navigation methods build a SessionDetailActivity intent whose "mode" extra
 * chooses between contact and session data. Group methods look up or create group sessions in the
 * local database. SDK callbacks about sending, receiving and attachment progress are forwarded
 * unchanged to MessageBiz.
 */
package com.obvonix.wowchat.message;

import android.content.Context;
import android.content.Intent;

import com.quarovex.freeppsdk.FreeppSDK;
import com.quarovex.freeppsdk.Group;
import com.quarovex.freeppsdk.Message;
import com.obvonix.wowchat.base.controller.BaseActivity;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.message.biz.MessageBiz;
import com.obvonix.wowchat.message.config.MessageConfigProvider;
import com.obvonix.wowchat.message.controller.activity.SessionDetailActivity;
import com.obvonix.wowchat.message.controller.fragment.SessionRecordFragment;
import com.obvonix.wowchat.message.data.entity.SessionEntity;
import com.obvonix.wowchat.message.data.entity.SessionGroupContactEntity;
import com.obvonix.wowchat.message.dataprovider.MessageDataProvider;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.rallera.android.common.intent.IntentObjectPool;
import org.rallera.base.util.LogUtil;

public final class MessageModule {

	public final static String IMSDK_MAIN_ACTIVITY_MISS_MESSAGE = "IMSDKTurnToMainActivityActionCall";

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static MessageModule ourInstance = new MessageModule();

	private Context context;

	/**
	 * These remain null until initialize succeeds.
	 */
	private MessageModuleNeed messageModuleNeed = null;

	private MessageConfigProvider configProvider = null;

	private MessageDataProvider dataProvider = null;

	private SessionRecordFragment sessionRecordFragment;

	private MessageBiz messageBiz;

	public static MessageModule getInstance() {
		return ourInstance;
	}

	private MessageModule() {
	}

	/**
	 * 初始化MessageModule模块
	 * @param context
	 * @param messageModuleNeed 向MessageModule模块提供相关数据的接口
	 */
	public void initialize(Context context, MessageModuleNeed messageModuleNeed) {
		// If either argument is null, nothing is assigned and only an error is logged. The module
		// then stays unusable for any method that touches dataProvider or messageBiz.
		if (context != null && messageModuleNeed != null) {
			this.context = context;
			this.messageModuleNeed = messageModuleNeed;

			messageBiz = new MessageBiz(context);
			configProvider = new MessageConfigProvider(context);
			// The database comes from the caller's MessageModuleNeed, so its lifecycle belongs to
			// that caller.
			dataProvider = new MessageDataProvider(messageModuleNeed.getSQLiteDatabase());

		} else {
			LogUtil.e("MessageGuide init error", new Exception("Context and MessageActionInterface must not null"));
		}
	}

	/**
	 * Created on first request and the same instance is returned afterwards.
	 */
	public SessionRecordFragment getSessionRecordFragment() {
		if (sessionRecordFragment == null) {
			sessionRecordFragment = new SessionRecordFragment();
		}
		return sessionRecordFragment;
	}

	/**
	 * 进入到会话消息详情界面
	 * @param freePpContactInfo 会话联系人信息
	 */
	public void enterMessageListActivity(Context context, FreePpContactInfo freePpContactInfo) {
		Intent it = new Intent(context, SessionDetailActivity.class);
		// Mode "freePp" passes the contact itself, while enterGroupMessage uses "session" with a
		// SessionEntity.
		IntentObjectPool.putStringExtra(it, "mode", "freePp");
		IntentObjectPool.putObjectExtra(it, "data", freePpContactInfo);
		context.startActivity(it);
	}

	/**
	 * 进入到群聊聊天界面
	 * @param activity
	 * @param groupId 群聊ID
	 */
	public void enterGroupMessage(BaseActivity activity, String groupId) {
		// Reuses the stored group session if one exists; otherwise it inserts a new "group_type"
		// session and continues with the entity returned by the insert.
		SessionEntity sessionEntity = dataProvider.getSessionInfoByGroupId(groupId);
		if (sessionEntity == null) {
			SessionEntity s = new SessionEntity();
			s.setSessionType("group_type");
			s.setSessionContactId(groupId);
			sessionEntity = dataProvider.insertGroupSession(s);
		}
		// Takes the first entry of the member info list for this group, so that list must contain
		// at least one element.
		SessionGroupContactEntity groupContactEntity = messageModuleNeed.setSessionTeamInfor(groupId).get(0);
		sessionEntity.setGroupContactInfo(groupContactEntity);
		Intent it = new Intent(activity, SessionDetailActivity.class);
		IntentObjectPool.putStringExtra(it, "mode", "session");
		IntentObjectPool.putObjectExtra(it, "data", sessionEntity);
		activity.startActivity(it);
	}

	public void sendMeetingMessage(String groupId, String content) {
		// Same lookup-or-create as enterGroupMessage, so sending to a group that has no session
		// yet creates one first.
		SessionEntity sessionEntity = dataProvider.getSessionInfoByGroupId(groupId);
		if (sessionEntity == null) {
			sessionEntity = new SessionEntity();
			sessionEntity.setSessionContactId(groupId);
			sessionEntity.setSessionType("group_type");
			sessionEntity.setLastMessageId("5");
			// The stored session (with its id) is the one the message is sent in.
			sessionEntity = dataProvider.insertGroupSession(sessionEntity);
		}
		messageBiz.sendTextMessage(sessionEntity, content);
	}

	public int getUnreadMessageCount() {
		return dataProvider.getUnreadMessageCount();
	}

	/**
	 * 将群聊信息同步到本地数据库中
	 * @param groupList
	 */
	public void initChatGroupInfo(List<Group> groupList) {
		// Null or empty input returns without touching the database.
		if (groupList == null || groupList.isEmpty()) return;
		HashMap<String, Set<String>> groupMemberSet = new HashMap<>();
		HashMap<String, String> groupNameMap = new HashMap<>();
		HashSet<String> groupSet = new HashSet<>();
		// All three collections are keyed by group id. If two groups share id "g1", the later
		// one's name and member set replace the earlier ones, and "g1" appears once in groupSet.
		for (Group group : groupList) {
			String groupId = group.getGroupId();
			groupSet.add(groupId);
			groupNameMap.put(groupId, group.getGroupName());
			Set<String> set = group.getMemberList();
			groupMemberSet.put(groupId, set);
		}
		dataProvider.checkGroupMemberList(groupSet, groupNameMap, groupMemberSet);

	}

	/**
	 * 通知消息ID为messageId的消息发送结果为result
	 * @param messageId
	 * @param result
	 */
	public void receiveSendingMessageResult(String messageId, int result) {
		messageBiz.receiveSendingMessageResult(messageId, result);
	}

	public void uploadMessageAttachmentProgress(String messageId, int progress) {
		messageBiz.uploadMessageAttachmentProgress(messageId, progress);
	}

	public void downloadAttachmentResult(String messageId, int result) {
		messageBiz.downloadAttachmentResult(messageId, result);
	}

	/**
	 * Synchronized on the singleton, so incoming messages reach MessageBiz one at a time. The
	 * other forwarding methods are not serialized this way.
	 */
	public synchronized void onReceiveMessage(Message message) {
		messageBiz.onReceiveMessage(message);
	}

	public void downloadMessageAttachmentProgress(String messageId, int progress) {
		messageBiz.downloadMessageAttachmentProgress(messageId, progress);
	}

	/**
	 * 清空本地所有会话记录
	 */
	public void cleanData() {
		// getInstance() is this same object, so this deletes sessions through its own
		// dataProvider.
		getInstance().getDataProvider().deleteSession();
	}

	/**
	 *
	 * @return 获取向MessageModule模块提供相关数据的接口
	 */
	public MessageModuleNeed getMessageModuleNeed() {
		return messageModuleNeed;
	}

	/**
	 *
	 * @return 获取MessageBiz业务类
	 */
	public MessageBiz getMessageBiz() {
		return messageBiz;
	}

	/**
	 *
	 * @return MessageConfigProvider
	 */
	public MessageConfigProvider getConfigProvider() {
		return configProvider;
	}

	/**
	 *
	 * @return 获取MessageDataProvider
	 */
	public MessageDataProvider getDataProvider() {
		return dataProvider;
	}

	public int addNewMemberToGroup(String groupId, String... freeppIds) {
		// Returns the SDK's result code unchanged.
		return FreeppSDK.getInstance().joinGroupChat(groupId, freeppIds);
	}

	public void deleteSessionByGroupId(String groupId) {
		dataProvider.deleteSessionByGroupId(groupId);
	}
}
