package com.obvonix.wowchat.ignore.moments.dao.table;

/**
 * Each constant names a column of the moments_attach table, alongside its position in a row read
 * in the column order of SQL_TABLE_CREATE.
 */
public interface MomentsAttachColumns {
    public static final String TABLE_NAME = "moments_attach";

    /**
     * ID
     * <P>Type: INTEGER</P>
     */
    public static final String ID = "id";
    /**
     * The INDEX_ constants equal the column positions in SQL_TABLE_CREATE; reordering the
     * columns there shifts them.
     */
    public static final int INDEX_ID = 0;
    /**
     * 动态ID
     * <P>Type: TEXT NOT NULL</P>
     */
    public static final String MOMENT_ID = "moment_id";
    public static final int INDEX_MOMENT_ID = 1;
    /**
     * 附件ID
     * <P>Type: INTEGER NOT NULL</P>
     */
    public static final String ATTACH_ID = "attach_id";
    public static final int INDEX_ATTACH_ID = 2;
    /**
     * 属于我的
     * <P>Type: TEXT NOT NULL</P>
     */
    public static final String MINE = "mine";
    public static final int INDEX_MINE = 3;
    /**
     * PATH
     * <P>Type: TEXT</P>
     */
    public static final String PATH = "path";
    public static final int INDEX_PATH = 4;
    /**
     * THUMBNAIL_IMAGE_PATH
     * <P>Type: TEXT</P>
     */
    public static final String THUMBNAIL_IMAGE_PATH = "thumbnail_image_path";
    public static final int INDEX_THUMBNAIL_IMAGE_PATH = 5;
    /**
     * DURATION
     * <P>Type: INTEGER</P>
     */
    public static final String DURATION = "duration";
    public static final int INDEX_DURATION = 6;
    /**
     * CREATE_TIME
     * <P>Type: LONG NOT NULL</P>
     */
    public static final String CREATE_TIME = "create_time";
    /**
     * 备用字段
     * <P>Type: TEXT</P>
     */
    public static final String EXCOL_1 = "excol_1";
    public static final int INDEX_EXCOL_1 = 8;
    /**
     * 备用字段
     * <P>Type: TEXT</P>
     */
    public static final String EXCOL_2 = "excol_2";
    public static final int INDEX_EXCOL_2 = 9;
    /**
     * 备用字段
     * <P>Type: TEXT</P>
     */
    public static final String EXCOL_3 = "excol_3";
    public static final int INDEX_EXCOL_3 = 10;

    /**
     * IF EXISTS lets this run when the table was never created.
     */
    public static final String SQL_TABLE_DROP = String.format("DROP TABLE IF EXISTS %s;", TABLE_NAME);

    /**
     * IF NOT EXISTS leaves an existing table untouched, so a column added here only reaches tables
     * created afresh, for example after SQL_TABLE_DROP.
     */
    public static final String SQL_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + MOMENT_ID + " TEXT  NOT NULL,"
            + ATTACH_ID + " INTEGER NOT NULL,"
            + MINE + " TEXT NOT NULL,"
            + PATH + " TEXT,"
            + THUMBNAIL_IMAGE_PATH + " TEXT,"
            + DURATION + " INTEGER,"
            + CREATE_TIME + " LONG NOT NULL,"
            + EXCOL_1 + " TEXT,"
            + EXCOL_2 + " TEXT,"
            + EXCOL_3 + " TEXT"
            + ");";
}
