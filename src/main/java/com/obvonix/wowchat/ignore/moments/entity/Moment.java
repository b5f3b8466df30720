/*
 * Holds one moment. The scalar fields mirror a moments table row, and the two lists carry the
 * moment's attachments and its replies and likes. The inherited MomentType list tags it. Flags
 * that are BOOLEAN in the table are kept as ints here, and isLike has no column in that table.
 */
package com.obvonix.wowchat.ignore.moments.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Repeats the Serializable already inherited from BaseMoment. Serializing a Moment also writes
 * both lists, so the list classes and their elements must be serializable, as Attachment and
 * Comment are.
 */
public class Moment extends BaseMoment implements Serializable {
    private static final long serialVersionUID = 5332071594950781578L;
    // 是否点赞
    private boolean isLike;

    // 数据库信息
    private int m_id;
    private String m_momentId;
    private String m_senderId;
    private long m_createTime;
    private String m_text;
    private double m_longitude;
    private double m_latitude;
    private String m_mentionIds;
    /**
     * Held as int for the BOOLEAN columns is_valid, has_attach and has_comment. All three start at
     * 0 in a new object, while the table defaults is_valid to TRUE.
     */
    private int m_isValid;
    private int m_hasAttach;
    private int m_hasComment;
    /**
     * Starts at 0 in a new object; the moment_status column defaults to -1.
     */
    private int m_momentStatus; // 动态发送状态

    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean like) {
        isLike = like;
    }

    // 其他信息
    private List<Attachment> m_attachList; // 附件列表
    /**
     * Both lists are null until set and are stored by reference, so later changes the caller makes
     * to a passed list show through the getters.
     */
    private List<Comment> m_commentList;   // 评论/赞列表

    public int getId() {
        return m_id;
    }

    public void setId(int id) {
        this.m_id = id;
    }

    public String getMomentId() {
        return m_momentId;
    }

    public void setMomentId(String momentId) {
        this.m_momentId = momentId;
    }

    public String getSenderId() {
        return m_senderId;
    }

    public void setSenderId(String senderId) {
        this.m_senderId = senderId;
    }

    public long getCreateTime() {
        return m_createTime;
    }

    public void setCreateTime(long createTime) {
        this.m_createTime = createTime;
    }

    public String getText() {
        return m_text;
    }

    public void setText(String text) {
        this.m_text = text;
    }

    public double getLongitude() {
        return m_longitude;
    }

    public void setLongitude(double longitude) {
        this.m_longitude = longitude;
    }

    public double getLatitude() {
        return m_latitude;
    }

    public void setLatitude(double latitude) {
        this.m_latitude = latitude;
    }

    public String getMentionIds() {
        return m_mentionIds;
    }

    public void setMentionIds(String mentionIds) {
        this.m_mentionIds = mentionIds;
    }

    public int getIsValid() {
        return m_isValid;
    }

    public void setIsValid(int isValid) {
        this.m_isValid = isValid;
    }

    public int getHasAttach() {
        return m_hasAttach;
    }

    public void setHasAttach(int hasAttach) {
        this.m_hasAttach = hasAttach;
    }

    public int getHasComment() {
        return m_hasComment;
    }

    public void setHasComment(int hasComment) {
        this.m_hasComment = hasComment;
    }

    public int getMomentStatus() {
        return m_momentStatus;
    }

    public void setMomentStatus(int momentStatus) {
        this.m_momentStatus = momentStatus;
    }

    public List<Attachment> getAttachList() {
        return m_attachList;
    }

    public void setAttachList(List<Attachment> attachList) {
        this.m_attachList = attachList;
    }

    public List<Comment> getCommentList() {
        return m_commentList;
    }

    public void setCommentList(List<Comment> commentList) {
        this.m_commentList = commentList;
    }
}
