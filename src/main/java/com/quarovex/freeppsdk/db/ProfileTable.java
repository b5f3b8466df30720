package com.quarovex.freeppsdk.db;

/**
 * profile_table: the SDK's key/value profile (bind reply, session, server addresses).
 * DBHelpUtil reads the columns by position: 0 key, 1 value.
 */
public class ProfileTable {
	public static final String[] All_COLUMNS = {"key", "value"};
	public static final String SQL_TABLE_CREATE =
			"CREATE TABLE IF NOT EXISTS profile_table (key TEXT PRIMARY KEY, value TEXT)";
}
