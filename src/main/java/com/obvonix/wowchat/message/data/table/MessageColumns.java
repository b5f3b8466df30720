package com.obvonix.wowchat.message.data.table;

/**
 * 消息记录表 message_record: one row per message (text, image, sound, file, video, system, draft).
 */
public interface MessageColumns {
    public static final String TABLE_NAME = "message_record";

    /** 自增ID, read as MessageEntity.id */
    public static final String ID = "_id";
    /** SDK消息ID; system rows and drafts reuse fixed ids, so it is not unique */
    public static final String MESSAGE_ID = "message_id";
    /** 消息创建人freepp id */
    public static final String RECORD_ID = "record_id";
    /** 所属会话 session_record.session_id */
    public static final String SESSION_ID = "session_id";
    /** 发送时间（秒） */
    public static final String SEND_TIME = "send_time";
    /** text|image|sound|file|video|system|draft */
    public static final String MESSAGE_TYPE = "message_type";
    public static final String CONTENT = "content";
    /** 本地文件路径 */
    public static final String FILE_PATH = "file_path";
    /** dotDownload|downloading|downloadFault|thumbnailsDownload|bothDownload|didDownload */
    public static final String FILE_STATUS = "file_status";
    /** show|unshown|read */
    public static final String READ_STATUS = "read_status";
    /** sending|success|field|received|read */
    public static final String MESSAGE_STATUS = "message_status";

    public static final String SQL_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + MESSAGE_ID + " TEXT,"
            + RECORD_ID + " TEXT,"
            + SESSION_ID + " TEXT,"
            + SEND_TIME + " INTEGER,"
            + MESSAGE_TYPE + " TEXT,"
            + CONTENT + " TEXT,"
            + FILE_PATH + " TEXT,"
            + FILE_STATUS + " TEXT,"
            + READ_STATUS + " TEXT,"
            + MESSAGE_STATUS + " TEXT"
            + ");";
}
