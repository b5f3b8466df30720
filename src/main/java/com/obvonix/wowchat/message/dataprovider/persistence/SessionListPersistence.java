package com.obvonix.wowchat.message.dataprovider.persistence;

import android.content.Context;
import android.database.Cursor;

import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.message.MessageModule;
import com.obvonix.wowchat.message.data.entity.MessageEntity;
import com.obvonix.wowchat.message.data.entity.SessionEntity;
import com.obvonix.wowchat.message.data.entity.SessionGroupContactEntity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * builds the session list: first sessions whose message_id matches a message of their own,
 * newest message first, then the remaining sessions in table order
 */
public class SessionListPersistence extends MessageDbPersistence {

    public SessionListPersistence(Context context) {
        super(context);
    }

    @Override
    protected Object onExecute() throws Exception {
        HashMap<String, SessionEntity> sessionEntityHashMap = new HashMap<String, SessionEntity>();
        ArrayList<SessionEntity> sessionEntityList = new ArrayList<SessionEntity>();
        Cursor cursor = null;
        // inner join on message_id alone, so a session also meets other sessions' messages of its
        // message_id (the fixed ids of system messages). getColumnIndex("session_id") reads the
        // message's session id, column 0 the session's: rows of another session's message are
        // skipped. A session whose message_id matches no message of its own is absent here and is
        // added by the second query; one that matches several is added once, with its newest
        String sql = "select * from session_record , message_record where session_record.message_id "
                + "= message_record.message_id order by message_record.send_time desc ;";
        cursor = sqlDB.rawQuery(sql, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                String contactId = cursor.getString(cursor.getColumnIndex(
                        "contact_id"));
                String type = cursor.getString(
                        cursor.getColumnIndex("contact_type"));
                String sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
                if (!cursor.getString(0).equals(sessionId) || sessionEntityHashMap.containsKey(sessionId)) continue;
                SessionEntity sessionEntity = new SessionEntity();
                sessionEntity.setSessionContactId(contactId);
                sessionEntity.setSessionType(type);
                sessionEntity.setSessionId(sessionId);
                // one extra query per session row
                int unreadMessageCount = unreadMessageCount(sessionId);
                sessionEntity.setUnreadMessageCount(unreadMessageCount);

                MessageEntity messageEntity = new MessageEntity();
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

                sessionEntity.setLastMessageEntity(messageEntity);

                // only "group_type" and "one_type" get contact data; any other type leaves both
                // unset
                if ("group_type".equals(type)) {
                    SessionGroupContactEntity sessionGroupContactEntity = getGroupInfo(sessionEntity
                            .getSessionContactId());
                    sessionEntity.setGroupContactInfo(sessionGroupContactEntity);
                } else if ("one_type".equals(type)) {
                    FreePpContactInfo freePpContactInfo = MessageModule.getInstance()
                            .getMessageModuleNeed()
                            .getFreeppContactInfoByFreeppId(contactId);
                    sessionEntity.setFreePpContactInfo(freePpContactInfo);
                }
                // the map records which sessions already came from the join so the second pass
                // skips them
                sessionEntityHashMap.put(sessionId, sessionEntity);
                sessionEntityList.add(sessionEntity);
                
            } while (cursor.moveToNext());
            cursor.close();
        }

        // sessions without a matching last message are appended after the sorted ones
        Cursor cs = sqlDB.rawQuery("select * from session_record;", null);
        // sessions added in this pass have no last message and no unread count set
        if (cs.moveToFirst()) {
            do {
                String sessionId = cs.getString(cs.getColumnIndex("session_id"));
                if (!sessionEntityHashMap.containsKey(sessionId)) {
                    String contactId = cs.getString(cs.getColumnIndex("contact_id"));
                    String type = cs.getString(cs.getColumnIndex("contact_type"));
                    SessionEntity sessionEntity = new SessionEntity();
                    sessionEntity.setSessionContactId(contactId);
                    sessionEntity.setSessionType(type);
                    sessionEntity.setSessionId(sessionId);
                    
                    if ("group_type".equals(type)) {
                        SessionGroupContactEntity sessionGroupContactEntity = getGroupInfo(sessionEntity
                                .getSessionContactId());
                        sessionEntity.setGroupContactInfo(sessionGroupContactEntity);
                    } else if ("one_type".equals(type)) {
                        FreePpContactInfo freePpContactInfo = MessageModule.getInstance()
                                .getMessageModuleNeed()
                                .getFreeppContactInfoByFreeppId(contactId);
                        sessionEntity.setFreePpContactInfo(freePpContactInfo);
                    }
                    sessionEntityHashMap.put(sessionId, sessionEntity);
                    sessionEntityList.add(sessionEntity);
                }
            } while (cs.moveToNext());
            cs.close();
        }
        
        return sessionEntityList;
    }

    /**
     * counts this session's rows whose read_status is exactly 'unshown'; 0 when there are none
     */
    private int unreadMessageCount(String sessionId) {
        Cursor unReadCursor = sqlDB.rawQuery(
                "select read_status from message_record where session_id =? "
                        + "and read_status ='unshown';",
                new String[] { sessionId });
        // getCount does not depend on this move; it returns the row count of the query
        unReadCursor.moveToFirst();
        int unreadCount = unReadCursor.getCount();
        unReadCursor.close();
        return unreadCount;
    }

    /**
     * a missing session_group row leaves the name "", which getGroupName later reports as "null";
     * each member is whatever the contact lookup returns for its free_pp_id
     */
    private SessionGroupContactEntity getGroupInfo(String groupId) {
        Cursor groupCursor = sqlDB.rawQuery(
                "select * from session_group where session_group.group_id = ? ;",
                new String[] { groupId });
        String groupName = "";
        if (groupCursor != null) {
            if (groupCursor.moveToFirst()) {
                groupName = groupCursor.getString(groupCursor.getColumnIndex("group_name"));
            }
        }

        Cursor cursor = null;
        cursor = sqlDB.rawQuery("select * from session_group_member where group_id =?;",
                new String[] { groupId });

        SessionGroupContactEntity sessionGroupContactEntity = new SessionGroupContactEntity();
        sessionGroupContactEntity.setGroupId(groupId);
        sessionGroupContactEntity.setGroupName(groupName);
        ArrayList<FreePpContactInfo> contactInfoList = new ArrayList<FreePpContactInfo>();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // members are collected in reverse row order
                cursor.moveToLast();
                do {
                    String freePpId = cursor.getString(cursor.getColumnIndex("free_pp_id"));
                    FreePpContactInfo freePpContactInfo = MessageModule.getInstance()
                            .getMessageModuleNeed()
                            .getFreeppContactInfoByFreeppId(freePpId);
                    contactInfoList.add(freePpContactInfo);
                    if (!cursor.moveToPrevious()) {
                        break;
                    }
                } while (true);
                cursor.close();
            }
        }
        sessionGroupContactEntity.setGroupId(groupId);
        sessionGroupContactEntity.setGroupMembers(contactInfoList);
        return sessionGroupContactEntity;
    }
}
