package com.quarovex.freeppsdk.db;

/**
 * message_table: received message id to its session (peer or group id), used for downloads.
 */
public class MessageTable {
	public static final String[] All_COLUMNS = {"messageid", "session_id"};
	public static final String SQL_TABLE_CREATE =
			"CREATE TABLE IF NOT EXISTS message_table (messageid TEXT, session_id TEXT)";
}
