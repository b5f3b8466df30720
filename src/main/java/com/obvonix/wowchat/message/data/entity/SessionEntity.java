/*
 * Serializable view of one conversation. It holds the session_record columns plus the last
 * message, the unread count, and either group or contact info. getSessionName chooses the display
 * name from whichever info is present, falling back step by step to the raw contact id.
 */
package com.obvonix.wowchat.message.data.entity;

import android.text.TextUtils;

import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;

import java.io.Serializable;

/**
 * 会话实体: one row of session_record with its last message, unread count and contact/group info.
 */
public class SessionEntity implements Serializable {
    /**
     * SessionRecordFragment uses this to look up the draft and to delete the row.
     */
    private String sessionId;
    /** one_type|group_type */
    private String sessionType;
    /** peer freepp id or group id */
    private String sessionContactId;
    /**
     * The id of the last message. The full message is held in lastMessageEntity, which can be
     * null, and SessionRecordFragment checks for that.
     */
    private String lastMessageId;
    /**
     * Only a value above 0 shows the unread badge in the session list.
     */
    private int unreadMessageCount;
    private MessageEntity lastMessageEntity;
    private SessionGroupContactEntity groupContactInfo;
    private FreePpContactInfo freePpContactInfo;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionType() {
        return sessionType;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    public String getSessionContactId() {
        return sessionContactId;
    }

    public void setSessionContactId(String sessionContactId) {
        this.sessionContactId = sessionContactId;
    }

    public String getLastMessageId() {
        return lastMessageId;
    }

    public void setLastMessageId(String lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public MessageEntity getLastMessageEntity() {
        return lastMessageEntity;
    }

    public void setLastMessageEntity(MessageEntity lastMessageEntity) {
        this.lastMessageEntity = lastMessageEntity;
    }

    public SessionGroupContactEntity getGroupContactInfo() {
        return groupContactInfo;
    }

    public void setGroupContactInfo(SessionGroupContactEntity groupContactInfo) {
        this.groupContactInfo = groupContactInfo;
    }

    public FreePpContactInfo getFreePpContactInfo() {
        return freePpContactInfo;
    }

    public void setFreePpContactInfo(FreePpContactInfo freePpContactInfo) {
        this.freePpContactInfo = freePpContactInfo;
    }

    /**
     * 会话名称: the group name for a group; otherwise the contact's name, else its account, else
     * the peer's freepp id.
     */
    public String getSessionName() {
        // A group session with no group info falls through to the steps below. With no contact
        // info either, it shows sessionContactId, which is the group id.
        if ("group_type".equals(sessionType) && groupContactInfo != null) {
            return groupContactInfo.getGroupName();
        }
        if (freePpContactInfo != null) {
            // Empty or null values are skipped at each step. For example, a contact name of ""
            // with account "a1" yields "a1".
            if (!TextUtils.isEmpty(freePpContactInfo.getContactName())) {
                return freePpContactInfo.getContactName();
            }
            if (!TextUtils.isEmpty(freePpContactInfo.getAccount())) {
                return freePpContactInfo.getAccount();
            }
        }
        // This returns null when no contact id was ever set.
        return sessionContactId;
    }
}
