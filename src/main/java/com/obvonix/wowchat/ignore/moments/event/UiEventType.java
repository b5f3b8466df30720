/*
 * Defines int codes for Message.what in event-center messages, grouped in blocks offset from one
 * base so each feature's codes keep to their own range.
 */
package com.obvonix.wowchat.ignore.moments.event;

/**
 * 统一注册事件中心的TYPE
 * 
 *
 */
public class UiEventType {

    /**
     * Moments codes start at 9070000 and vcard codes at 9080000. Each block therefore has room for
     * up to 9999 codes above its base before reaching the next block.
     */
    private static final int BASE_TYPE = 9000000;

    /**
     * 朋友圈业务消息类型：
     * 刷新朋友圈历史记录：WHAT_MOMENTS_HISTORY
     * 删除一条动态：WHAT_MOMENTS_DELETE
     * 删除评论或赞：WHAT_MOMENTS_COMMENT_DELETE
     * 网络连接失败：WHAT_MOMENTS_REQUEST_FAIL
     * 不是好友关系：WHAT_MOMENTS_NOT_EACH_OTHER_FRIEND
     */
    public static final int WHAT_MOMENTS_BASE = BASE_TYPE + 70000;
    public static final int WHAT_MOMENTS_REFRASH = WHAT_MOMENTS_BASE + 1;
    public static final int WHAT_MOMENTS_HISTORY = WHAT_MOMENTS_BASE + 2;
    public static final int WHAT_MOMENTS_DELETE = WHAT_MOMENTS_BASE + 3;
    public static final int WHAT_MOMENTS_COMMENT_DELETE = WHAT_MOMENTS_BASE + 4;
    // 背景图修改事件通知
    public static final int WHAT_MOMENTS_FMN_CHANGE = WHAT_MOMENTS_BASE + 5;
    public static final int WHAT_FMN = WHAT_MOMENTS_BASE + 6;
    
    public static final int WHAT_MOMENT_ATTACH_DOWNLOAD_COMPLETE = WHAT_MOMENTS_BASE + 7;
    
    public static final int WHAT_MOMENTS_REQUEST_FAIL = WHAT_MOMENTS_BASE + 8;
    /**
     * Evaluates to 9070000 + 9 = 9070009.
     */
    public static final int WHAT_MOMENTS_NOT_EACH_OTHER_FRIEND = WHAT_MOMENTS_BASE + 9;
    /**
     * 用户关系业务消息类型：
     * 头像图片下载完成：WHAT_VCARD_AVATAR_DOWNLOAD_COMPLETE
     * 头像图片上传完成：WHAT_VCARD_AVATAR_UPLOAD_COMPLETE
     */
    public static final int WHAT_VCARD_BASE = BASE_TYPE + 80000;
    /**
     * Evaluates to 9080000 + 1 = 9080001.
     */
    public static final int WHAT_VCARD_AVATAR_DOWNLOAD_COMPLETE = WHAT_VCARD_BASE + 1;
    public static final int WHAT_VCARD_AVATAR_UPLOAD_COMPLETE = WHAT_VCARD_BASE + 2;

}
