/*
 * Carries one attachment of a moment as a Serializable bean. Most fields mirror the moments_attach
 * columns, but the MD5 string, the size and the upload flag have no column in that table.
 */
package com.obvonix.wowchat.ignore.moments.entity;

import java.io.Serializable;

/**
 * 动态附件
 */
public class Attachment implements Serializable {
    /**
     * Fixed so serialized instances stay readable after fields are added or removed; changing it
     * makes earlier serialized data unreadable.
     */
    private static final long serialVersionUID = 6254298792178187984L;

    /**
     * m_id mirrors the autoincrement id column and is 0 until set; m_attachId mirrors the separate
     * attach_id column.
     */
    private int m_id;
    private String m_momentId;
    private int m_attachId;
    private String m_mine;
    private String m_path;
    private String m_thumbnailImagePath;
    private int m_duration;
    private long m_createTime;
    private String m_md5;
    private long m_size;

    /**
     * Starts true, so every new attachment counts as needing upload until setNeedUpload(false) is
     * called.
     */
    private boolean m_isNeedUpload = true;

    public boolean isNeedUpload() {
        return m_isNeedUpload;
    }

    public void setNeedUpload(boolean isNeedUpload) {
        this.m_isNeedUpload = isNeedUpload;
    }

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

    public int getAttachId() {
        return m_attachId;
    }

    public void setAttachId(int attachId) {
        this.m_attachId = attachId;
    }

    public String getMine() {
        return m_mine;
    }

    public void setMine(String mine) {
        this.m_mine = mine;
    }

    public String getPath() {
        return m_path;
    }

    public void setPath(String path) {
        this.m_path = path;
    }

    public String getThumbnailImagePath() {
        return m_thumbnailImagePath;
    }

    public void setThumbnailImagePath(String thumbnailImagePath) {
        this.m_thumbnailImagePath = thumbnailImagePath;
    }

    public int getDuration() {
        return m_duration;
    }

    public void setDuration(int duration) {
        this.m_duration = duration;
    }

    public String getMd5() {
        return m_md5;
    }

    public void setMd5(String md5) {
        this.m_md5 = md5;
    }

    public long getSize() {
        return m_size;
    }

    public void setSize(long size) {
        this.m_size = size;
    }

    public long getCreateTime() {
        return m_createTime;
    }

    public void setCreateTime(long createTime) {
        this.m_createTime = createTime;
    }
}
