package com.obvonix.wowchat.contact.data.table;

/**
 * The numbers of the address-book contacts, one row per number. matchPhoneNumber is the number
 * in the normalised form that joins with freepp_account_table.phoneNumber.
 */
public interface PhoneNumberColumns {
    public static final String TABLE_NAME = "phone_number_table";

    public static final String CONTACT_ID = "contactId";
    public static final String PHONE = "phone";
    public static final String MATCH_PHONE_NUMBER = "matchPhoneNumber";

    public static final String SQL_TABLE_DROP = String.format("DROP TABLE IF EXISTS %s;", TABLE_NAME);

    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
            + CONTACT_ID + " TEXT,"
            + PHONE + " TEXT,"
            + MATCH_PHONE_NUMBER + " TEXT"
            + ");";
}
