/*
 * Keeps a chat app's local data in one SQLite connection, across four tables: messages
 * (message_record), sessions (session_record), groups (session_group) and group members
 * (session_group_member). Each session row points at a contact or group through contact_type
 * ("one_type" or "group_type") plus contact_id, and at its latest message through message_id. The
 * usual write path is checkAndInsertOneMessage or checkAndInsertGroupMessage to find or create the
 * session id, then insertMessageInfo to store the message and repoint the session at it. Session
 * reads join sessions to messages on message_id and add unread counts, group data or contact data
 * from MessageModule. Two methods instead start persistence tasks and hand their outcome to a
 * ResultListener; only the methods marked synchronized exclude each other.
 */
package com.obvonix.wowchat.message.dataprovider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.base.data.entity.PhoneNumberInfo;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.message.MessageModule;
import com.obvonix.wowchat.message.data.entity.MessageEntity;
import com.obvonix.wowchat.message.data.entity.SessionEntity;
import com.obvonix.wowchat.message.data.entity.SessionGroupContactEntity;
import com.obvonix.wowchat.message.data.table.MessageColumns;
import com.obvonix.wowchat.message.data.table.SessionColumns;
import com.obvonix.wowchat.message.data.table.SessionGroupColumns;
import com.obvonix.wowchat.message.data.table.SessionGroupMemberColumns;
import com.obvonix.wowchat.message.dataprovider.persistence.MessageListPersistence;
import com.obvonix.wowchat.message.dataprovider.persistence.SessionListPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.rallera.android.common.service.TaskService;
import org.rallera.base.util.LogUtil;

public class MessageDataProvider{

    /**
     * The connection is supplied by the caller; this class never opens or closes it and runs every
     * statement on it directly.
     */
    private SQLiteDatabase database;

    public MessageDataProvider(SQLiteDatabase database){
        this.database=database;
        // Runs the four table create statements before the object is usable, so every later query
        // finds its tables; they run again each time a provider is built.
        onCreate();
    }

    /**
     * Statements run by callers on this connection do not take this provider's lock, so they are
     * not excluded by the synchronized methods.
     */
    public SQLiteDatabase getDatabase() {
        return database;
    }

    //初始化数据库
    private void onCreate(){
        database.execSQL(MessageColumns.SQL_TABLE_CREATE);
        database.execSQL(SessionGroupColumns.SQL_TABLE_CREATE);
        database.execSQL(SessionGroupMemberColumns.SQL_TABLE_CREATE);
        database.execSQL(SessionColumns.SQL_TABLE_CREATE);
    }


    //检测信息是否已经收到过
    public boolean checkMessageHasReceived(String messageId){
        // Any row with this message_id counts, in any session; the check matches
        // isMessageHasRecord's but is not synchronized.
        Cursor cs=database.rawQuery("select * from message_record where message_id=?;",new String[]{messageId});
        boolean hasReceived=false;
        if(cs!=null && cs.getCount()>0){
            hasReceived=true;
        }
        if(cs!=null) cs.close();
        return hasReceived;
    }

    //删除一个临时聊天组
    public void deleteTempGroup(String groupId){
        // The session delete matches contact_id alone, whatever its contact_type; the group's rows
        // in message_record are not touched.
        database.execSQL("delete from session_group where group_id=?;",new String[]{groupId});
        database.execSQL("delete from session_group_member where group_id=?;",new String[]{groupId});
        database.execSQL("delete from session_record where contact_id=?;",new String[]{groupId});
    }

    //删除群聊天session
    public void deleteSessionByGroupId(String groupId){
        // Only the session row goes; the group, its members and its messages stay.
        database.execSQL("delete from session_record where contact_id=?;",new String[]{groupId});
    }

    //插入群聊session
    public SessionEntity insertGroupSession(SessionEntity sessionEntity){
        ContentValues cv = new ContentValues();
        cv.put("contact_id",sessionEntity.getSessionContactId());
        // An empty or null last message id is stored as a single space, so the join in
        // getSessionRecordList finds a message for it only if one carries that exact id.
        cv.put("message_id", TextUtils.isEmpty(sessionEntity.getLastMessageId()) ? " " : sessionEntity.getLastMessageId());
        cv.put("contact_type",sessionEntity.getSessionType());
        // The insert result is not checked; on failure insert returns -1 and no row is added.
        database.insert("session_record", null, cv);
        // Reads the row back by contact id so the returned entity carries the session_id SQLite
        // generated; it is the first row for that contact id, or null if none.
        return getSessionInfoByGroupId(sessionEntity.getSessionContactId());
    }



    /**
     * Returns at once; the session list arrives later through the listener. A null listener is
     * allowed, and the result or error is then dropped.
     */
    public void getSessionListList(Context context,final ResultListener listener){
        SessionListPersistence getRecord=new SessionListPersistence(context);

        getRecord.setOnSuccessHandler(new TaskService.OnSuccessHandler() {
            @Override
            public void onSuccess(TaskService taskService, Object o) {
                if (listener != null) {
                    listener.onSuccess(o);
                }
            }
        });
        getRecord.setOnFaultHandler(new TaskService.OnFaultHandler() {
            @Override
            public void onFault(TaskService taskService, Exception e) {
                if (listener != null) {
                    listener.onFault(e);
                }
            }
        });

        // Both handlers are set before the task starts, so neither outcome can be missed.
        getRecord.asyncExecute();
    }

    public void getSessionMessageList(Context context,String sessionId,long timeLong,final ResultListener listener){
        MessageListPersistence getMessage=new MessageListPersistence(context);
        // Both values are set on the task before asyncExecute, since the task reads them when it
        // runs.
        getMessage.setTimeLong(timeLong);
        getMessage.setSessionId(sessionId);

        getMessage.setOnSuccessHandler(new TaskService.OnSuccessHandler() {
            @Override
            public void onSuccess(TaskService taskService, Object o) {
                if (listener != null) {
                    listener.onSuccess(o);
                }
            }
        });
        getMessage.setOnFaultHandler(new TaskService.OnFaultHandler() {
            @Override
            public void onFault(TaskService taskService, Exception e) {
                if (listener != null) {
                    listener.onFault(e);
                }
            }
        });

        getMessage.asyncExecute();

    }

    //获取消息和session
    public ArrayList<SessionEntity> getSessionRecordList(int start,int end){
        ArrayList<SessionEntity> sessionEntityList=new ArrayList<SessionEntity>();
        // In SQLite "limit start,end" means skip start rows and then return at most end rows, so
        // end is a count, not an end index. For example, start=20 and end=20 returns rows 21 to
        // 40. SQLite sorts NULL below every value, so with desc order, sessions whose last message
        // is not found sort after those that have one. The join is on message_id alone, so a
        // session whose last message id is shared with messages of other sessions (the fixed ids
        // of system messages) gets one row for each of them.
        String a="select a.*,b.record_id,b.send_time,b.message_type,b.content,b.file_path,b.file_status,b.read_status,b.message_status,b._id from session_record a left join  message_record b on a.message_id =b.message_id order by b.send_time desc,a.session_id desc limit "+start+","+end;
        LogUtil.d("message session sql = "+a);
        // start and end are ints, so building the limit by concatenation cannot break the SQL; a
        // negative end lifts the row limit in SQLite, e.g. start=0 and end=-1 returns every
        // session.
        Cursor cursor=database.rawQuery(a,null);
        if(cursor!=null && cursor.moveToFirst()){
            do{
                String contactId=cursor.getString(cursor.getColumnIndex("contact_id"));
                String type= cursor.getString(cursor.getColumnIndex("contact_type"));
                // Only the session's own session_id is selected, since b.session_id is not in the
                // column list, so this never comes from the message.
                String sessionId= cursor.getString(cursor.getColumnIndex("session_id"));
                LogUtil.d("message data session sessionid ="+sessionId);

                SessionEntity info=new SessionEntity();
                info.setSessionContactId(contactId);
                info.setSessionType(type);
                info.setSessionId(sessionId);

                // One extra count query runs for each row; a row with an empty or null session id
                // keeps a count of 0.
                int unreadMessageCount = 0;
                if(!TextUtils.isEmpty(sessionId)){
                    unreadMessageCount=unreadMessageCount(sessionId);
                }

                info.setUnreadMessageCount(unreadMessageCount);

                MessageEntity messageEntity=new MessageEntity();
                // When no message matched, all the b columns in this row are NULL and only
                // message_id, taken from the session row, is set.
                messageEntity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                messageEntity.setMessageContent(cursor.getString(cursor.getColumnIndex("content")));
                messageEntity.setMessageType(cursor.getString(cursor.getColumnIndex("message_type")));
                messageEntity.setMessageCreatorId(cursor.getString(cursor.getColumnIndex("record_id")));
                // message_id comes from session_record (a.*), not from message_record, so it is
                // the session's pointer even when no message row matched it.
                messageEntity.setMessageId(cursor.getString(cursor.getColumnIndex("message_id")));
                messageEntity.setMessageFileStatue(cursor.getString(cursor.getColumnIndex("file_status")));
                messageEntity.setMessageFileName(cursor.getString(cursor.getColumnIndex("file_path")));
                messageEntity.setMessageSessionId(cursor.getString(cursor.getColumnIndex("session_id")));
                messageEntity.setMessageStatue(cursor.getString(cursor.getColumnIndex("message_status")));
                messageEntity.setMessageSendTime(cursor.getLong(cursor.getColumnIndex("send_time")));
                info.setLastMessageEntity(messageEntity);
                // A group session gets its name and members, a one-to-one session gets its contact
                // from MessageModule, and any other contact_type leaves both unset.
                if("group_type".equals(type)){
                    SessionGroupContactEntity groupContact = getGroupInfo(info.getSessionContactId());
                    info.setGroupContactInfo(groupContact);
                }else if("one_type".equals(type)){
                    FreePpContactInfo freePpContactInfo=MessageModule.getInstance().getMessageModuleNeed().getFreeppContactInfoByFreeppId(contactId);
                    info.setFreePpContactInfo(freePpContactInfo);
                }

                sessionEntityList.add(info);
                LogUtil.d("message data session info ="+info.getSessionId());

            }while (cursor.moveToNext());
        }
        if(cursor!=null) cursor.close();
        return sessionEntityList;
    }

    //刷新session
    public SessionEntity refreshSession(String sessionid){

        // The join is on message_id alone, so every message with the session's last message id,
        // in whatever session, gives a row. Every matching row overwrites the same entity, so the
        // last row wins. If no row matches, an empty SessionEntity is returned, not null.
        String a="select * from (select a.*,b.record_id,b.send_time,b.message_type,b.content,b.file_path,b.file_status,b.read_status,b.message_status,b._id from session_record a left join  message_record b on a.message_id =b.message_id) c where c.session_id=? ";
        LogUtil.d("message session sql = "+a);

        SessionEntity info=new SessionEntity();

        Cursor cursor=database.rawQuery(a,new String[]{sessionid});
        if(cursor!=null && cursor.moveToFirst()){
            do{
                String contactId=cursor.getString(cursor.getColumnIndex("contact_id"));
                String type= cursor.getString(cursor.getColumnIndex("contact_type"));
                String sessionId= cursor.getString(cursor.getColumnIndex("session_id"));
                LogUtil.d("message data session sessionid ="+sessionId);

                info.setSessionContactId(contactId);
                info.setSessionType(type);
                info.setSessionId(sessionId);

                int unreadMessageCount = 0;
                if(!TextUtils.isEmpty(sessionId)){
                    // The count is queried again for each matching row, though every row has the
                    // same session id.
                    unreadMessageCount=unreadMessageCount(sessionId);
                }

                info.setUnreadMessageCount(unreadMessageCount);

                MessageEntity messageEntity=new MessageEntity();
                messageEntity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                messageEntity.setMessageContent(cursor.getString(cursor.getColumnIndex("content")));
                messageEntity.setMessageType(cursor.getString(cursor.getColumnIndex("message_type")));
                messageEntity.setMessageCreatorId(cursor.getString(cursor.getColumnIndex("record_id")));
                messageEntity.setMessageId(cursor.getString(cursor.getColumnIndex("message_id")));
                messageEntity.setMessageFileStatue(cursor.getString(cursor.getColumnIndex("file_status")));
                messageEntity.setMessageFileName(cursor.getString(cursor.getColumnIndex("file_path")));
                messageEntity.setMessageSessionId(cursor.getString(cursor.getColumnIndex("session_id")));
                messageEntity.setMessageStatue(cursor.getString(cursor.getColumnIndex("message_status")));
                messageEntity.setMessageSendTime(cursor.getLong(cursor.getColumnIndex("send_time")));
                info.setLastMessageEntity(messageEntity);
                if("group_type".equals(type)){
                    SessionGroupContactEntity groupContact = getGroupInfo(info.getSessionContactId());
                    info.setGroupContactInfo(groupContact);
                }else if("one_type".equals(type)){
                    FreePpContactInfo freePpContactInfo=MessageModule.getInstance().getMessageModuleNeed().getFreeppContactInfoByFreeppId(contactId);
                    info.setFreePpContactInfo(freePpContactInfo);
                }
                LogUtil.d("message data session info ="+info.getSessionId());

            }while (cursor.moveToNext());
        }
        if(cursor!=null) cursor.close();
        return info;
    }

    //获取未读消息总数 在session view显示
    private int unreadMessageCount(String sessionId){
        // Only rows whose read_status is exactly 'unshown' count; updateMessageReadStatueToShow
        // turns them into 'show', after which they no longer count.
        Cursor unReadCursor=database.rawQuery("select read_status from message_record where session_id =? and read_status ='unshown';",new String[]{sessionId});
        unReadCursor.moveToFirst();
        // getCount is the number of matching rows, e.g. three unshown messages in the session give
        // 3.
        int unread=unReadCursor.getCount();
        unReadCursor.close();
        return unread;
    }

    //通过群id找出群信息
    private SessionGroupContactEntity getGroupInfo(String groupId){
        LogUtil.d("session record groupMemberSize" + groupId);

        // The group name comes from the first session_group row for this id, and stays "" when
        // there is none.
        Cursor groupCursor = database.rawQuery("select * from session_group where session_group.group_id = ? ;", new String[]{groupId});
        String temp="";
        if (groupCursor != null && groupCursor.moveToFirst()) {
            temp = groupCursor.getString(groupCursor.getColumnIndex("group_name"));
        }
        if (groupCursor != null) groupCursor.close();

        Cursor cursor = database.rawQuery("select * from session_group_member where group_id =?;", new String[]{groupId});
        SessionGroupContactEntity sessionGroupContactEntity = new SessionGroupContactEntity();
        sessionGroupContactEntity.setGroupId(groupId);
        sessionGroupContactEntity.setGroupName(temp);
        // The current user's info is read once and the same object is added each time a member row
        // carries the user's own id.
        FreePpContactInfo contactInfo = AppCommonUtil.UserInformation.getCurrentUserFreeInfo();
        ArrayList<FreePpContactInfo> contactInfoList = new ArrayList<FreePpContactInfo>();
        if (cursor != null && cursor.moveToFirst()) {
            // The walk starts at the last row and steps back with moveToPrevious, so members are
            // listed in reverse query order, e.g. rows A, B, C give C, B, A.
            cursor.moveToLast();
            do{
                final String freePpId = cursor.getString(cursor.getColumnIndex("free_pp_id"));
                if(freePpId.equals(AppCommonUtil.UserInformation.getUserInfo().getFreeppId())){
                    contactInfoList.add(contactInfo);
                }else {
                    LogUtil.d("message data freepp id = "+freePpId);
                    FreePpContactInfo freePpContactInfo = MessageModule.getInstance().getMessageModuleNeed().
                            getFreeppContactInfoByFreeppId(freePpId);
                    // Members whose contact lookup returns null are left out, so the list can be
                    // shorter than the member rows.
                    if (freePpContactInfo != null) {
                        contactInfoList.add(freePpContactInfo);
                    }
                }

            }while (cursor.moveToPrevious());

        }
        if (cursor != null) cursor.close();

        sessionGroupContactEntity.setGroupId(groupId);
        sessionGroupContactEntity.setGroupMembers(contactInfoList);
        return sessionGroupContactEntity;
    }

    //插入消息数据
    public synchronized void insertMessageInfo(MessageEntity messageEntity) throws Exception{
        // Synchronized with the other writers so a session pointer and its message are written
        // without another synchronized call in between.
        LogUtil.d("session detail provider contactId = " + messageEntity.getMessageCreatorId());

        ContentValues contentValue = new ContentValues();
        contentValue.put("message_id", messageEntity.getMessageId());
        contentValue.put("record_id", messageEntity.getMessageCreatorId());
        contentValue.put("session_id", messageEntity.getMessageSessionId());
        contentValue.put("send_time", messageEntity.getMessageSendTime());
        contentValue.put("message_type", messageEntity.getMessageType());
        contentValue.put("content", messageEntity.getMessageContent());
        contentValue.put("file_path", messageEntity.getMessageFileName());
        contentValue.put("file_status", messageEntity.getMessageFileStatue());
        contentValue.put("read_status", messageEntity.getMessageReadStatue());
        contentValue.put("message_status", messageEntity.getMessageStatue());
        ContentValues cv = new ContentValues();
        cv.put("message_id", messageEntity.getMessageId());
        // The session is repointed only when both its type and id match the message's; with a
        // wrong or null session type no session changes.
        database.update("session_record", cv, "contact_type=? and session_id=?", new String[]{messageEntity.getMessageSessionType(), messageEntity.getMessageSessionId()});
        // The two writes share no transaction: if this insert throws an SQLException, the session
        // update above has already been applied.
        database.insertOrThrow("message_record", null, contentValue);
    }

    //删除草稿消息
    public void deleteDraftMessage(String sessionId){
        // Drafts are ordinary message rows with message_type "draft"; every draft of the session
        // is removed.
        database.delete("message_record", "session_id=? and message_type=?", new String[]{sessionId, "draft"});
    }

    //获取session草稿消息
    public String getDraftMessageBySessionId(String sessionId){
        // Returns "" when the session id is empty or no draft exists; with several drafts, the
        // first row's content is returned.
        String draft="";
        if(!TextUtils.isEmpty(sessionId)){
            Cursor cs=database.rawQuery("select content from message_record where session_id=? and message_type=?", new String[]{sessionId, "draft"});
            if(cs.moveToFirst()){
                draft=cs.getString(cs.getColumnIndex("content"));
            }
            cs.close();

        }
        return draft;
    }

    //获取聊天组所有成员
    public List<FreePpContactInfo> getSessionGroupMemberList(String groupId){

        Cursor cs=database.rawQuery("select free_pp_id from session_group_member where group_id=?", new String[]{groupId});
        // The set drops repeated member ids (addNewMemberToGroup can store the same member twice)
        // and does not keep row order.
        HashSet<String> freeppSet=new HashSet<String>();
        if(cs.moveToFirst()){
            do{
                String freeppid=cs.getString(cs.getColumnIndex("free_pp_id"));
                freeppSet.add(freeppid);
            }while(cs.moveToNext());
        }
        cs.close();
        String[] freeppIds=new String[freeppSet.size()];
        freeppSet.toArray(freeppIds);
        // The contact lookup gives null for no ids; a group without members has an empty list.
        if(freeppIds.length == 0) return new ArrayList<FreePpContactInfo>();
        // The returned list comes straight from the contact lookup, so its order and contents are
        // decided there.
        return MessageModule.getInstance().getMessageModuleNeed().getFreeppContactInfoByFreeppIds(freeppIds);
    }

    //检测是否有该条信息的数据
    public synchronized boolean isMessageHasRecord(String messageId){
        // Any row with this id counts, in any session.
        Cursor cursor = database.rawQuery("select message_id from message_record where message_id=?;", new String[]{messageId});
        boolean isRecord = false;
        if (cursor.moveToFirst()) {
            isRecord = true;
        }
        cursor.close();
        return isRecord;
    }

    //检测是否经存在 该成员进入的数据
    public synchronized boolean isJoinMessageHasRecord(String sessionId,String creatorId){
        // Matches rows whose message_id is the fixed value "1" for this session and creator;
        // isLeaveMessageHasRecord does the same with "0".
        Cursor cursor = database.rawQuery("select * from message_record where message_id=? and session_id=? and record_id=? ;", new String[]{"1",sessionId,creatorId});
        boolean isRecord = false;
        if (cursor.moveToFirst()) {
            isRecord = true;
        }
        cursor.close();
        return isRecord;
    }

    //检测是否经存在 该成员离开的数据
    public synchronized boolean isLeaveMessageHasRecord(String sessionId,String creatorId){
        Cursor cursor = database.rawQuery("select * from message_record where message_id=? and session_id=? and record_id=? ;", new String[]{"0",sessionId,creatorId});
        boolean isRecord = false;
        if (cursor.moveToFirst()) {
            isRecord = true;
        }
        cursor.close();
        return isRecord;
    }

    //通过联系人id获取session
    public SessionEntity getSessionInfoByFreePpId(String freePpId){
        SessionEntity sessionEntity = null;
        // Matches contact_id alone, so a group session with the same id would match too; only id,
        // type and contact are filled, and null is returned when no row exists.
        Cursor cursor = database.rawQuery("select * from session_record where contact_id=?;", new String[]{freePpId});
        if(cursor.moveToFirst()){
            sessionEntity = new SessionEntity();
            sessionEntity.setSessionId(cursor.getString(cursor.getColumnIndex("session_id")));
            sessionEntity.setSessionType(cursor.getString(cursor.getColumnIndex("contact_type")));
            sessionEntity.setSessionContactId(cursor.getString(cursor.getColumnIndex("contact_id")));
        }
        cursor.close();
        return sessionEntity;
    }

    public synchronized SessionEntity getSessionInfoByGroupId(String freePpId){
        SessionEntity sessionEntity = null;
        // Runs the same query as getSessionInfoByFreePpId, but synchronized.
        Cursor cursor = database.rawQuery("select * from session_record where contact_id=?;", new String[]{freePpId});
        if(cursor.moveToFirst()){
            sessionEntity = new SessionEntity();
            sessionEntity.setSessionId(cursor.getString(cursor.getColumnIndex("session_id")));
            sessionEntity.setSessionType(cursor.getString(cursor.getColumnIndex("contact_type")));
            sessionEntity.setSessionContactId(cursor.getString(cursor.getColumnIndex("contact_id")));
        }
        cursor.close();
        return sessionEntity;
    }

    //将session中未读的消息设置为已显示状态
    public void updateMessageReadStatueToShow(String sessionId){
        // Every row not already "read" becomes "show", e.g. "unshown" becomes "show" and stays out
        // of unread counts; rows with NULL read_status are not updated, because NULL != 'read' is
        // not true in SQL.
        database.execSQL("update message_record set read_status = ? where session_id=? and read_status!= ?;", new String[]{"show", sessionId, "read"});

    }

    //设置 消息是否到达
    public void updateMessageStatue(String messageId,String messageStatue){
        // Matches message_id in every session, so a fixed id shared by many rows, such as "1" or
        // "0", updates all of them.
        database.execSQL("update message_record set message_status = ? where message_id=?;",new String[]{messageStatue,messageId});
    }

    //设置已读状态
    public void updateMessageReadStatue(String messageId,String messageStatue){
        // Like updateMessageStatue, this changes every row with the id, in any session.
        database.execSQL("update message_record set read_status = ? where message_id=?;",new String[]{messageStatue,messageId});
    }

    //设置附件状态
    public void updateMessageAttachmentStatue(String messageId,String attachmentStatue){
        database.execSQL("update message_record set file_status = ? where message_id=?;",new String[]{attachmentStatue,messageId});
    }

    public void deletePersonFromGroup(String groupId){
        // Removes every member row and the group row for this id; the session and its messages
        // stay.
        database.delete("session_group_member", "group_id = ?;",new String[]{groupId});
        database.delete("session_group", "group_id = ?;",new String[]{groupId});
    }

    //删除session
    public void deleteSessionBySessionId(String sessionId){
        // Messages of the session stay in message_record; deleteSessionItem removes those too.
        database.delete("session_record", "session_id = ?;",new String[]{sessionId});
    }

    //删除消息
    public void deleteMessageByMessageId(String messageId){
        // Deletes every row with this id, whatever its session.
        database.delete("message_record", "message_id = ?;",new String[]{messageId});
    }

    //删除session item
    public void deleteSessionItem(String sessionId){
        LogUtil.d("message data sessionid = " + sessionId);
        // The contact is read before any delete, since after the session row is gone the group id
        // could no longer be found.
        Cursor cursor = database.rawQuery("select contact_id,contact_type from session_record where session_id=?;", new String[]{sessionId});
        boolean clearGroupInfo = false;
        String contactId = null;
        if (cursor != null && cursor.moveToFirst()) {
            contactId = cursor.getString(cursor.getColumnIndex("contact_id"));
            String contactType = cursor.getString(cursor.getColumnIndex("contact_type"));
            clearGroupInfo = contactType.equals("group_type");
        }
        if (cursor != null) cursor.close();

        // Group and member rows go only for group sessions that were found; a one-to-one session
        // leaves them alone.
        if (clearGroupInfo && contactId != null) {
            database.delete("session_group", "group_id=?;", new String[]{contactId});
            database.delete("session_group_member", "group_id=?;", new String[]{contactId});
        }
        database.delete("session_record", "session_id=?;", new String[]{sessionId});
        // The session's messages go after the session row, so nothing of the session stays.
        database.delete("message_record", "session_id=?;", new String[]{sessionId});
    }

    public void deleteSession(){
        // Clears all sessions and groups; member rows and messages are not deleted.
        database.delete("session_record",null,null);
        database.delete("session_group",null,null);
    }

    //插入群组及其成员
    public void insertSessionGroup(SessionGroupContactEntity groupInfo){

        ContentValues contentValues = new ContentValues();
        contentValues.put("group_id", groupInfo.getGroupId());
        contentValues.put("group_name", groupInfo.getGroupName());
        // The group row is inserted without checking for an existing one with the same id.
        database.insert("session_group", null, contentValues);
        List<FreePpContactInfo> contactInfoList = groupInfo.getGroupMembers();

        //插入群组成员
        for(FreePpContactInfo info : contactInfoList){
            ContentValues contentValue = new ContentValues();
            contentValue.put("group_id", groupInfo.getGroupId());
            // The member id is taken from the contact's PhoneNumberInfo, which
            // insertGroupMemberList fills for that reason.
            contentValue.put("free_pp_id", info.getPhoneNumberInfo().getFreePpId());
            // Deleting the pair before inserting keeps one row per group and member, so adding a
            // member again does not duplicate it.
            database.delete("session_group_member", "group_id=? and free_pp_id=?;", new String[]{groupInfo.getGroupId(), info.getPhoneNumberInfo().getFreePpId()});
            database.insert("session_group_member", null, contentValue);
        }

    }

    public void removePersonFromGroup(String groupId,String... removeId){
        // Each id is removed on its own; with no ids nothing happens.
        for(String contentId : removeId){
            database.execSQL("delete from session_group_member where group_id=? and free_pp_id=?;",new String[]{groupId,contentId});
        }
    }

    //插入群组信息
    public synchronized String checkAndInsertGroupMessage(String groupId,String messageId,SessionGroupContactEntity groupMember){
        // Synchronized so two callers cannot both find no session and both create one for the same
        // group.
        Cursor cs = database.rawQuery("select session_id from session_record where contact_type=? and contact_id=?;", new String[]{"group_type",groupId});
        String sessionId = "";
        if (cs.getCount() > 0 && cs.moveToFirst()) {
            sessionId = cs.getString(cs.getColumnIndex("session_id"));
            cs.close();
        }else{
            cs.close();
            ContentValues cv = new ContentValues();
            cv.put("contact_id", groupId);
            cv.put("message_id", messageId);
            cv.put("contact_type", "group_type");
            // insert returns the new row id, or -1 on failure, and that id becomes the session id
            // as a string, e.g. 17 gives "17".
            sessionId = database.insert("session_record", null, cv)+"";
            // Group and member rows are written only when the session is new; an existing session
            // leaves its group rows as they are.
            insertSessionGroup(groupMember);
        }
        return sessionId;
    }


    public synchronized String checkAndInsertOneMessage(String senderId,String messageId){
        // Same find-or-create as the group version, but keyed by the sender with type "one_type"
        // and with no group rows.
        Cursor cs = database.rawQuery("select session_id from session_record where contact_type=? and contact_id=?", new String[]{"one_type", senderId});
        String sessionId = "";
        if (cs.getCount() > 0 && cs.moveToFirst()) {
            sessionId = cs.getString(cs.getColumnIndex("session_id"));
            cs.close();
        }else{
            cs.close();
            ContentValues cv = new ContentValues();
            cv.put("contact_id", senderId);
            cv.put("message_id", messageId);
            cv.put("contact_type", "one_type");
            sessionId = database.insert("session_record", null, cv)+"";
        }
        return sessionId;
    }

    //检测聊天组列表
    public synchronized void checkGroupMemberList(HashSet<String> groupIdSet, HashMap<String,String> groupNameSet, HashMap<String, Set<String>> groupMemberSet){
        HashSet<String> localGroupIdSet = new HashSet<String>();
        HashSet<String> localNeedRemoveGroupIdSet = new HashSet<String>();
        StringBuilder sb = new StringBuilder();
        // Builds one placeholder per id, e.g. three ids give "?,?,?" once the leading comma is
        // cut; an empty set makes deleteCharAt(0) throw StringIndexOutOfBoundsException, so at
        // least one id must be passed.
        for(String s : groupIdSet){
            sb.append(",").append("?");
        }
        sb.deleteCharAt(0);
        String[] queryGroupIds = new String[groupIdSet.size()];
        groupIdSet.toArray(queryGroupIds);
        LogUtil.d("raw query result is " + sb.toString());
        Cursor cursor = database.rawQuery("select group_id from session_group where group_id in ("+sb.toString()+");",queryGroupIds);

        // Each returned id moves from groupIdSet to localGroupIdSet; the remove-set branch is the
        // only other path.
        if (cursor!=null && cursor.moveToFirst()) {
            String groupId;
            do{
                groupId = cursor.getString(cursor.getColumnIndex("group_id"));
                if(groupIdSet.contains(groupId)){
                    groupIdSet.remove(groupId);
                    localGroupIdSet.add(groupId);
                }else if(!localGroupIdSet.contains(groupId)){
                    localNeedRemoveGroupIdSet.add(groupId);
                }

            }while (cursor.moveToNext());
            cursor.close();
            // The where clauses have no ?, so these deletes would throw for any id. They are never
            // reached: the query returns only ids of groupIdSet, and a repeated row finds its id in
            // localGroupIdSet.
            if(localNeedRemoveGroupIdSet.size()>0){
                String[] groupIds = new String[localNeedRemoveGroupIdSet.size()];
                localNeedRemoveGroupIdSet.toArray(groupIds);
                database.delete("session_group_member", "group_id", groupIds);
                database.delete("session_group", "group_id", groupIds);
                database.delete("session_record", "contact_id", groupIds);
            }
            if(groupIdSet.size()>0){
                // Ids still in groupIdSet have no local group row and get group, members and a
                // session.
                insertGroupMemberList(groupIdSet, groupNameSet, groupMemberSet);
            }

            // Groups already stored get their member list compared and replaced.
            if(localGroupIdSet.size()>0){
                Iterator<String> iterator = localGroupIdSet.iterator();
                while (iterator.hasNext()){
                    groupId = iterator.next();
                    compareGroupMembers(groupId, groupNameSet.get(groupId), groupMemberSet.get(groupId));
                }
            }
        }else {
            if (cursor != null) cursor.close();
            // No id was found locally, so every given group is created.
            insertGroupMemberList(groupIdSet, groupNameSet, groupMemberSet);
        }
    }

    //已有群session时用新成员替换本地群成员，否则新建群
    private void compareGroupMembers(String groupId,String groupName,Set<String> innerMember){
        // When the group already has a session its members are replaced wholesale by innerMember;
        // the group name is not updated.
        Cursor cs = database.rawQuery("select session_id from session_record where contact_type=? and contact_id=?;", new String[]{"group_type", groupId});

        if (cs.getCount() > 0 && cs.moveToFirst()) {
            cs.close();
            database.execSQL("delete from session_group_member where group_id=?;",new String[]{groupId});
            for(String id : innerMember){
                ContentValues contentValue=new ContentValues();
                contentValue.put("group_id",groupId);
                contentValue.put("free_pp_id",id);
                database.insert("session_group_member",null,contentValue);
            }

        }else{
            cs.close();
            // Without a session the group is created through the same path as a new group.
            insertGroupMemberList(groupId,groupName,innerMember);
        }
    }

    //插入某个group
    private void insertGroupMemberList(String groupId,String groupName,Set<String> groupMemberSet){
        // Each member id is set on both the contact and its PhoneNumberInfo, since
        // insertSessionGroup reads the id from PhoneNumberInfo.
        SessionGroupContactEntity groupContactInfo=new SessionGroupContactEntity();
        groupContactInfo.setGroupId(groupId);
        groupContactInfo.setGroupName(groupName);
        for(String freeppId : groupMemberSet){
            FreePpContactInfo freePpContactInfo=new FreePpContactInfo();
            freePpContactInfo.setFreePpId(freeppId);
            PhoneNumberInfo phoneNumberInfo=new PhoneNumberInfo();
            phoneNumberInfo.setFreePpId(freeppId);
            freePpContactInfo.setPhoneNumberInfo(phoneNumberInfo);
            groupContactInfo.addGroupMember(freePpContactInfo);
        }
        // Uses the fixed message id "2", as createNewGroupSession does by default; if the group's
        // session already exists nothing is written.
        checkAndInsertGroupMessage(groupId,"2", groupContactInfo);

    }

    //插入多个群聊信息
    private void insertGroupMemberList(HashSet<String> groupIdSet, HashMap<String, String> groupNameSet, HashMap<String, Set<String>> groupMemberSet){
        for(String groupId : groupIdSet){
            // A group id missing from either map passes null for that value.
            insertGroupMemberList(groupId, groupNameSet.get(groupId), groupMemberSet.get(groupId));
        }
    }

    //更新group的id
    public synchronized void updateSessionGroup(String groupId,String tempGroupId){
        // Renames the id in all three tables; messages are keyed by session_id, so they stay with
        // the session.
        database.execSQL("update session_group set group_id=? where group_id=?;",new String[]{groupId,tempGroupId});
        database.execSQL("update session_group_member set group_id=? where group_id=?;",new String[]{groupId,tempGroupId});
        database.execSQL("update session_record set contact_id=? where contact_id=?;",new String[]{groupId,tempGroupId});
    }

    //创建新的聊天组
    public synchronized String createNewGroupSession(SessionGroupContactEntity groupInfo){
        // Uses the fixed message id "2" for the new session's pointer.
        return createNewGroupSession(groupInfo, "2");
    }

    //创建新的聊天组
    public synchronized String createNewGroupSession(SessionGroupContactEntity groupInfo, String messageId){
        return checkAndInsertGroupMessage(groupInfo.getGroupId(), messageId, groupInfo);
    }

    //添加新成员到聊天组
    public synchronized void addNewMemberToGroup(String groupId,String... freeppIds){
        for(String ids : freeppIds){
            ContentValues contentValue = new ContentValues();
            contentValue.put("group_id", groupId);
            contentValue.put("free_pp_id", ids);
            // Plain inserts with no delete first, so a member already present gets a second row;
            // getGroupInfo would then list it twice.
            database.insert("session_group_member", null, contentValue);
        }
    }

    //获取未读消息数量
    public int getUnreadMessageCount(){
        // The join counts unshown messages only in sessions that still exist, so messages whose
        // session was deleted are not counted.
        Cursor unReadCursor=database.rawQuery("select * from message_record , session_record where message_record.read_status ='unshown' and message_record.session_id = session_record.session_id;",null);
        int count = 0;
        if (unReadCursor != null) {
            count = unReadCursor.getCount();
            unReadCursor.close();
        }
        return count;
    }

    //检测消息类型
    public MessageEntity checkMessageType(String messageId){
        MessageEntity messageEntity = null;
        // Returns the first row's id, session and type only, or null when the id is unknown.
        Cursor cursor = database.rawQuery("select * from message_record where message_id=?;", new String[]{messageId});
        if (cursor.moveToFirst()) {
            messageEntity = new MessageEntity();
            messageEntity.setMessageId(cursor.getString(cursor.getColumnIndex("message_id")));
            messageEntity.setMessageSessionId(cursor.getString(cursor.getColumnIndex("session_id")));
            messageEntity.setMessageType(cursor.getString(cursor.getColumnIndex("message_type")));
        }
        cursor.close();
        return messageEntity;
    }

    //检测session类型
    public SessionEntity checkSessionType(String sessionId){
        SessionEntity sessionEntity = null;
        // Fills only id and type; null when the session does not exist.
        Cursor cursor = database.rawQuery("select * from session_record where session_id=?;", new String[]{sessionId});
        if (cursor.moveToFirst()) {
            sessionEntity = new SessionEntity();
            sessionEntity.setSessionId(cursor.getString(cursor.getColumnIndex("session_id")));
            sessionEntity.setSessionType(cursor.getString(cursor.getColumnIndex("contact_type")));
        }
        cursor.close();
        return sessionEntity;
    }



    //获取聊天组消息
    public ArrayList<MessageEntity> getGroupMessageList(String sessionId,Long timeLong) throws Exception{
        if(TextUtils.isEmpty(sessionId)){
            throw new Exception("session id is null");
        }
        LogUtil.d("start search message ");
        ArrayList<MessageEntity> messageEntityList=new ArrayList<MessageEntity>();
        Cursor cursor=null;
        if(timeLong==0){
            cursor=database.rawQuery("select * from message_record where session_id =?  order by send_time desc limit 0,10;",new String[]{sessionId});
        }else{
            // The strict "<" skips messages sent at exactly the boundary time, e.g. with
            // timeLong=500 a second message at 500 is not returned.
            cursor=database.rawQuery("select * from message_record where session_id =?  and send_time < "+timeLong+" order by send_time desc limit 10;",new String[]{sessionId});
        }

        if(cursor!=null && cursor.moveToFirst()) {
            do {
                MessageEntity messageEntity = new MessageEntity();
                String senderId=cursor.getString(cursor.getColumnIndex("record_id"));
                String messageType= cursor.getString(cursor.getColumnIndex("message_type"));

                messageEntity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                messageEntity.setMessageContent(cursor.getString(cursor.getColumnIndex("content")));
                messageEntity.setMessageType(cursor.getString(cursor.getColumnIndex("message_type")));
                messageEntity.setMessageCreatorId(senderId);
                messageEntity.setMessageId(cursor.getString(cursor.getColumnIndex("message_id")));
                messageEntity.setMessageFileStatue(cursor.getString(cursor.getColumnIndex("file_status")));
                messageEntity.setMessageFileName(cursor.getString(cursor.getColumnIndex("file_path")));
                messageEntity.setMessageSessionId(cursor.getString(cursor.getColumnIndex("session_id")));
                messageEntity.setMessageStatue(cursor.getString(cursor.getColumnIndex("message_status")));
                messageEntity.setMessageReadStatue(cursor.getString(cursor.getColumnIndex("read_status")));
                messageEntity.setMessageSendTime(cursor.getLong(cursor.getColumnIndex("send_time")));

                // Contact and avatar are looked up only for other senders' non-system messages.
                if(!messageEntity.getMessageCreatorId().equals(AppCommonUtil.UserInformation.getUserInfo().getFreeppId()) && !"system".equals(messageType)){
                    messageEntity.setCreatorInfo(MessageModule.getInstance().getMessageModuleNeed().getFreeppContactInfoByFreeppId(senderId));
                    if(messageEntity.getCreatorInfo() != null) messageEntity.setAvatarPath(messageEntity.getCreatorInfo().getContactAvatarPath());
                }
                // Inserting at the front turns the newest-first rows into oldest-first order, e.g.
                // rows sent at 30, 20, 10 give [10, 20, 30].
                messageEntityList.add(0,messageEntity);
            } while (cursor.moveToNext()&&messageEntityList.size()<=10);
            cursor.close();
        }
        LogUtil.d("end search message ");
        return messageEntityList;
    }

    /**
     * Receives the outcome of getSessionListList and getSessionMessageList; exactly one of the two
     * is called for each task that reports a result.
     */
    public interface ResultListener{
        void onSuccess(Object o);
        void onFault(Exception e);
    }


}
