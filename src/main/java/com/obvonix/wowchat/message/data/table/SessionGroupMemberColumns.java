package com.obvonix.wowchat.message.data.table;

/**
 * 聊天群成员表 session_group_member: one row per member of a group.
 */
public interface SessionGroupMemberColumns {
    public static final String TABLE_NAME = "session_group_member";

    public static final String GROUP_ID = "group_id";
    /** 成员freepp id */
    public static final String FREE_PP_ID = "free_pp_id";

    public static final String SQL_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
            + GROUP_ID + " TEXT,"
            + FREE_PP_ID + " TEXT"
            + ");";
}
