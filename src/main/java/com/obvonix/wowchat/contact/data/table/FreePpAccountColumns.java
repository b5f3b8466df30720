/*
 * Column names and DROP/CREATE statements for the table of accounts bound to phone numbers, each
 * row pairing a number with the account, id, nickname, avatar and nickname search keys.
 */
package com.obvonix.wowchat.contact.data.table;

/**
 * The app accounts bound to phone numbers, as the server reports them (phoneNumber is the
 * server's "mobile").
 */
public interface FreePpAccountColumns {
    public static final String TABLE_NAME = "freepp_account_table";

    public static final String PHONE_NUMBER = "phoneNumber";
    public static final String FREE_PP_ACCOUNT = "freePpAccount";
    public static final String FREE_PP_ID = "freePpId";
    public static final String NICK_NAME = "nickName";
    public static final String FREEPP_AVATAR_PATH = "freeppAvatarPath";
    public static final String NICK_NAME_PIN_YIN = "nickNamePinYin";
    public static final String SHORT_NICK_NAME_PIN_YIN = "shortNickNamePinYin";
    public static final String NICK_NAME_KEY = "nickNameKey";
    public static final String SHORT_NICK_NAME_KEY = "shortNickNameKey";

    /**
     * Running this and then CREATE_TABLE_SQL empties the table by rebuilding it.
     */
    public static final String SQL_TABLE_DROP = String.format("DROP TABLE IF EXISTS %s;", TABLE_NAME);

    /**
     * IF NOT EXISTS leaves an existing table and its rows untouched on repeated runs; every column
     * is TEXT with no key, so the schema itself does not force one row per phone number.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
            + PHONE_NUMBER + " TEXT,"
            + FREE_PP_ACCOUNT + " TEXT,"
            + FREE_PP_ID + " TEXT,"
            + NICK_NAME + " TEXT,"
            + FREEPP_AVATAR_PATH + " TEXT,"
            + NICK_NAME_PIN_YIN + " TEXT,"
            + SHORT_NICK_NAME_PIN_YIN + " TEXT,"
            + NICK_NAME_KEY + " TEXT,"
            + SHORT_NICK_NAME_KEY + " TEXT"
            + ");";
}
