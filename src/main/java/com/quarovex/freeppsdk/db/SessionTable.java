package com.quarovex.freeppsdk.db;

/**
 * session_table: one row per peer or group (session_type 0 one-to-one, 1 group) with the server
 * that holds it. DBHelpUtil reads the columns by position in this order.
 */
public class SessionTable {
	public static final String[] All_COLUMNS = {"session_id", "server_ip", "server_port", "session_type", "freeppd_id"};
	public static final String SQL_TABLE_CREATE =
			"CREATE TABLE IF NOT EXISTS session_table (session_id TEXT PRIMARY KEY, server_ip TEXT,"
			+ " server_port INTEGER, session_type INTEGER, freeppd_id TEXT)";
}
