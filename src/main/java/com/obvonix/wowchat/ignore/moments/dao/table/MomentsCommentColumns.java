/*
 * Defines the moments_comment table. Each constant pair gives a column name and its zero-based
 * position, and the two SQL strings drop or create the table from those same names. Each row holds
 * one reply or one like, tied to a moment by moment_id. That column is not unique here, so one
 * moment can have many rows. Comment has one field for each column except the spare excol columns.
 */
package com.obvonix.wowchat.ignore.moments.dao.table;

public interface MomentsCommentColumns {
    public static final String TABLE_NAME = "moments_comment";

    /**
     * ID
     * <P>Type: INTEGER</P>
     */
    public static final String ID = "id";
    public static final int INDEX_ID = 0;
    /**
     * 动态ID
     * <P>Type: TEXT NOT NULL</P>
     */
    public static final String MOMENT_ID = "moment_id";
    public static final int INDEX_MOMENT_ID = 1;
    /**
     * 评论ID
     * <P>Type: TEXT</P>
     */
    public static final String COMMENT_ID = "comment_id";
    public static final int INDEX_COMMENT_ID = 2;
    /**
     * CREATE_TIME
     * <P>Type: LONG</P>
     */
    public static final String CREATE_TIME = "create_time";
    public static final int INDEX_CREATE_TIME = 3;
    /**
     * 评论者
     * <P>Type: TEXT NOT NULL</P>
     */
    public static final String FROM_USER_ID = "from_user_id";
    public static final int INDEX_FROM_USER_ID = 4;
    /**
     * 被评论者
     * <P>Type: TEXT</P>
     */
    public static final String TO_USER_ID = "to_user_id";
    public static final int INDEX_TO_USER_ID = 5;
    /**
     * 评论内容
     * <P>Type: TEXT</P>
     */
    public static final String CONTENT = "content";
    public static final int INDEX_CONTENT = 6;
    /**
     * 评论发送状态
     * <P>Type: INTEGER DEFAULT -1</P>
     */
    public static final String COMMENT_STATUS = "comment_status";
    /**
     * Defaults to -1 for rows inserted without it, whereas a new Comment object starts with status
     * 0.
     */
    public static final int INDEX_COMMENT_STATUS = 7;
    /**
     * 评论类型,如：默认0,为评论，1为点赞等
     * <P>Type: INTEGER DEFAULT 0</P>
     */
    public static final String COMMENT_TYPE = "comment_type";
    /**
     * Stored values match Comment.CommentType.value(): 0 is REPLY and 1 is LIKE;
     * CommentType.valueOf(int) turns any other number into null.
     */
    public static final int INDEX_COMMENT_TYPE = 8;
    /**
     * 备用字段
     * <P>Type: TEXT</P>
     */
    public static final String EXCOL_1 = "excol_1";
    public static final int INDEX_EXCOL_1 = 9;
    /**
     * 备用字段
     * <P>Type: TEXT</P>
     */
    public static final String EXCOL_2 = "excol_2";
    public static final int INDEX_EXCOL_2 = 10;
    /**
     * 备用字段
     * <P>Type: TEXT</P>
     */
    public static final String EXCOL_3 = "excol_3";
    public static final int INDEX_EXCOL_3 = 11;

    public static final String SQL_TABLE_DROP = String.format("DROP TABLE IF EXISTS %s;", TABLE_NAME);

    /**
     * Column order here fixes the INDEX_ constants: from_user_id is the fifth column, so
     * INDEX_FROM_USER_ID is 4, and inserting a column shifts every later index. Because of IF NOT
     * EXISTS, an existing table keeps its old schema when this runs again.
     */
    public static final String SQL_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + MOMENT_ID + " TEXT  NOT NULL,"
            + COMMENT_ID + " TEXT,"
            + CREATE_TIME + " LONG,"
            + FROM_USER_ID + " TEXT NOT NULL,"
            + TO_USER_ID + " TEXT,"
            + CONTENT + " TEXT,"
            + COMMENT_STATUS + " INTEGER DEFAULT -1,"
            + COMMENT_TYPE + " INTEGER DEFAULT 0,"
            + EXCOL_1 + " TEXT,"
            + EXCOL_2 + " TEXT,"
            + EXCOL_3 + " TEXT"
            + ");";
}
