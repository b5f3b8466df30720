/*
 * Lazily creates one process-wide SQLiteOpenHelper for freeppsdkdb.db and opens a writable
 * connection in its constructor, which every caller then shares through getSqlDataBase. The four
 * tables are created when the database file is first created.
 */
package com.quarovex.freeppsdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.quarovex.freeppsdk.util.Print;
import com.quarovex.freeppstreamsdk.impl.FreePPSDKContext;

public class FreePPSDKDbHelper {
	private static String TAG = FreePPSDKDbHelper.class.getSimpleName();
	private InternalDatabaseHelper m_dbHelper;
	private SQLiteDatabase m_sqlLiteDb;
	private static FreePPSDKDbHelper FREEPPDB;

	private static class InternalDatabaseHelper extends SQLiteOpenHelper {
		private static final String DATABASE_NAME = "freeppsdkdb.db";
		private static final int DATABASE_VERSION = 1;


		public InternalDatabaseHelper(Context c) {
			super(c, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(AccountCacheTable.SQL_TABLE_CREATE);
			db.execSQL(MessageTable.SQL_TABLE_CREATE);
			db.execSQL(ProfileTable.SQL_TABLE_CREATE);
			db.execSQL(SessionTable.SQL_TABLE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}

	private FreePPSDKDbHelper() {
		m_dbHelper = new InternalDatabaseHelper(FreePPSDKContext.getContext());
		m_sqlLiteDb = m_dbHelper.getWritableDatabase();
	}

	public static FreePPSDKDbHelper getInstance() {
		if (FREEPPDB == null) {
			// If opening fails with SQLiteException, this returns null and leaves FREEPPDB null,
			// so the next call retries construction.
			try {
				FREEPPDB = new FreePPSDKDbHelper();
			} catch (SQLiteException e) {
				Print.e(TAG, "create FreePPSDKDB error!!!", e);
				FREEPPDB = null;
			}
		}
		return FREEPPDB;
	}

	public SQLiteDatabase getSqlDataBase() {
		return m_sqlLiteDb;
	}

}
