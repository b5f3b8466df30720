package com.quarovex.freeppsdk.db;

/**
 * account_cache: app account to freepp id. DBHelpUtil reads 0 as the account, 1 as the freepp id.
 */
public class AccountCacheTable {
	public static final String[] All_COLUMNS = {"account", "freepp_id"};
	public static final String SQL_TABLE_CREATE =
			"CREATE TABLE IF NOT EXISTS account_cache (account TEXT PRIMARY KEY, freepp_id TEXT)";
}
