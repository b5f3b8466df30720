/*
 * Static helpers that read and write the SDK's SQLite tables: key/value rows in profile_table,
 * account and ID pairs in account_cache, session rows in session_table and message-to-session
 * links in message_table. Each method fetches the shared connection from
 * FreePPSDKDbHelper.getInstance() itself. The upserts query for an existing row and then update or
 * insert inside one transaction, catching exceptions so that a failed write rolls back with only a
 * printed stack trace. Reads map cursor columns by position and return null when no row matches.
 */
package com.quarovex.freeppsdk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quarovex.freeppsdk.entity.MessageEntity;
import com.quarovex.freeppsdk.entity.SessionEntity;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DBHelpUtil {
	public static final String KEY_MOBILE_SERVER = "mobile_api_server";
	public static final String KEY_MOBILE_SERVER_PORT = "mobile_api_server_port";
	public static final String KEY_APP_KEY = "_appkey";
	public static final String KEY_CHANNEL = "_channel";
	public static final String KEY_APP_ACCOUNT = "_app_account";
	public static final String KEY_FREEPP = "freepp";
	public static final String KEY_PASSWORD = "pw";
	public static final String KEY_RS_SERVER_PORT = "rs_port";
	public static final String LAST_CHECK_PROFILE = "last_check_my_profile";
	public static final String KEY_ROOTCS_ADDRESS = "rootcs.address";
	public static final String KEY_CALLERNAME = "callerName"; 
	public static final String KEY_CALLERNUMBER = "callerNumber";

	// File server /////////////////////////////////////////////////////////////
	public static final String KEY_FILE_SERVER = "file_server";
	public static final String KEY_FILE_SERVER_PORT = "file_server_port";
	
	// Push Server /////////////////////////////////////////////////////////////
	public static final String KEY_PUSH_SERVER = "push_api_server";
	
	public static final String KEY_PUSH_SERVER_PORT = "push_api_server_port";
	
	// FPS server	///////////////////////////////////////////////////////////
	public static final String KEY_FPS_SERVER = "fps_server";

	public static final String KEY_FPS_SERVER_PORT = "fps_server_port";
	
	// RS server	/////////////////////////////////////////////////////////////
	public static final String KEY_RS_SERVER = "rs_server";

	// CS Server	////////////////////////////////////////////////////////////
	public static final String KEY_CS_SERVER = "cs_server";

	// SESSION ID /////////////////////////////////////////////////////////////
	public static final String KEY_SESSION = "session";
	
	
	
	
	/**
	 * Returns column 1 of the first profile_table row whose key matches, or null when none does;
	 * with duplicate keys, the first row the query returns wins.
	 */
	public static String getProfileValue(String key){
		SQLiteDatabase sql = FreePPSDKDbHelper.getInstance().getSqlDataBase();
		String table = "profile_table";
		String selection = "key=?";
		String selectionArgs[] = {key}; 
		Cursor c = sql.query(table, ProfileTable.All_COLUMNS, selection, selectionArgs, null, null, null);
		String v = null;
		if(c.moveToFirst()){
			v = c.getString(1);
		}
		c.close();
		return v;
	}
	
	/**
	 * Returns the number of deleted rows, 0 when the key was absent.
	 */
	public static int removeProfile(String key){
		SQLiteDatabase sql = FreePPSDKDbHelper.getInstance().getSqlDataBase();
		String table = "profile_table";
		String whereClause = "key=?";
		String whereArgs[] = {key}; 
		int i = sql.delete(table, whereClause, whereArgs);
		
		return i;
	}
	
	
	/**
	 * Batch upsert: reads every existing key (cursor column 0) once, then updates matching rows
	 * and inserts the rest, all in one transaction. A null map or any SQL error is caught and
	 * printed, setTransactionSuccessful is skipped, and endTransaction rolls back every write from
	 * this call. Example: with stored keys {a} and map {a=1, b=2}, a is updated and b inserted.
	 */
	public static void insertOrUpdateProfile(Map<String, String>profile){
		SQLiteDatabase sql = FreePPSDKDbHelper.getInstance().getSqlDataBase();
		String table = "profile_table";
		sql.beginTransaction();
		try{
			Cursor cursor = sql.query(table, ProfileTable.All_COLUMNS  
				, null, null, null, null, null);
			Set<String> keys = new HashSet<String>();
			if(cursor.moveToFirst()){
				do{
					String key = cursor.getString(0);
					keys.add(key);
				}while(cursor.moveToNext());
			}
			cursor.close();
			Iterator<Map.Entry<String, String>> it = profile.entrySet().iterator();
			ContentValues values = new ContentValues();
			while (it.hasNext()) {
				Map.Entry<String, String> p = it.next();
				String k = p.getKey();
				String v = p.getValue();
				// Cleared on each pass so one ContentValues can be reused without carrying over
				// the previous entry.
				values.clear();
				values.put("key", k);
				values.put("value", v);
				if(keys.contains(k)) {
					sql.update(table, values, "key=?",new String[] { k });
				}else{
					sql.insert(table, null, values);
				}
			}
			sql.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			sql.endTransaction();
		}
	}
	
	/**
	 * Single-key upsert; the lookup and the write share one transaction, and an exception is
	 * printed and rolls back the write.
	 */
	public static void insertOrUpdateProfile(String profileKey,String profileValue){
		SQLiteDatabase sql = FreePPSDKDbHelper.getInstance().getSqlDataBase();
		String table = "profile_table";
		sql.beginTransaction();
		try{
			Cursor cursor = sql.query(table, ProfileTable.All_COLUMNS  
				, "key=?",new String[] { profileKey }, null, null, null);
			if(cursor.moveToFirst()){
				ContentValues values = new ContentValues();
				values.put("key", profileKey);
				values.put("value", profileValue);
				sql.update(table, values, "key=?",new String[] { profileKey });
			}else{
				ContentValues values = new ContentValues();
				values.put("key", profileKey);
				values.put("value", profileValue);
				sql.insert(table, null, values);
			}
			cursor.close();
			sql.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			sql.endTransaction();
		}
	}
	
	/**
	 * Returns column 0 of the first account_cache row whose freepp_id matches, or null;
	 * getFreePPIDFromAccountCacheTable reads the opposite column.
	 */
	public static String getAppAcountFromAccountCacheTable(String freeppID){
		SQLiteDatabase sql = FreePPSDKDbHelper
				.getInstance().getSqlDataBase();

		String table = "account_cache";
		String selection = "freepp_id=?";
		String selectionArgs[] = new String[] { freeppID };
		String appAccount = null;

		Cursor c = sql.query(table, AccountCacheTable.All_COLUMNS, selection,
				selectionArgs, null, null, null);
		if (c.moveToFirst()) {
			appAccount = c.getString(0);
		}
		c.close();
		return appAccount;
	}
	
	
	/**
	 * Looks up by account and returns column 1 of the first match, or null.
	 */
	public static String getFreePPIDFromAccountCacheTable(String appAccount){
		SQLiteDatabase sql = FreePPSDKDbHelper
				.getInstance().getSqlDataBase();

		String table = "account_cache";
		String selection = "account=?";
		String selectionArgs[] = new String[] { appAccount };
		String freepp = null;

		Cursor c = sql.query(table, AccountCacheTable.All_COLUMNS, selection,
				selectionArgs, null, null, null);
		if (c.moveToFirst()) {
			freepp = c.getString(1);
		}
		c.close();
		return freepp;
	}
	
	/**
	 * Upsert keyed on session_id: the same ContentValues feeds the update or the insert, so an
	 * update rewrites every column, including session_id with its own value.
	 */
	public static void insertOrUpdateSessionTable(String sessionID, String serverIP
			, int serverPort, int sessionType, String freeppID){
		SQLiteDatabase sql = FreePPSDKDbHelper.getInstance().getSqlDataBase();
		String table = "session_table";
		sql.beginTransaction();
		try{
			Cursor cursor = sql.query(table, SessionTable.All_COLUMNS  
				, "session_id=?",new String[] { sessionID }, null, null, null);
			ContentValues values = new ContentValues();
			values.put("session_id", sessionID);
			values.put("server_ip", serverIP);
			values.put("server_port", serverPort);
			values.put("session_type", sessionType);
			values.put("freeppd_id", freeppID);
			if(cursor.moveToFirst()){
				sql.update(table, values, "session_id=?",new String[] { sessionID });
			}else{
				sql.insert(table, null, values);
			}
			cursor.close();
			sql.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			sql.endTransaction();
		}
	}
	
	/**
	 * Upsert keyed on account; an update also rewrites account with the same value and replaces
	 * freepp_id. Errors are printed and roll back the write.
	 */
	public static void insertOrUpdateAccountCache(String account, String freepp){
		SQLiteDatabase sql = FreePPSDKDbHelper.getInstance().getSqlDataBase();
		String table = "account_cache";
		sql.beginTransaction();
		try{
			Cursor cursor = sql.query(table, AccountCacheTable.All_COLUMNS  
				, "account=?",new String[] { account }, null, null, null);
			ContentValues values = new ContentValues();
			values.put("account", account);
			values.put("freepp_id", freepp);
			if(cursor.moveToFirst()){
				sql.update(table, values, "account=?",new String[] { account });
			}else{
				sql.insert(table, null, values);
			}
			cursor.close();
			sql.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			sql.endTransaction();
		}
	}
	
	/**
	 * Builds a SessionEntity from cursor columns 0 to 4 by position, so the setters depend on the
	 * column order of SessionTable.All_COLUMNS; returns null when no row matches.
	 */
	public static SessionEntity getSessionEntity(String sessionID){
		SQLiteDatabase sql = FreePPSDKDbHelper.getInstance().getSqlDataBase();
		String table = "session_table";
		Cursor c = sql.query(table, SessionTable.All_COLUMNS,
				"session_id=?", new String[] { sessionID }, null, null, null);
		SessionEntity entity = null;
		if (c.moveToFirst()) {
			entity = new SessionEntity();
			entity.setSessionID(c.getString(0));
			entity.setServerIP(c.getString(1));
			entity.setServerPort(c.getInt(2));
			entity.setSessionType(c.getInt(3));
			entity.setOwner(c.getString(4));
		}
		c.close();
		return entity;
		
	}
	
	/**
	 * Returns a MessageEntity with columns 0 and 1 mapped to message ID and session ID, or null
	 * when msgID is not stored.
	 */
	public static MessageEntity getMessageEntity(String msgID){
		SQLiteDatabase sql = FreePPSDKDbHelper.getInstance().getSqlDataBase();

		String table = "message_table";
		Cursor c = sql.query(table, MessageTable.All_COLUMNS
				,  "messageid=?", new String[] {msgID } , null, null,
				null);
		MessageEntity entity = null;
		if (c.moveToFirst()) {
			entity = new MessageEntity();
			entity.setMessageID(c.getString(0));
			entity.setSessionID(c.getString(1));
		}
		c.close();
		return entity;
	}
	
	
	/**
	 * Plain insert with no existence check or transaction; SQLiteDatabase.insert returns -1 on
	 * failure instead of throwing, and that result is discarded.
	 */
	public static void insertMessageRecord(String messageID, String sessionID){
		SQLiteDatabase sql = FreePPSDKDbHelper.getInstance().getSqlDataBase();
		ContentValues values = new ContentValues();
		values.put("messageid", messageID);
		values.put("session_id", sessionID);
		sql.insert("message_table", null, values);
	}

	/**
	 * Deletes message_table rows by messageid and session_table rows whose session_id equals the
	 * same ID; without a transaction, each delete commits on its own.
	 */
	public static void clearMessageCache(String messageID) {
		FreePPSDKDbHelper db = FreePPSDKDbHelper.getInstance();

		db.getSqlDataBase().delete("message_table",
			"messageid=?", new String[] { messageID });

		db.getSqlDataBase().delete("session_table",
				"session_id=?", new String[] { messageID });
	}

	/**
	 * Empties all four tables atomically. Unlike the upserts there is no catch: an exception still
	 * ends the transaction unsuccessful, rolling back all four deletes, and then propagates.
	 */
	public static void clearDatabase() {
		FreePPSDKDbHelper db = FreePPSDKDbHelper.getInstance();
		db.getSqlDataBase().beginTransaction();
		try{
			db.getSqlDataBase().delete("account_cache", null, null);
			db.getSqlDataBase().delete("message_table", null,
					null);
			db.getSqlDataBase().delete("session_table", null,
					null);
			db.getSqlDataBase().delete("profile_table", null,
					null);
			db.getSqlDataBase().setTransactionSuccessful();
		}finally{
			db.getSqlDataBase().endTransaction();
		}
		
	}
	

}
