/*
 * Serializable holder for one message. It carries the message_record columns together with
 * display-only fields that are not stored: the session type, avatar path, creator contact info and
 * progress. Pages such as ImageShowActivity and SessionRecordFragment read it directly and change
 * some fields in place, such as the file status.
 */
package com.obvonix.wowchat.message.data.entity;

import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;

import java.io.Serializable;

/**
 * 消息实体: one row of message_record plus the creator's contact info for display.
 */
public class MessageEntity implements Serializable {
    /**
     * The autoincrement _id. Being the primary key, it is unique per row, unlike messageId.
     */
    private long id;
    /**
     * ImageShowActivity matches download-result broadcasts against this value.
     */
    private String messageId;
    /** text|image|sound|file|video|system|draft */
    private String messageType;
    private String messageContent;
    /** column record_id */
    private String messageCreatorId;
    private String messageSessionId;
    /** one_type|group_type, not stored */
    private String messageSessionType;
    /** seconds */
    private long messageSendTime;
    /** sending|success|field|received|read */
    private String messageStatue;
    /** show|unshown|read */
    private String messageReadStatue;
    /** local path, column file_path */
    private String messageFileName;
    /**
     * Stored in the file_status column. ImageShowActivity treats bothDownload as meaning the
     * original file is present.
     */
    private String messageFileStatue;
    /**
     * Not a message_record column.
     */
    private String avatarPath;
    /**
     * Filled for display and not stored in message_record.
     */
    private FreePpContactInfo creatorInfo;
    /**
     * No setter is declared in this class.
     */
    private int messageProgress;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public String getMessageCreatorId() {
        return messageCreatorId;
    }

    public void setMessageCreatorId(String messageCreatorId) {
        this.messageCreatorId = messageCreatorId;
    }

    public String getMessageSessionId() {
        return messageSessionId;
    }

    public void setMessageSessionId(String messageSessionId) {
        this.messageSessionId = messageSessionId;
    }

    public String getMessageSessionType() {
        return messageSessionType;
    }

    public void setMessageSessionType(String messageSessionType) {
        this.messageSessionType = messageSessionType;
    }

    public long getMessageSendTime() {
        return messageSendTime;
    }

    public void setMessageSendTime(long messageSendTime) {
        this.messageSendTime = messageSendTime;
    }

    public String getMessageStatue() {
        return messageStatue;
    }

    public void setMessageStatue(String messageStatue) {
        this.messageStatue = messageStatue;
    }

    public String getMessageReadStatue() {
        return messageReadStatue;
    }

    public void setMessageReadStatue(String messageReadStatue) {
        this.messageReadStatue = messageReadStatue;
    }

    public String getMessageFileName() {
        return messageFileName;
    }

    public void setMessageFileName(String messageFileName) {
        this.messageFileName = messageFileName;
    }

    public String getMessageFileStatue() {
        return messageFileStatue;
    }

    public void setMessageFileStatue(String messageFileStatue) {
        this.messageFileStatue = messageFileStatue;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public FreePpContactInfo getCreatorInfo() {
        return creatorInfo;
    }

    public void setCreatorInfo(FreePpContactInfo creatorInfo) {
        this.creatorInfo = creatorInfo;
    }

    /** upload/download progress 0-100 (only MessageAdapter reads it) */
    public int getMessageProgress() {
        return messageProgress;
    }
}
