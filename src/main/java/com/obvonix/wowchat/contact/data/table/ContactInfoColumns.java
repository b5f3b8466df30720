package com.obvonix.wowchat.contact.data.table;

/**
 * The address-book contacts copied from the phone, one row per contact, with the pinyin and
 * dial-pad keys that ContactDataProvider derives from the name.
 */
public interface ContactInfoColumns {
    public static final String TABLE_NAME = "contact_info_table";

    /** ContactsContract contact id, as text. */
    public static final String CONTACT_ID = "contactId";
    public static final String CONTACT_NAME = "contactName";
    public static final String CONTACT_AVATAR_PATH = "contactAvatarPath";
    public static final String DATA_VERSION = "dataVersion";
    public static final String FULL_NAME_PIN_YIN = "fullNamePinYin";
    public static final String SHORT_NAME_PIN_YIN = "shortNamePinYin";
    public static final String FULL_NAME_KEY = "fullNameKey";
    public static final String FULL_NAME_KEY_WITH_SPACE = "fullNameKeyWithSpace";
    public static final String SHORT_NAME_KEY = "shortNameKey";

    public static final String SQL_TABLE_DROP = String.format("DROP TABLE IF EXISTS %s;", TABLE_NAME);

    /**
     * Run on every start by ContactDataProvider, so it must leave an existing table alone.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
            + CONTACT_ID + " TEXT,"
            + CONTACT_NAME + " TEXT,"
            + CONTACT_AVATAR_PATH + " TEXT,"
            + DATA_VERSION + " INTEGER,"
            + FULL_NAME_PIN_YIN + " TEXT,"
            + SHORT_NAME_PIN_YIN + " TEXT,"
            + FULL_NAME_KEY + " TEXT,"
            + FULL_NAME_KEY_WITH_SPACE + " TEXT,"
            + SHORT_NAME_KEY + " TEXT"
            + ");";
}
