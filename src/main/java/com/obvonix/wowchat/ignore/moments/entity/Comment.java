/*
 * Holds one moments_comment row in memory, covering both replies and likes. The comment_type
 * integer is kept as a CommentType, and CommentType.valueOf(int) and value() convert it to and
 * from the stored number.
 */
package com.obvonix.wowchat.ignore.moments.entity;

import java.io.Serializable;

/**
 * 评论
 */
public class Comment implements Serializable {
    private static final long serialVersionUID = 2390489935630797346L;
    private int m_id;
    private String m_momentId;
    private String m_commentId;
    private String m_fromUserId;
    private String m_toUserId;
    private long m_createTime;
    /**
     * Starts at 0 in a new object, while the comment_status column defaults to -1 when a row omits
     * it.
     */
    private int m_commentStatus;
    /**
     * Null until set, and also null after setCommentType(CommentType.valueOf(n)) for any n other
     * than 0 or 1.
     */
    private CommentType m_commentType;
    private String m_content;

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

    public String getCommentId() {
        return m_commentId;
    }

    public void setCommentId(String commentId) {
        this.m_commentId = commentId;
    }

    public String getFromUserId() {
        return m_fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.m_fromUserId = fromUserId;
    }

    public String getToUserId() {
        return m_toUserId;
    }

    public void setToUserId(String toUserId) {
        this.m_toUserId = toUserId;
    }

    public long getCreateTime() {
        return m_createTime;
    }

    public void setCreateTime(long createTime) {
        this.m_createTime = createTime;
    }

    public int getCommentStatus() {
        return m_commentStatus;
    }

    public void setCommentStatus(int commentStatus) {
        this.m_commentStatus = commentStatus;
    }

    public CommentType getCommentType() {
        return m_commentType;
    }

    public void setCommentType(CommentType commentType) {
        this.m_commentType = commentType;
    }

    public String getContent() {
        return m_content;
    }

    public void setContent(String content) {
        this.m_content = content;
    }

    public enum CommentType {
        REPLY(0),
        LIKE(1);


        private int value = 0;

        CommentType(int value) {
            this.value = value;
        }

        /**
         * Overloads the compiler-made valueOf(String) and matches the int by hand: 1 gives LIKE, 0
         * gives REPLY and 7 gives null, so callers must handle null.
         */
        public static CommentType valueOf(int value) {
            CommentType type;
            switch (value) {
                case 0:
                    type = REPLY;
                    break;
                case 1:
                    type = LIKE;
                    break;
                default:
                    type = null;
                    break;
            }
            return type;
        }

        /**
         * Returns the constructor argument, not the ordinal, so reordering the constants leaves
         * the stored numbers unchanged.
         */
        public int value() {
            return value;
        }
    }
}
