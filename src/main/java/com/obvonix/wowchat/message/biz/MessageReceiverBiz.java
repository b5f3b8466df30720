/*
 * Takes each message the Freepp SDK delivers, sorts it by its exact runtime class, and hands it to
 * one handler per kind. Chat messages are checked for duplicates, given a cache folder, turned
 * into a MessageEntity according to their MIME type, stored, and announced. Join and leave notices
 * update the group's members and add a system message. Read and delivery receipts update a stored
 * message's status. Handlers reach storage, downloads and contacts through the MessageModule
 * singleton, and reach screens through ActionTipsManager broadcasts.
 */
package com.obvonix.wowchat.message.biz;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quarovex.freeppsdk.FreeppSDK;
import com.quarovex.freeppsdk.Group;
import com.quarovex.freeppsdk.GroupMessage;
import com.quarovex.freeppsdk.JoinGroupMessage;
import com.quarovex.freeppsdk.LeaveGroupMessage;
import com.quarovex.freeppsdk.Message;
import com.quarovex.freeppsdk.MessageOfRead;
import com.quarovex.freeppsdk.MessageOfReciver;
import com.quarovex.freeppsdk.MimeType;
import com.quarovex.freeppsdk.OneToOneMessage;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.base.data.entity.PhoneNumberInfo;
import com.obvonix.wowchat.base.util.ActionTipsManager;
import com.obvonix.wowchat.message.MessageModule;
import com.obvonix.wowchat.message.controller.activity.SessionDetailActivity;
import com.obvonix.wowchat.message.controller.fragment.SessionRecordFragment;
import com.obvonix.wowchat.message.data.entity.MessageEntity;
import com.obvonix.wowchat.message.data.entity.SessionEntity;
import com.obvonix.wowchat.message.data.entity.SessionGroupContactEntity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.rallera.android.common.intent.IntentObjectPool;
import org.rallera.base.util.FileUtil;
import org.rallera.base.util.LogUtil;
import org.rallera.base.util.SystemUtil;

/**
 * com.obvonix.wowchat的 消息接收Biz类
 */
public class MessageReceiverBiz {

    /**
     * 构造器，受保护，外部包不能直接通过new创建对象
     */
    protected MessageReceiverBiz(Context context){
        // The context is kept for two uses only: building cache paths through
        // SystemUtil.getCachePath and loading the placeholder strings shown for image, sound,
        // video and file messages.
        this.context = context;
    }

    /**
     * 用于解析接收到的消息，并做相应的处理
     * 这个方法是线程同步的，避免引起线程安全隐患
     * @param receiveMessage 服务端接收到的消息
     */
    protected synchronized void onReceiveMessage(Message receiveMessage){
        // 如果信息是组消息
        if(receiveMessage.getClass().equals(GroupMessage.class)){
            // 交给接收组信息方法处理
            receiveGroupMessage((GroupMessage) receiveMessage);
            // 如果信息是一对一信息
        }else if(receiveMessage.getClass().equals(OneToOneMessage.class)){
            // 交给接收一对一方法处理
            receiveOneToOneMessage((OneToOneMessage) receiveMessage);
            //判断是否是主动退出消息
        }else if(receiveMessage.getClass().equals(LeaveGroupMessage.class)){
            // Dispatch compares with getClass().equals, so only these exact classes are handled. A
            // subclass of any of them, or any other Message type, matches no branch and is dropped
            // without a log line.
            receiveLeaveGroupMessage((LeaveGroupMessage) receiveMessage);
            // 如果信息是读回执消息
        }else if(receiveMessage.getClass().equals(MessageOfRead.class)){
            // 交给消息已阅读方法处理
            receiveReadMessage((MessageOfRead) receiveMessage);
            // 送达消息
        }else if(receiveMessage.getClass().equals(MessageOfReciver.class)){
            // Delivery receipts take the same two steps as read receipts, updating the stored
            // status and then broadcasting it, only with the status word "received".
            receiveReceiveMessage((MessageOfReciver) receiveMessage);
            //邀请进组消息
        }else if(receiveMessage.getClass().equals(JoinGroupMessage.class)){
            // Because onReceiveMessage is synchronized, this handler and all the others run one at
            // a time for a given instance.
            receiveJoinGroupMessage((JoinGroupMessage) receiveMessage);
        }
    }

    /**
     * 消息已阅读回执消息
     * @param receiveMessage freepp消息类型
     */
    private void receiveReadMessage(MessageOfRead receiveMessage){
        // 修改消息为已阅读状态
        MessageModule.getInstance().getDataProvider().updateMessageStatue(
                receiveMessage.getMessageId(), "read");
        // 发送广播通知其他注册界面进行修改
        sendMessageStatue(receiveMessage.getMessageId(), "read");
    }

    /**
     * 消息送达状态
     * @param receiveMessage freepp message
     */
    private void receiveReceiveMessage(MessageOfReciver receiveMessage){
        // 修改消息为送达状态
        MessageModule.getInstance().getDataProvider().updateMessageStatue(
                receiveMessage.getMessageId(), "received");
        // 发送广播通知
        sendMessageStatue(receiveMessage.getMessageId(), "received");
    }

    /**
     * Makes sure a session exists for the group, adds the invited ids to the stored member list,
     * then stores and broadcasts a system message naming the invitor and the invitees.
     */
    private void receiveJoinGroupMessage(JoinGroupMessage receiveMessage){
        // The group id is used three ways: to look up the session, to add members, and as the
        // creator id of the system message.
        String groupId = receiveMessage.getGroupId();
        // 先获取对应的会话
        SessionEntity sessionEntity = MessageModule.getInstance()
                .getDataProvider().getSessionInfoByGroupId(groupId);
        // When no session is stored yet, one is built from the SDK's group info and persisted
        // through createNewGroupSession. The session id it returns is the one the system message
        // below is filed under.
        if(sessionEntity == null){
            // 如果用户之前没有这个会话的话，先添加会话
            sessionEntity = new SessionEntity();
            // 从sdk中获取群信息
            Group group = FreeppSDK.getInstance().getGroupChatInfo(groupId);
            // 包装好一个群会话信息
            SessionGroupContactEntity groupContactInfo = new SessionGroupContactEntity();
            // 设置群id
            groupContactInfo.setGroupId(group.getGroupId());
            // 设置群名
            groupContactInfo.setGroupName(group.getGroupName());

            // The SDK member list may already hold the people just invited. They are subtracted
            // next so that they join the store only through addNewMemberToGroup.
            Set<String> groupMembers = group.getMemberList();
            // The invited set is read again later, for the array of new members and for the
            // message text.
            Set<String> invited=receiveMessage.getInvitedList();
            String[] members;

            // The difference is taken on a new HashSet, so removeAll never changes the SDK's own
            // member set.
            Set<String> group_box=new HashSet<>();
            group_box.clear();
            group_box.addAll(groupMembers);
            // Example: members {a, b, c, d} and invited {c, d} leave {a, b} to be stored with the
            // new session.
            group_box.removeAll(invited);

            // 添加群中成员（不含新邀请的成员）
            members = group_box.toArray(new String[group_box.size()]);
            // All remaining ids are looked up in one call. The lookup does not go through
            // contactInfo, so this path has no fallback contacts.
            groupContactInfo.setGroupMembers(MessageModule.getInstance().getMessageModuleNeed()
                    .getFreeppContactInfoByFreeppIds(members));
            // 在数据库创建一条该群会话的记录
            String sessionId = MessageModule.getInstance().getDataProvider()
                    .createNewGroupSession(groupContactInfo, "1");
            // 设置群会话的必要属性
            sessionEntity.setSessionContactId(group.getGroupId());
            // This entity stays local; of all its fields, only its session id is read later in
            // this method.
            sessionEntity.setGroupContactInfo(groupContactInfo);
            // 标记会话为群组会话
            sessionEntity.setSessionType("group_type");
            // 标记最后一条记录为“0”
            sessionEntity.setLastMessageId("0");
            // 设置sessionId
            sessionEntity.setSessionId(sessionId);
        }

        //获取进群列表
        String[] newMember =new String[receiveMessage.getInvitedList().size()];
        // The invited set is copied into an array sized to match, because addNewMemberToGroup
        // takes an array.
        receiveMessage.getInvitedList().toArray(newMember);
        //添加新成员进组
        MessageModule.getInstance().getDataProvider()
                .addNewMemberToGroup(receiveMessage.getGroupId(),newMember);
        //获取邀请人id
        String incitorId=receiveMessage.getInvitorId();
        // 插入一条有人被邀请进群的系统消息
        MessageEntity messageEntity = new MessageEntity();
        // 消息类型：系统消息
        messageEntity.setMessageType("system");
        // 设置消息时间
        LogUtil.d("join time:" + receiveMessage.getCreateTime());
        // The system message keeps the SDK's create time as it is, while group chat messages add
        // one millisecond.
        messageEntity.setMessageSendTime(receiveMessage.getCreateTime());
        // 指定messageId为1
        messageEntity.setMessageId("1");
        // 设置消息SessionId
        messageEntity.setMessageSessionId(sessionEntity.getSessionId());
        // 设置消息创建人id
        messageEntity.setMessageCreatorId(groupId);
        // With invitor "u1" and invited {u2, u3}, the content becomes "u1,u2,u3" in the set's
        // iteration order, which ChatSystemMessageView splits on ",". An empty set leaves "u1,".
        // 消息内容：邀请人id,被邀请人id列表
        messageEntity.setMessageContent(incitorId+","+TextUtils.join(",", receiveMessage.getInvitedList()));
        // 标记消息发送成功
        messageEntity.setMessageStatue("success");
        // 显示此条消息到会话详细界面
        messageEntity.setMessageReadStatue("show");
        // 插入到数据库
        try {
            // An insert failure is only logged; the system-message broadcast below is still sent
            // either way.
            MessageModule.getInstance().getDataProvider().insertMessageInfo(messageEntity);
        } catch (Exception e){
            // The log text reads the same as in the leave handler, so this call site cannot be
            // told apart from that one in the log.
            LogUtil.e("insert join message error", e);
        }
        // 发送到会话界面显示
        sendReceiveSystemMessageBroadcast(messageEntity);

    }

    /**
     * 用于处理群聊的消息
     * @param receiveMessage 接收到的群聊消息
     */
    private void receiveGroupMessage(GroupMessage receiveMessage){
        // The message id is the duplicate key: if the data provider reports it as already
        // received, the whole method does nothing.
        String msgId = receiveMessage.getMessageId();

        //判断是否重复来消息
        if(!MessageModule.getInstance().getDataProvider().checkMessageHasReceived(msgId)){
            // 文件保存的路径
            String path = SystemUtil.getCachePath(context) + "/chat/"
                    + receiveMessage.getGroupId();
            // Each group gets its own cache folder, "<cache>/chat/<groupId>". Every media file
            // name set below is resolved inside it.
            File file = new File(path);
            if(!file.exists()){
                // The folder is made before any path into it is stored or any download starts.
                file.mkdirs();
            }
            // 从SDK中获取群信息
            FreeppSDK sdk = FreeppSDK.getInstance();
            // Group info is fetched from the SDK for every new group message, so the member list
            // passed on reflects the group as it is now.
            Group group = sdk.getGroupChatInfo(receiveMessage.getGroupId());

            // 包装一个群会话信息
            SessionGroupContactEntity groupContactInfo = new SessionGroupContactEntity();
            // 设置群id
            groupContactInfo.setGroupId(group.getGroupId());
            // 设置群名
            groupContactInfo.setGroupName(group.getGroupName());
            // 添加群成员
            Set<String> groupMembers = group.getMemberList();
            // Each member goes through contactInfo, so unknown ids still yield a contact carrying
            // the id as its name.
            for(String persion : groupMembers){
                FreePpContactInfo oneUser = contactInfo(persion);
                // The freepp id is set again even on contacts found by lookup, so every member
                // entry carries the id it was listed under.
                oneUser.setFreePpId(persion);
                // 添加一个群成员
                groupContactInfo.addGroupMember(oneUser);
            }
            // 获取数据库该群的sessionId
            String sessionId = MessageModule.getInstance().getDataProvider()
                    .checkAndInsertGroupMessage(receiveMessage.getGroupId(), receiveMessage.getMessageId()
                            , groupContactInfo);
            // An empty or null session id does not stop processing. A diagnostic text file is
            // written under "<cache>/session/", its name stamped with the current milliseconds,
            // and the message is still built with that session id.
            if(TextUtils.isEmpty(sessionId)){
                try {
                    // sessionId为空时记录到文件
                    FileUtil.writeObjectToFile(SystemUtil.getCachePath(context) + "/session/session"
                        + System.currentTimeMillis() + ".txt",
                            "session id is " + sessionId + " group id "
                            + receiveMessage.getGroupId() + " group name "
                            + group.getGroupName());
                } catch (Exception e) {
                    // A failure to write the diagnostic file is only logged.
                    LogUtil.e("write session file error ", e);
                }
            }
            // 构建一个新的消息实体类
            MessageEntity messageEntity = new MessageEntity();

            // 设置消息创建人信息
            FreePpContactInfo creatorInfo = contactInfo(receiveMessage.getSender());
            // The creator's avatar path is read from this contact below; contactInfo never gives
            // null.
            messageEntity.setCreatorInfo(creatorInfo);

            // 设置消息创建人id
            messageEntity.setMessageCreatorId(receiveMessage.getSender());
            // 标记消息为未阅读
            messageEntity.setMessageReadStatue("unshown");

            // 设置消息id
            messageEntity.setMessageId(receiveMessage.getMessageId());
            // 设置会话类型
            messageEntity.setMessageSessionType("group_type");
            // 设置会话Id
            messageEntity.setMessageSessionId(sessionId);
            // 消息发送时间，加上1毫秒
            messageEntity.setMessageSendTime(receiveMessage.getCreateTime()+1);
            // The stored time is one millisecond later than the logged create time; for example, a
            // create time of 1000 is stored as 1001.
            LogUtil.d("group time:" + receiveMessage.getCreateTime());
            // Received messages are marked "success" at once. Whether a media file has been
            // downloaded is tracked separately, in the file status.
            messageEntity.setMessageStatue("success");
            // For a fallback contact from contactInfo, no avatar path is set in this class, so
            // what this reads depends on FreePpContactInfo's default.
            messageEntity.setAvatarPath(creatorInfo.getContactAvatarPath());
            // 设置为图片消息，下载图片文件
            if(receiveMessage.getMimeType().equals(MimeType.IMAGE_JPG)){

                // The image download starts here, before insertReceiveMessage runs at the end of
                // the method. No file broadcast is sent for images.
                messageEntity.setMessageType("image");
                // 文件名解码
                String fileName = fileNameDecode(receiveMessage.getFilename());
                // 设置消息显示的内容
                messageEntity.setMessageContent(context.getString(R.string.messageImage));
                // 设置文件的本地路径
                messageEntity.setMessageFileName(path + "/" + fileName);
                // 设置消息文件状态
                messageEntity.setMessageFileStatue("dotDownload");
                // 开始下载图片
                MessageModule.getInstance().getMessageBiz().messageDownloadImage(messageEntity, 1);
                // 接收到一条语音消息时，下载语音文件
            }else if(receiveMessage.getMimeType().equals(MimeType.AUDIO_AMR)){

                // Sound file names only lose their directory part and are not URL-decoded, unlike
                // image and file names.
                messageEntity.setMessageType("sound");
                // The voice download is started from the half-built entity, again before the
                // insert at the end of the method.
                messageEntity.setMessageContent(context.getString(R.string.messageSound));
                // 设置文件路径
                messageEntity.setMessageFileName(path + "/" + baseFileName(receiveMessage.getFilename()));
                // 设置文件状态为未下载
                messageEntity.setMessageFileStatue("dotDownload");
                // 开始下载语音
                MessageModule.getInstance().getMessageBiz().messageDownloadVoice(messageEntity);

            }else if(receiveMessage.getMimeType().equals(MimeType.VIDEO_MP4)){

                // Video messages start no download and send no broadcast. They only reach the
                // screens through the new-message broadcast in insertReceiveMessage.
                messageEntity.setMessageType("video");
                // Video names, like sound names, are not URL-decoded.
                messageEntity.setMessageContent(context.getString(R.string.messageVideo));
                messageEntity.setMessageFileName(path + "/" + baseFileName(receiveMessage.getFilename()));
                messageEntity.setMessageFileStatue("dotDownload");

            }else if(receiveMessage.getMimeType().equals(MimeType.TEXT_PLAIN)){
                // Text is broadcast with its content before it is stored, so a screen can show it
                // ahead of the database write.
                messageEntity.setMessageType("text");
                // Only text messages carry real content; every other kind stores a fixed
                // placeholder string.
                messageEntity.setMessageContent(receiveMessage.getTextContent());
                // 发送广播显示到界面
                sendReceiveTextMessageBroadcast(messageEntity);
            }else{
                // 普通文件消息（及未知类型），不自动下载
                messageEntity.setMessageType("file");
                // Application files and any MIME type not matched above end up here, and all are
                // announced with the file broadcast.
                messageEntity.setMessageContent(context.getString(R.string.messageFile));
                messageEntity.setMessageFileName(path + "/" + fileNameDecode(receiveMessage.getFilename()));
                // "dotDownload" marks the file as not yet fetched, and nothing in this class
                // starts a download for it.
                messageEntity.setMessageFileStatue("dotDownload");
                // Unlike the one-to-one path, unknown types in groups also trigger the file
                // broadcast.
                sendReceiveFileMessageBroadcast(messageEntity);
            }
            // 存储到数据库
            insertReceiveMessage(messageEntity);
        }
    }

    /**
     * 用于处理主动退群消息
     * @param receiveMessage 接收到的退群消息
     */
    private void receiveLeaveGroupMessage(LeaveGroupMessage receiveMessage){
        // 先获取对应的会话
        SessionEntity sessionEntity = MessageModule.getInstance()
                .getDataProvider()
                .getSessionInfoByGroupId(receiveMessage.getGroupId());
        // When no session is stored, a session entity is built in memory from the SDK's group
        // info. Unlike the join handler, nothing is written to the database for it here.
        if(sessionEntity == null){
            // 如果用户之前没有这个会话的话，先构建会话
            sessionEntity = new SessionEntity();
            // 从sdk中获取群信息
            Group group = FreeppSDK.getInstance()
                    .getGroupChatInfo(receiveMessage.getGroupId());
            // 包装好一个群会话信息
            SessionGroupContactEntity groupContactInfo = new SessionGroupContactEntity();
            // 设置群id
            groupContactInfo.setGroupId(group.getGroupId());
            // 设置群名
            groupContactInfo.setGroupName(group.getGroupName());
            // 添加群中成员
            Set<String> groupMembers = group.getMemberList();
            // Unlike receiveGroupMessage, found contacts are added without their freepp id being
            // set again.
            for(String persion : groupMembers){
                // 根据freeppid获取联系人详细信息，详细信息由Message Module提供
                FreePpContactInfo oneUser = contactInfo(persion);
                // Fallback contacts from contactInfo already carry the id.
                groupContactInfo.addGroupMember(oneUser);
            }

            // 设置群会话的必要属性
            sessionEntity.setSessionContactId(group.getGroupId());
            // Only the session id of this entity is read later, for the system message.
            sessionEntity.setGroupContactInfo(groupContactInfo);
            // 标记会话为群组会话
            sessionEntity.setSessionType("group_type");
            // 标记最后一条记录为“0”
            sessionEntity.setLastMessageId("0");
        }

        //获取主动离组的列表
        String groupId=receiveMessage.getGroupId();
        // The leaved ids are copied into an array once. It is used both for the removal and for
        // building the names text.
        String[] leavedList =new String[receiveMessage.getLeavedList().size()];
        // The removal goes by group id alone, whether or not a session was just built.
        receiveMessage.getLeavedList().toArray(leavedList);
        //删除离组成员
        MessageModule.getInstance().getDataProvider()
                .removePersonFromGroup(groupId,leavedList);

        // 插入一条有人离开信息的系统消息
        MessageEntity messageEntity = new MessageEntity();
        // 消息类型：系统消息
        messageEntity.setMessageType("system");
        // 设置消息时间
        messageEntity.setMessageSendTime(receiveMessage.getCreateTime());
        // 指定messageId为0
        messageEntity.setMessageId("0");
        // 设置消息SessionId
        messageEntity.setMessageSessionId(sessionEntity.getSessionId());
        // 设置消息创建人id
        messageEntity.setMessageCreatorId(groupId);
        //获取退群成员的联系人信息
        StringBuilder names = new StringBuilder();
        // Names are joined with commas and no leading comma. Example: leaved {u2, u3}, with u2
        // known as "Ann" and u3 unknown, gives "Ann,u3"; an empty list gives "".
        for(String leaved : leavedList){
            // Each name comes through contactInfo, so an unknown member shows as their raw freepp
            // id.
            names.append(names.length() > 0 ? "," : "").append(contactInfo(leaved).getContactName());
        }
        // 消息内容：退群的人昵称
        messageEntity.setMessageContent(names.toString());
        // 标记消息发送成功
        messageEntity.setMessageStatue("success");
        // 显示此条消息到会话详细界面
        messageEntity.setMessageReadStatue("show");
        // 插入到数据库
        try {
            // System messages use fixed message ids, "0" for leaves and "1" for joins. They are
            // inserted directly and skip the duplicate check in insertReceiveMessage.
            MessageModule.getInstance().getDataProvider().insertMessageInfo(messageEntity);
        } catch (Exception e){
            // The log text reads "join" even though this is the leave handler.
            LogUtil.e("insert join message error", e);
        }
        // 发送到会话界面显示
        sendReceiveSystemMessageBroadcast(messageEntity);
    }

    /**
     * 用于处理点对点聊天的消息
     * @param receiveMessage 接收到的点对点聊天信息
     */
    private void receiveOneToOneMessage(OneToOneMessage receiveMessage){

        // The same duplicate check as for group messages applies. After storing, this path also
        // sends a delivery report back to the sender through reportMessageReceived, a step the
        // group path does not have.
        String msgId = receiveMessage.getMessageId();
        // 文件保存的路径，每个人为一个文件夹
        //檢查消息是否重复
        if(!MessageModule.getInstance().getDataProvider().checkMessageHasReceived(msgId)){
            // Files from each sender go under "<cache>/chat/<senderId>". Both people and groups
            // share the "chat" folder, split by id.
            String path = SystemUtil.getCachePath(context) + "/chat/" + receiveMessage.getSender();
            File file = new File(path);
            if(!file.exists()){
                // The folder is made before any stored path or download points into it.
                file.mkdirs();
            }
            // 获取与该联系人的会话id
            String sessionId = MessageModule.getInstance().getDataProvider()
                    .checkAndInsertOneMessage(receiveMessage.getSender(), receiveMessage.getMessageId());
            // 构建一个新的消息实体类
            MessageEntity messageEntity = new MessageEntity();
            // 标记为发送者id
            messageEntity.setMessageCreatorId(receiveMessage.getSender());
            // 标记消息为未阅读
            messageEntity.setMessageReadStatue("unshown");
            // 标记消息id
            messageEntity.setMessageId(receiveMessage.getMessageId());
            // 设置消息发送时间
            messageEntity.setMessageSendTime(receiveMessage.getCreateTime());
            // 设置会话id
            messageEntity.setMessageSessionId(sessionId);
            // 设置会话类型
            messageEntity.setMessageSessionType("one_type");
            // 标记为发送成功
            messageEntity.setMessageStatue("success");
            // 设置发送人信息
            FreePpContactInfo senderInfo = contactInfo(receiveMessage.getSender());
            // The sender's avatar path is read from this contact below; contactInfo never gives
            // null.
            messageEntity.setCreatorInfo(senderInfo);
            // 设置头像路径
            messageEntity.setAvatarPath(senderInfo.getContactAvatarPath());
            // 设置为图片消息，下载图片文件
            if(receiveMessage.getMimeType().equals(MimeType.IMAGE_JPG)){
                // 设置信息类型为图片消息
                messageEntity.setMessageType("image");
                // 文件名解码
                String fileName = fileNameDecode(receiveMessage.getFilename());
                // 设置消息显示的内容
                messageEntity.setMessageContent(context.getString(R.string.messageImage));
                // 设置文件的本地路径
                messageEntity.setMessageFileName(path + "/" + fileName);
                // 设置消息文件状态
                messageEntity.setMessageFileStatue("dotDownload");
                // 开始下载图片
                MessageModule.getInstance().getMessageBiz().messageDownloadImage(messageEntity, 1);
                // 普通文件消息
            }else if (receiveMessage.getMimeType().equals(MimeType.APPLICATION_OCTET_STREAM)) {

                // Application files are only recorded and announced; the user has to start the
                // download.
                messageEntity.setMessageType("file");
                messageEntity.setMessageContent(context.getString(R.string.messageFile));
                // The file name is decoded and stripped of its directory, so a name such as
                // "a%2Fb.pdf" is saved as "b.pdf" in the sender's folder.
                String fileName = fileNameDecode(receiveMessage.getFilename());
                // 设置文件的本地路径
                messageEntity.setMessageFileName(path + "/" + fileName);
                // 不自动下载，标记为未下载
                messageEntity.setMessageFileStatue("dotDownload");
                // 发送广播通知界面收到文件消息
                sendReceiveFileMessageBroadcast(messageEntity);
                // 接收到一条语音消息时，下载语音文件
            }else if(receiveMessage.getMimeType().equals(MimeType.AUDIO_AMR)){

                // The voice path uses baseFileName only, the same as in group messages.
                messageEntity.setMessageType("sound");
                messageEntity.setMessageContent(context.getString(R.string.messageSound));
                //设置文件路径
                messageEntity.setMessageFileName(path + "/" + baseFileName(receiveMessage.getFilename()));
                // 设置文件状态为未下载
                messageEntity.setMessageFileStatue("dotDownload");
                // 开始下载语音
                MessageModule.getInstance().getMessageBiz().messageDownloadVoice(messageEntity);

            }else if(receiveMessage.getMimeType().equals(MimeType.VIDEO_MP4)){
                // Video is recorded with a placeholder text and "dotDownload" and is not broadcast
                // separately.
                messageEntity.setMessageType("video");
                messageEntity.setMessageContent(context.getString(R.string.messageVideo));
                // The server name is reduced to its last path part, without URL decoding.
                messageEntity.setMessageFileName(path + "/" + baseFileName(receiveMessage.getFilename()));
                messageEntity.setMessageFileStatue("dotDownload");

            }else if(receiveMessage.getMimeType().equals(MimeType.TEXT_PLAIN)){
                // Text content is stored as it came from the SDK.
                messageEntity.setMessageType("text");
                // The text broadcast is sent before the insert, as in the group path.
                messageEntity.setMessageContent(receiveMessage.getTextContent());
                // 将文本信息直接显示在聊天界面
                sendReceiveTextMessageBroadcast(messageEntity);
            }else{
                // 未知类型按文件消息处理
                messageEntity.setMessageType("file");
                // Unknown types are stored as files but, unlike in the group path, get no file
                // broadcast.
                messageEntity.setMessageContent(context.getString(R.string.messageFile));
                messageEntity.setMessageFileName(path + "/" + fileNameDecode(receiveMessage.getFilename()));
                // The decoded name keeps files of unknown type inside the sender's folder.
                messageEntity.setMessageFileStatue("dotDownload");
            }
            //存到数据库
            insertReceiveMessage(messageEntity);
            // 回执
            MessageModule.getInstance().getMessageBiz().reportMessageReceived(
                    receiveMessage.getSender(),receiveMessage.getMessageId());

        }

    }

    /**
     * 将Message存到数据库
     * @param messageEntity 消息实体类
     */
    private void insertReceiveMessage(MessageEntity messageEntity){
        // 判断数据库中有没有该条消息持久化记录，做查重处理
        if(!MessageModule.getInstance().getDataProvider().isMessageHasRecord(messageEntity.getMessageId())){
            // This second duplicate check, by stored record, protects against an entity being
            // inserted twice. An insert failure is only logged, and the new-message broadcast and
            // notification check still go ahead.
            try{
                MessageModule.getInstance().getDataProvider().insertMessageInfo(messageEntity);
            }catch(Exception e){
                LogUtil.e("insert message error ", e);
            }
            // 发送广播，通知界面收到新消息
            Intent intent = new Intent("mrcReceiveNewMessage");
            // Only the session id travels with this broadcast. Receivers have to load the message
            // itself from the store.
            intent.putExtra("sessionid", messageEntity.getMessageSessionId());
            ActionTipsManager.getInstance().sendBroadCast(intent);
            // A missed-message notification is sent only when the session list is not showing and
            // the detail screen is not showing this same session. Example: detail open on "s1", a
            // message for "s2", list hidden, so a notification is sent.
            if(!SessionRecordFragment.isOnshown() &&
                    !(SessionDetailActivity.isOnshown()&& messageEntity.getMessageSessionId()
                            .equals(SessionDetailActivity.getSessionId()))){
                MessageModule.getInstance().getMessageBiz().sendMissMessageNotification();
            }
        }
    }

    /**
     * 发送广播，通知界面消息状态
     * @param messageId 消息id
     * @param statue 状态
     */
    private void sendMessageStatue(String messageId, String statue){
        // One action serves both read and delivery receipts; the receiver tells them apart by the
        // "messageStatue" extra.
        Intent intent = new Intent("mscSendingMessageResult");
        intent.putExtra("messageId", messageId);
        intent.putExtra("messageStatue", statue);
        ActionTipsManager.getInstance().sendBroadCast(intent);
    }

    /**
     * 发送广播告知收到普通文本消息
     * @param messageEntity  MessageEntity message
     */
    private void sendReceiveTextMessageBroadcast(MessageEntity messageEntity){
        Intent intent = new Intent("mrcReceiveTextMessage");
        // The entity is handed over through IntentObjectPool under the key "message", rather than
        // being written into the intent's extras directly.
        IntentObjectPool.putObjectExtra(intent, "message", messageEntity);
        // All broadcasts in this class go through ActionTipsManager rather than being sent on the
        // context.
        ActionTipsManager.getInstance().sendBroadCast(intent);
    }

    /**
     * 发送广播收到一条文件类型消息
     * @param messageEntity messageEntity
     */
    private void sendReceiveFileMessageBroadcast(MessageEntity messageEntity){
        Intent intent=new Intent("mrcReceiveFileMessage");
        // Receivers of this action get the entity with its local file path and "dotDownload"
        // status.
        IntentObjectPool.putObjectExtra(intent, "message", messageEntity);
        ActionTipsManager.getInstance().sendBroadCast(intent);
    }

    /**
     * 发送收到一条系统消息广播
     * @param messageEntity  MessageEntity message
     */
    private void sendReceiveSystemMessageBroadcast(MessageEntity messageEntity){
        Intent intent = new Intent("mrcReceiveSystemMessage");
        // Join and leave system messages are both announced on this single action.
        IntentObjectPool.putObjectExtra(intent, "message", messageEntity);
        ActionTipsManager.getInstance().sendBroadCast(intent);
    }

    /***
     * 将服务器返回的URL编码文件名解码
     * @param urlFileName 文件名字
     * @return 解码过的文件名字
     */
    private String fileNameDecode(String urlFileName){
        // The raw name is kept as the result, so if decoding throws, the undecoded text is used.
        String fileName = urlFileName;
        try {
            // URLDecoder turns "%xx" sequences into UTF-8 characters and "+" into a space. A name
            // that cannot be decoded, such as one with a stray "%", keeps its raw form.
            fileName = URLDecoder.decode(urlFileName, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // 解码失败，以原字符串作为文件名
        }
        // Decoding comes before the directory is stripped, so an encoded slash is also removed.
        // Example: "x%2Fy%20z.jpg" decodes to "x/y z.jpg" and ends as "y z.jpg".
        return baseFileName(fileName);
    }

    /**
     * 去掉文件名中的目录部分，只保留文件名本身
     * @param fileName 文件名字
     * @return 不含目录的文件名字
     */
    private String baseFileName(String fileName){
        // A null name gives back null instead of throwing. String concatenation by callers then
        // turns it into the text "null" in the path.
        if(fileName == null){
            return null;
        }
        // File.getName keeps the text after the last separator: "dir/v.amr" becomes "v.amr", and
        // "v.amr" stays as it is.
        return new File(fileName).getName();
    }

    /**
     * 联系人信息: the looked-up contact, or one carrying only the freepp id when none is known.
     */
    private FreePpContactInfo contactInfo(String freeppId){
        // Lookup goes through the module's getMessageModuleNeed provider, one id at a time.
        FreePpContactInfo info = MessageModule.getInstance().getMessageModuleNeed()
                .getFreeppContactInfoByFreeppId(freeppId);
        // When the lookup finds nothing, a placeholder contact is built. Its id, account and
        // display name are all the freepp id, so callers can read a name and phone info without
        // checking for null.
        if(info == null){
            info = new FreePpContactInfo();
            info.setFreePpId(freeppId);
            info.setAccount(freeppId);
            info.setContactName(freeppId);
            // The phone number info is created and given the same id, so getPhoneNumberInfo on a
            // fallback contact returns an object, not null.
            info.setPhoneNumberInfo(new PhoneNumberInfo());
            info.getPhoneNumberInfo().setFreePpId(freeppId);
        }
        return info;
    }

    /**
     * Set once in the constructor and never reassigned.
     */
    private Context context;
}
