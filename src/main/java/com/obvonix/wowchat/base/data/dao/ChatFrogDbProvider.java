/*
 * Holds the schema work for the shared database, chosen by a mode number. Mode -1 deletes every
 * row from fifteen tables and leaves their schema in place, mode 0 creates eight tables from their
 * column classes' SQL, and any other value does nothing. ChatFrogDb calls mode 0 from its helper's
 * onCreate and mode -1 from clearDataBase.
 */
package com.obvonix.wowchat.base.data.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obvonix.wowchat.contact.data.table.ContactColumns;
import com.obvonix.wowchat.contact.data.table.ContactGroupColumns;
import com.obvonix.wowchat.contact.data.table.ContactGroupMemberColumns;
import com.obvonix.wowchat.contact.data.table.FreePpMemberColumns;
import com.obvonix.wowchat.ignore.moments.dao.table.MomentsAttachColumns;
import com.obvonix.wowchat.ignore.moments.dao.table.MomentsColumns;
import com.obvonix.wowchat.ignore.moments.dao.table.MomentsCommentColumns;
import com.obvonix.wowchat.team.data.table.CompanyContactColumns;
import com.obvonix.wowchat.team.data.table.CompanyDepartmentColumns;
import com.obvonix.wowchat.team.data.table.GroupLogoColumns;
import com.obvonix.wowchat.voip.freepp.data.table.MeetingRecordColumns;
import com.obvonix.wowchat.voip.freepp.data.table.RecordCallColumns;

public class ChatFrogDbProvider {

    private static final String TAG = ChatFrogDbProvider.class.getSimpleName();

    public static void createProvider(SQLiteDatabase mSqlDB, int ugprade, Context mContext) {
	switch (ugprade) {
	    case -1:
		// A delete with a null where clause removes all rows; each delete runs separately, so an
		// exception partway through leaves the earlier tables already emptied.
		mSqlDB.delete(CompanyContactColumns.TABLE_NAME, null, null);
		mSqlDB.delete(CompanyDepartmentColumns.TABLE_NAME, null, null);
		mSqlDB.delete(GroupLogoColumns.TABLE_NAME, null, null);
		mSqlDB.delete("moments_attach", null, null);
		mSqlDB.delete("moments", null, null);
		mSqlDB.delete("moments_comment", null, null);
		mSqlDB.delete(ContactColumns.TABLE_NAME, null, null);
		mSqlDB.delete(ContactGroupMemberColumns.TABLE_NAME, null, null);
		mSqlDB.delete(ContactGroupColumns.TABLE_NAME, null, null);
		mSqlDB.delete(FreePpMemberColumns.TABLE_NAME, null, null);
		mSqlDB.delete(MeetingRecordColumns.TABLE_NAME, null, null);
		mSqlDB.delete(RecordCallColumns.TABLE_NAME, null, null);
		mSqlDB.delete("contact_info_table", null, null);
		mSqlDB.delete("phone_number_table", null, null);
		mSqlDB.delete("freepp_account_table", null, null);
		break;
	    case 0:
		// Both routes from ChatFrogDb run this inside a transaction, either the override's own or
		// the one the base helper wraps around onCreate, so one failing statement rolls back all
		// eight creates.
		createTable(mSqlDB, true);
		break;
	    default:
		break;
	}
    }

    private static void dropTable(String tablename, SQLiteDatabase mSqlDB) {
	// IF EXISTS keeps this from failing when the table is absent; the name is formatted straight
	// into the SQL.
	mSqlDB.execSQL(String.format("DROP TABLE IF EXISTS %s", tablename));
    }

    private static void createTable(SQLiteDatabase mSqlDB, boolean create) {
	mSqlDB.execSQL(CompanyContactColumns.SQL_TABLE_CREATE);
	mSqlDB.execSQL(CompanyDepartmentColumns.SQL_TABLE_CREATE);
	mSqlDB.execSQL(GroupLogoColumns.SQL_TABLE_CREATE);
	mSqlDB.execSQL(MomentsAttachColumns.SQL_TABLE_CREATE);
	mSqlDB.execSQL(MomentsColumns.SQL_TABLE_CREATE);
	mSqlDB.execSQL(MomentsCommentColumns.SQL_TABLE_CREATE);
	mSqlDB.execSQL(MeetingRecordColumns.SQL_TABLE_CREATE);
	mSqlDB.execSQL(RecordCallColumns.SQL_TABLE_CREATE);
    }


}
