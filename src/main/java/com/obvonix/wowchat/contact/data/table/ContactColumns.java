package com.obvonix.wowchat.contact.data.table;

/**
 * The contact table under the name ChatFrogDbProvider uses: the same table as ContactInfoColumns.
 */
public interface ContactColumns extends ContactInfoColumns {
    public static final String SQL_TABLE_CREATE = CREATE_TABLE_SQL;
}
