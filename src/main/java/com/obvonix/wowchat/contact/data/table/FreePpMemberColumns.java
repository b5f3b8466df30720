/*
 * Column names and DROP/CREATE statements for the free_pp_member table, one row per app user with
 * account, bound mobile, nickname and avatar.
 */
package com.obvonix.wowchat.contact.data.table;

/**
 * App users known without a contact (looked up by freepp id).
 */
public interface FreePpMemberColumns {
    public static final String TABLE_NAME = "free_pp_member";

    public static final String FREE_PP_ID = "free_pp_id";
    public static final String ACCOUNT = "account";
    public static final String BIND_MOBILE = "bind_mobile";
    public static final String NICKNAME = "nickname";
    public static final String AVATAR = "avatar";

    public static final String SQL_TABLE_DROP = String.format("DROP TABLE IF EXISTS %s;", TABLE_NAME);

    /**
     * All columns are TEXT with no key, so the schema does not make free_pp_id unique.
     */
    public static final String SQL_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
            + FREE_PP_ID + " TEXT,"
            + ACCOUNT + " TEXT,"
            + BIND_MOBILE + " TEXT,"
            + NICKNAME + " TEXT,"
            + AVATAR + " TEXT"
            + ");";
}
