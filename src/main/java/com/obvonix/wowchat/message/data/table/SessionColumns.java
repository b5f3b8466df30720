package com.obvonix.wowchat.message.data.table;

/**
 * 会话表 session_record: one row per one-to-one or group conversation.
 */
public interface SessionColumns {
    public static final String TABLE_NAME = "session_record";

    /** 会话ID, the rowid alias, so insert() returns it */
    public static final String SESSION_ID = "session_id";
    /** 对方freepp id 或群id */
    public static final String CONTACT_ID = "contact_id";
    /** 最后一条消息的message_id */
    public static final String MESSAGE_ID = "message_id";
    /** one_type|group_type */
    public static final String CONTACT_TYPE = "contact_type";

    public static final String SQL_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
            + SESSION_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + CONTACT_ID + " TEXT,"
            + MESSAGE_ID + " TEXT,"
            + CONTACT_TYPE + " TEXT"
            + ");";
}
