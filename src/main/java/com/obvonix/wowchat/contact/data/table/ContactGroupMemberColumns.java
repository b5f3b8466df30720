/*
 * Column names and DROP/CREATE statements for the membership table, which links a group_id to a
 * contact_id and an account.
 */
package com.obvonix.wowchat.contact.data.table;

/**
 * Which contact is in which contact group, one row per membership.
 */
public interface ContactGroupMemberColumns {
    public static final String TABLE_NAME = "contact_group_member";

    public static final String GROUP_ID = "group_id";
    public static final String CONTACT_ID = "contact_id";
    public static final String ACCOUNT = "account";

    public static final String SQL_TABLE_DROP = String.format("DROP TABLE IF EXISTS %s;", TABLE_NAME);

    /**
     * No primary key or unique constraint is declared, so a group and contact pair can appear in
     * more than one row.
     */
    public static final String SQL_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
            + GROUP_ID + " INTEGER,"
            + CONTACT_ID + " INTEGER,"
            + ACCOUNT + " TEXT"
            + ");";
}
