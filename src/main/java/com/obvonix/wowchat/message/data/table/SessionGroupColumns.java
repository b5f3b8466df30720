package com.obvonix.wowchat.message.data.table;

/**
 * 聊天群表 session_group: group id and name.
 */
public interface SessionGroupColumns {
    public static final String TABLE_NAME = "session_group";

    /** 群id ("temp<ms>" until the server creates the group) */
    public static final String GROUP_ID = "group_id";
    public static final String GROUP_NAME = "group_name";

    public static final String SQL_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
            + GROUP_ID + " TEXT,"
            + GROUP_NAME + " TEXT"
            + ");";
}
