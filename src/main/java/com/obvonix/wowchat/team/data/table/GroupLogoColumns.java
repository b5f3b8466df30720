package com.obvonix.wowchat.team.data.table;

/**
 * One logo row per team: group_id is the team's department id, group_number its chat group.
 */
public interface GroupLogoColumns {
    public static final String TABLE_NAME = "group_logo";

    public static final String GROUP_ID = "group_id";
    public static final String GROUP_NUMBER = "group_number";
    public static final String LOGO_ID = "logo_id";
    public static final String LOGO_URL = "logo_url";

    public static final String SQL_TABLE_DROP = String.format("DROP TABLE IF EXISTS %s;", TABLE_NAME);

    public static final String SQL_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
            + GROUP_ID + " TEXT,"
            + GROUP_NUMBER + " TEXT,"
            + LOGO_ID + " TEXT,"
            + LOGO_URL + " TEXT"
            + ");";
}
