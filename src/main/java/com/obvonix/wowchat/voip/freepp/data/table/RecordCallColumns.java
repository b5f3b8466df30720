package com.obvonix.wowchat.voip.freepp.data.table;

/**
 * Columns of the record_call table: one row per call (audio, video or meeting), read and written
 * by RecordDataProvider.
 */
public interface RecordCallColumns {
    public static final String TABLE_NAME = "record_call";

    /**
     * ID
     * <P>Type: INTEGER</P>
     */
    public static final String ID = "id";
    /**
     * 对方FreePP号
     * <P>Type: TEXT</P>
     */
    public static final String FREE_PP_ID = "free_pp_id";
    /**
     * 对方电话
     * <P>Type: TEXT</P>
     */
    public static final String PHONE = "phone";
    /**
     * 对方账号
     * <P>Type: TEXT</P>
     */
    public static final String ACCOUNT = "account";
    /**
     * 通话开始时间(毫秒)
     * <P>Type: INTEGER</P>
     */
    public static final String CREATE_TIME = "create_time";
    /**
     * 通话类型
     * <P>Type: TEXT</P>
     */
    public static final String CALL_TYPE = "call_type";
    /**
     * 通话状态
     * <P>Type: TEXT</P>
     */
    public static final String STATUE_TYPE = "statue_type";
    /**
     * 通话时长
     * <P>Type: INTEGER</P>
     */
    public static final String CALL_TIME = "call_time";
    /**
     * 挂断原因(HangupReason序号)
     * <P>Type: INTEGER</P>
     */
    public static final String HANGUP_REASON = "hangup_reason";

    public static final String SQL_TABLE_DROP = String.format("DROP TABLE IF EXISTS %s;", TABLE_NAME);

    public static final String SQL_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + FREE_PP_ID + " TEXT,"
            + PHONE + " TEXT,"
            + ACCOUNT + " TEXT,"
            + CREATE_TIME + " INTEGER,"
            + CALL_TYPE + " TEXT,"
            + STATUE_TYPE + " TEXT,"
            + CALL_TIME + " INTEGER,"
            + HANGUP_REASON + " INTEGER"
            + ");";
}
