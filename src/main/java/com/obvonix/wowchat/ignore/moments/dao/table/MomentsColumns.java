package com.obvonix.wowchat.ignore.moments.dao.table;

public interface MomentsColumns {
    public static final String TABLE_NAME = "moments";

    /**
     * ID
     * <P>Type: INTEGER</P>
     */
    public static final String ID = "id";
    /**
     * Each INDEX_ value equals the column's position in SQL_TABLE_CREATE, from 0 for id to 14 for
     * excol_3; keep them in step when columns move.
     */
    public static final int INDEX_ID = 0;
    /**
     * 动态id
     * <P>Type: TEXT UNIQUE NOT NULL</P>
     */
    public static final String MOMENT_ID = "moment_id";
    public static final int INDEX_MOMENT_ID = 1;
    /**
     * 发送方
     * <P>Type: TEXT NOT NULL</P>
     */
    public static final String SENDER_ID = "sender_id";
    public static final int INDEX_SENDER_ID= 2;
    /**
     * CREATE_TIME
     * <P>Type: LONG NOT NULL</P>
     */
    public static final String CREATE_TIME  = "create_time";
    public static final int INDEX_CREATE_TIME= 3;
    /**
     * TEXT
     * <P>Type: TEXT</P>
     */
    public static final String TEXT = "text";
    public static final int INDEX_TEXT = 4;
    /**
     * LONGITUDE
     * <P>Type: DOUBLE DEFAULT 0</P>
     */
    public static final String LONGITUDE  = "longitude";
    public static final int INDEX_LONGITUDE= 5;
    /**
     * LATITUDE
     * <P>Type: DOUBLE DEFAULT 0</P>
     */
    public static final String LATITUDE = "latitude";
    public static final int INDEX_LATITUDE = 6;
    /**
     * 提醒那些人
     * <P>Type: TEXT</P>
     */
    public static final String MENTION_IDS = "mention_ids";
    public static final int INDEX_MENTION_IDS = 7;
    /**
     * 朋友圈是否有效
     * <P>Type: BOOLEAN DEFAULT TRUE</P>
     */
    public static final String IS_VALID = "is_valid";
    public static final int INDEX_IS_VALID = 8;
    /**
     * 是否有附件
     * <P>Type: BOOLEAN DEFAULT FALSE</P>
     */
    public static final String HAS_ATTACH = "has_attach";
    public static final int INDEX_HAS_ATTACH = 9;
    /**
     * 是否有评论
     * <P>Type: BOOLEAN DEFAULT FALSE</P>
     */
    public static final String HAS_COMMENT = "has_comment";
    public static final int INDEX_HAS_COMMENT = 10;
    /**
     * 发送状态
     * <P>Type: INTEGER DEFAULT -1</P>
     */
    public static final String MOMENT_STATUS = "moment_status";
    public static final int INDEX_MOMENT_STATUS = 11;
    /**
     * 备用字段
     * <P>Type: TEXT</P>
     */
    public static final String EXCOL_1 = "excol_1";
    public static final int INDEX_EXCOL_1 = 12;
    /**
     * 备用字段
     * <P>Type: TEXT</P>
     */
    public static final String EXCOL_2 = "excol_2";
    public static final int INDEX_EXCOL_2 = 13;
    /**
     * 备用字段
     * <P>Type: TEXT</P>
     */
    public static final String EXCOL_3 = "excol_3";
    public static final int INDEX_EXCOL_3 = 14;

    public static final String SQL_TABLE_DROP = String.format("DROP TABLE IF EXISTS %s;", TABLE_NAME);

    /**
     * IF NOT EXISTS leaves an existing table as it is, so new columns only appear after
     * SQL_TABLE_DROP.
     */
    public static final String SQL_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + MOMENT_ID + " TEXT UNIQUE NOT NULL,"
            + SENDER_ID + " TEXT NOT NULL,"
            + CREATE_TIME + " LONG NOT NULL,"
            + TEXT + " TEXT,"
            + LONGITUDE + " DOUBLE DEFAULT 0,"
            + LATITUDE + " DOUBLE DEFAULT 0,"
            + MENTION_IDS + " TEXT,"
            + IS_VALID + " BOOLEAN DEFAULT TRUE,"
            + HAS_ATTACH + " BOOLEAN DEFAULT FALSE,"
            + HAS_COMMENT + " BOOLEAN DEFAULT FALSE,"
            + MOMENT_STATUS + " INTEGER DEFAULT -1,"
            + EXCOL_1 + " TEXT,"
            + EXCOL_2 + " TEXT,"
            + EXCOL_3 + " TEXT"
            + ");";
}
