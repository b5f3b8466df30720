package com.obvonix.wowchat.contact.data.table;

/**
 * The user's contact groups. group_id is the row id that AddGroupBS hands back as the new
 * group's id.
 */
public interface ContactGroupColumns {
    public static final String TABLE_NAME = "contact_group";

    public static final String GROUP_ID = "group_id";
    public static final String GROUP_NAME = "group_name";
    public static final String SORT_KEY = "sort_key";

    public static final String SQL_TABLE_DROP = String.format("DROP TABLE IF EXISTS %s;", TABLE_NAME);

    public static final String SQL_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
            + GROUP_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + GROUP_NAME + " TEXT,"
            + SORT_KEY + " INTEGER"
            + ");";
}
