/*
 * Stores and reads VoIP call history in two SQLite tables through the database handle inherited
 * from DataProvider, reached through one shared instance. Each call is a row in record_call. For a
 * call whose type is meeting_type, each member also gets a row in meeting_record_call. A member
 * row's meeting_create_time equals the parent call's create_time, and that value is the only link
 * between the two tables. Reading returns up to 100 calls from the last fourteen days, newest
 * first, with their members attached and with names and avatars filled in from ChatConfig's
 * contact list.
 */
package com.obvonix.wowchat.voip.freepp.dataprovider;

import android.content.ContentValues;
import android.database.Cursor;

import com.obvonix.wowchat.base.data.ChatConfig;
import com.obvonix.wowchat.base.data.dao.DataProvider;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.voip.freepp.data.info.VoipRecordInfo;

import java.util.ArrayList;

import org.rallera.base.util.LogUtil;

public class RecordDataProvider extends DataProvider{

    /**
     * Created eagerly when the class loads; together with the private constructor, getInstance
     * always returns this one object.
     */
    private static RecordDataProvider ourInstance = new RecordDataProvider();

    public static RecordDataProvider getInstance() {
        return ourInstance;
    }

    private RecordDataProvider() {
    }

    public void insertContactRecord(VoipRecordInfo recorInfo) throws Exception {
        LogUtil.d("hangup here is test to insert RECORD");
        // Looks for an existing row with the same create_time and call_type, passing the time as
        // its decimal string so it binds as a query argument.
        Cursor cursor = mSqlDB.rawQuery("select * from record_call where create_time = ? and call_type = ?;",
                new String[]{"" + recorInfo.getRecordStatue().getTimeLong(), recorInfo.getRecordStatue().getCallType()});
        // When a match exists the method only closes the cursor, so neither the call row nor any
        // of its member rows is written again.
        if(cursor != null && cursor.moveToFirst()) {
            cursor.close();
        }else {
            if (cursor != null) {
                cursor.close();
            }
            //同一时间、同一类型的记录不存在时才插入
            ContentValues contentValue = new ContentValues();
            contentValue.put("free_pp_id", recorInfo.getFreePpId());
            contentValue.put("phone", recorInfo.getContactPhone());
            contentValue.put("account", recorInfo.getAccount());
            contentValue.put("create_time", recorInfo.getRecordStatue().getTimeLong());
            contentValue.put("call_type", recorInfo.getRecordStatue().getCallType());
            contentValue.put("statue_type", recorInfo.getRecordStatue().getStatueType());
            contentValue.put("call_time", recorInfo.getRecordStatue().getCallTime());
            // Stored as the enum's ordinal and read back as an int, so reordering that enum's
            // constants would change how rows already stored are decoded.
            contentValue.put("hangup_reason", recorInfo.getRecordStatue().getHangupReason().ordinal());
            // insertOrThrow raises an SQLException on failure instead of returning -1, and the
            // exception propagates to the caller through the throws clause.
            mSqlDB.insertOrThrow("record_call", null, contentValue);
            if(recorInfo.getRecordStatue().getCallType().equals("meeting_type")) {
                for(VoipRecordInfo meeting : recorInfo.getMeetingRecordList()) {
                    ContentValues values = new ContentValues();
                    // Every member row carries the parent call's create_time, which
                    // getAllFreeContactRecord uses to find the members again; member rows store no
                    // hangup_reason.
                    values.put("meeting_create_time", recorInfo.getRecordStatue().getTimeLong());
                    values.put("free_pp_id", meeting.getFreePpId());
                    values.put("phone", meeting.getContactPhone());
                    values.put("account", meeting.getAccount());
                    values.put("create_time", meeting.getRecordStatue().getTimeLong());
                    values.put("call_type", meeting.getRecordStatue().getCallType());
                    values.put("statue_type", meeting.getRecordStatue().getStatueType());
                    values.put("call_time", meeting.getRecordStatue().getCallTime());
                    mSqlDB.insertOrThrow("meeting_record_call", null, values);
                }
            }
        }
    }

    /**
     * Both deletes have no where clause, so every call and every member row is removed.
     */
    public void deleteRecord() {
        mSqlDB.delete("record_call", null, null);
        mSqlDB.delete("meeting_record_call", null, null);
    }

    public  ArrayList<VoipRecordInfo> getAllFreeContactRecord () {
        long nowTime = System.currentTimeMillis();
        // 7*24*60*60*1000 is 604,800,000 ms, one week; doubled it is 1,209,600,000 ms, fourteen
        // days, which still fits in an int before it is subtracted from the long.
        long twoWeeksAgo = nowTime - 7 * 24 * 60 * 60 * 1000 * 2;
        // The bounds are written into the SQL text. between includes both ends, and at most 100
        // rows come back, newest create_time first.
        String sqlString = "select * from record_call where create_time between " + twoWeeksAgo + " and " +
                nowTime + " order by " + "create_time" + " desc limit " + 100 + ";";
        LogUtil.d("sqlite is " + sqlString );
        Cursor cursor =  mSqlDB.rawQuery(sqlString, null);
        ArrayList<VoipRecordInfo> contactRecordList = new ArrayList<VoipRecordInfo>();
        if(cursor != null && cursor.moveToFirst()) {
            do {
                VoipRecordInfo info = new VoipRecordInfo();
                String phone = cursor.getString(cursor.getColumnIndex("phone"));
                info.setContactPhone(phone);
                info.setFreePpId(cursor.getString(cursor.getColumnIndex("free_pp_id")));
                info.setAccount(cursor.getString(cursor.getColumnIndex("account")));


                //record_call
                VoipRecordInfo.RecordStatue statue = new VoipRecordInfo.RecordStatue();
                statue.setTimeLong(cursor.getLong(cursor.getColumnIndex("create_time")));
                statue.setCallTime(cursor.getLong(cursor.getColumnIndex("call_time")));
                statue.setCallType(cursor.getString(cursor.getColumnIndex("call_type")));
                statue.setStatueType(cursor.getString(cursor.getColumnIndex("statue_type")));
                // Reads back the ordinal that insertContactRecord wrote.
                statue.setHangupReason(cursor.getInt(cursor.getColumnIndex("hangup_reason")));
                info.setRecordStatue(statue);

                // Each meeting call runs its own member query, keyed by the call's create_time.
                if(statue.getCallType().equals("meeting_type")){
                    Cursor meetingCursor = mSqlDB.rawQuery("select * from meeting_record_call where " +
                            "meeting_create_time" + " = " + info.getRecordStatue().getTimeLong(), null);
                    if(meetingCursor != null && meetingCursor.moveToFirst()) {
                        // Jumping to the last row and stepping back with moveToPrevious adds the
                        // members in reverse of the order the query returned them.
                        meetingCursor.moveToLast();
                        do{
                            VoipRecordInfo meetingInfo = new VoipRecordInfo();
                            String meetingPhone =  meetingCursor.getString(meetingCursor.getColumnIndex("phone"));
                            meetingInfo.setContactPhone(meetingPhone);
                            meetingInfo.setAccount(meetingCursor.getString(meetingCursor.getColumnIndex("account")));
                            meetingInfo.setFreePpId(meetingCursor.getString(meetingCursor.getColumnIndex("free_pp_id")));
                            VoipRecordInfo.RecordStatue meetingStatue = new VoipRecordInfo.RecordStatue();
                            meetingStatue.setTimeLong(meetingCursor.getLong(meetingCursor.getColumnIndex("create_time")));
                            meetingStatue.setCallTime(meetingCursor.getLong(meetingCursor.getColumnIndex("call_time")));
                            meetingStatue.setCallType(meetingCursor.getString(meetingCursor.getColumnIndex("call_type")));
                            meetingStatue.setStatueType(meetingCursor.getString(meetingCursor.getColumnIndex("statue_type")));
                            meetingInfo.setRecordStatue(meetingStatue);
                            FreePpContactInfo meetingContact = ChatConfig.isFreeppIdInList(meetingInfo.getFreePpId());
                            // A member who is no contact (such as the user) keeps the stored row.
                            if (meetingContact != null) {
                            meetingInfo.setContactName(meetingContact.getContactName());
                            meetingInfo.setContactAvatar(meetingContact.getContactAvatarPath());
                            // For a known contact, the stored phone is replaced by the contact's
                            // match number.
                            meetingInfo.setContactPhone(meetingContact.getPhoneNumberInfo().getMatchNumber());
                            }
                            //添加会议成员的通话记录
                            info.addMeetingRecord(meetingInfo);
                        }while(meetingCursor.moveToPrevious());
                    }
                    if (meetingCursor != null) {
                        meetingCursor.close();
                    }
                }
                // Unlike for members, the call's own phone is kept from the row; only the name and
                // avatar come from the contact list, and both stay unset when the id is not found.
                FreePpContactInfo contactInfo = ChatConfig.isFreeppIdInList(info.getFreePpId());
                if (contactInfo != null) {
                    info.setContactName(contactInfo.getContactName());
                    info.setContactAvatar(contactInfo.getContactAvatarPath());
                }
                contactRecordList.add(info);
            }while(cursor.moveToNext());
        }
        // Runs whether or not rows matched, so an empty query still closes its cursor and returns
        // an empty list.
        if (cursor != null) {
            cursor.close();
        }
        return contactRecordList;
    }
}
