package com.obvonix.wowchat.voip.freepp.data.table;

/**
 * Columns of the meeting_record_call table: one row per member of a meeting, linked to its
 * record_call row by meeting_create_time (that row's create_time).
 */
public interface MeetingRecordColumns {
    public static final String TABLE_NAME = "meeting_record_call";

    /**
     * ID
     * <P>Type: INTEGER</P>
     */
    public static final String ID = "id";
    /**
     * 所属会议记录的create_time
     * <P>Type: INTEGER</P>
     */
    public static final String MEETING_CREATE_TIME = "meeting_create_time";
    /**
     * 成员FreePP号
     * <P>Type: TEXT</P>
     */
    public static final String FREE_PP_ID = "free_pp_id";
    /**
     * 成员电话
     * <P>Type: TEXT</P>
     */
    public static final String PHONE = "phone";
    /**
     * 成员账号
     * <P>Type: TEXT</P>
     */
    public static final String ACCOUNT = "account";
    /**
     * 加入时间(毫秒)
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

    public static final String SQL_TABLE_DROP = String.format("DROP TABLE IF EXISTS %s;", TABLE_NAME);

    public static final String SQL_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + MEETING_CREATE_TIME + " INTEGER,"
            + FREE_PP_ID + " TEXT,"
            + PHONE + " TEXT,"
            + ACCOUNT + " TEXT,"
            + CREATE_TIME + " INTEGER,"
            + CALL_TYPE + " TEXT,"
            + STATUE_TYPE + " TEXT,"
            + CALL_TIME + " INTEGER"
            + ");";
}
