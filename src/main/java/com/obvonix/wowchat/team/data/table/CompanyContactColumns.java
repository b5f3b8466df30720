package com.obvonix.wowchat.team.data.table;

/**
 * Team members downloaded from the server (CompanyContactDataProvider reads and writes these
 * columns by name). One person in two departments is stored twice, so nothing here is unique;
 * company_id holds the team id and department_id the member's department.
 */
public interface CompanyContactColumns {
    public static final String TABLE_NAME = "company_contact";

    public static final String CONTACT_ID = "contact_id";
    public static final String DISPLAY_NAME = "display_name";
    public static final String DISPLAY_NAME_PINYIN = "display_name_pinyin";
    public static final String PINYIN = "pinyin";
    public static final String FULL_KEY = "full_key";
    public static final String SHORT_KEY = "short_key";
    public static final String AVATAR = "avatar";
    public static final String MAIN_NUMBER = "main_number";
    public static final String OTHER_NUMBER = "other_number";
    public static final String NUMBER_CATEGORY = "number_category";
    public static final String POSITION = "position";
    public static final String ADDRESS = "address";
    public static final String EMAIL = "email";
    public static final String COMPANY_ID = "company_id";
    public static final String ACCOUNT = "account";
    public static final String FREE_PP_ID = "free_pp_id";
    public static final String NICK_NAME = "nick_name";
    public static final String NICK_NAME_KEY = "nick_name_key";
    public static final String DEPARTMENT_ID = "department_id";
    public static final String COMPANY_TEL = "company_tel";
    public static final String EXTENSION_TEL = "extension_tel";
    /**
     * 1 for the team's administrator. insertContactInfo leaves it out, so it defaults to 0.
     */
    public static final String IS_SUPPER = "is_supper";

    public static final String SQL_TABLE_DROP = String.format("DROP TABLE IF EXISTS %s;", TABLE_NAME);

    /**
     * Downloaded rows carry no contact_id, so the row id fills it.
     */
    public static final String SQL_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
            + CONTACT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + DISPLAY_NAME + " TEXT,"
            + DISPLAY_NAME_PINYIN + " TEXT,"
            + PINYIN + " TEXT,"
            + FULL_KEY + " TEXT,"
            + SHORT_KEY + " TEXT,"
            + AVATAR + " TEXT,"
            + MAIN_NUMBER + " TEXT,"
            + OTHER_NUMBER + " TEXT,"
            + NUMBER_CATEGORY + " TEXT,"
            + POSITION + " TEXT,"
            + ADDRESS + " TEXT,"
            + EMAIL + " TEXT,"
            + COMPANY_ID + " TEXT,"
            + ACCOUNT + " TEXT,"
            + FREE_PP_ID + " TEXT,"
            + NICK_NAME + " TEXT,"
            + NICK_NAME_KEY + " TEXT,"
            + DEPARTMENT_ID + " TEXT,"
            + COMPANY_TEL + " TEXT,"
            + EXTENSION_TEL + " TEXT,"
            + IS_SUPPER + " INTEGER DEFAULT 0"
            + ");";
}
