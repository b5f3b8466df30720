/*
 * Keeps one process-wide SQLite connection: getInstance builds it lazily with the context from
 * ChatConfig, and the constructor asks the nested helper for a writable database, falling back to
 * a readable one if that throws. The helper overrides getWritableDatabase so that an existing file
 * is opened directly and its stored version is reconciled with DATABASE_VERSION. Table creation
 * and row clearing are delegated to ChatFrogDbProvider, and other classes reach the connection
 * through getSqlDateBase.
 */
package com.obvonix.wowchat.base.data.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.quarovex.freeppsdk.util.Print;
import com.obvonix.wowchat.base.data.ChatConfig;

import java.io.File;

public class ChatFrogDb {
    private static final String TAG = ChatFrogDb.class.getSimpleName();
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mSqlLiteDb;
    /**
     * Created under getInstance's lock, so the constructor runs only once per process.
     */
    private static ChatFrogDb mFreeppDb;

    private static final int DATABASE_VERSION = 13;
    private static final String DATABASE_NAME = "wowChatTemp";
    /**
     * Static so that the nested helper's onCreate can pass it on to ChatFrogDbProvider.
     */
    private static Context mContext = null;

    private ChatFrogDb(Context ctx) {
	mContext = ctx;
	try {
	    if (mDbHelper == null) {
		mDbHelper = new DatabaseHelper(ctx);
	    }

	    if (mSqlLiteDb == null) {
		mSqlLiteDb = mDbHelper.getWritableDatabase();
	    }

	    if (mSqlLiteDb != null) {
		mSqlLiteDb.isOpen();
		// Readers on other threads see the last committed rows while a save's transaction runs.
		mSqlLiteDb.enableWriteAheadLogging();
	    }
	} catch (SQLiteException ex) {
	    Print.w(TAG, "get getWritableDatabase error. info=" + ex.getMessage());

	    if (mDbHelper != null) {
		// With this fallback the instance still holds a handle, possibly read-only, when the
		// writable open fails.
		mSqlLiteDb = mDbHelper.getReadableDatabase();
	    }
	}
    }

    public static synchronized ChatFrogDb getInstance() {

	Print.d(TAG, String.format("execute FreeppDb getInstance() method %s", System.currentTimeMillis()));

	if (mFreeppDb == null) {
	    mFreeppDb = new ChatFrogDb(ChatConfig.getContext());
	}

	return mFreeppDb;
    }

    public SQLiteDatabase getSqlDateBase() {
	return mSqlLiteDb;
    }

    public void close() {
    	mSqlLiteDb.close();
	mDbHelper.close();
    }

    @Override
    protected void finalize() throws Throwable {
        Print.i(TAG, "DB CLOSE");
        close();
        super.finalize();
    }

    public void clearDataBase() {
	// Mode -1 deletes the rows of the listed tables but keeps their schema and the stored version.
	ChatFrogDbProvider.createProvider(mSqlLiteDb, -1, mContext);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
	private File m_dbFile;

	DatabaseHelper(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	    m_dbFile = context.getDatabasePath(DATABASE_NAME);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	    ChatFrogDbProvider.createProvider(db, 0, mContext);
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
	    SQLiteDatabase database = null;

	    // An existing file is opened by path rather than through the base helper, so the version
	    // check below decides what runs.
	    if(m_dbFile.exists()) {
		database = SQLiteDatabase.openDatabase(m_dbFile.toString(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		int version = database.getVersion();
		String s = String.format("old database version is %s", version);
		Print.d(TAG, s);

		if (version != DATABASE_VERSION) {
		    database.beginTransaction();

		    try {
			// Version 0 means the file exists but has no recorded schema, so the tables are
			// created as they would be for a new file.
			if (version == 0) {
			    onCreate(database);
			}
			else {
			    // A newer file, for example version 14 against 13, is returned untouched and keeps
			    // its version.
			    if (version > DATABASE_VERSION) {
				Print.w(TAG, String.format("Can't downgrade read-only database from version %s to %s %s", version, DATABASE_VERSION, database.getPath()));
				database.setTransactionSuccessful();
				return database;
			    }

			    // onUpgrade only logs, so a file at version 12, for example, gets no schema change
			    // and is simply stamped 13 below.
			    onUpgrade(database, version, DATABASE_VERSION);
			}

			database.setVersion(DATABASE_VERSION);
			database.setTransactionSuccessful();
		    }
		    finally {
			// Runs on every path, including the early return, so the transaction is always closed;
			// a thrown error rolls back the create and the version change.
			database.endTransaction();
		    }
		}
	    }
	    else {
		// No file exists yet, so the base helper creates it and calls onCreate.
		database = super.getWritableDatabase();
	    }

	    return database;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    Print.d(TAG, "onUpgrade -- oldversion=" + oldVersion + ", newVersion=" + newVersion);
	}
    }
}
