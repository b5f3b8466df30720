/*
 * Declares what the VoIP module needs from its host app: contact and FreePP contact lookups by id,
 * phone number, account or search key, stored call records, a SQLite database and a call-time
 * statistics hook. VoipModule keeps the implementation passed to initialize and exposes it through
 * getModuleNeed.
 */
package com.obvonix.wowchat.voip;

import android.database.sqlite.SQLiteDatabase;

import com.obvonix.wowchat.base.data.entity.ContactInfo;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.voip.freepp.data.info.VoipRecordInfo;

import java.util.List;

public interface VoipModuleNeed
{
    public List<FreePpContactInfo> getAllFreePpInfo();

    public List<ContactInfo> getAllContacts();

    public List<VoipRecordInfo> getAllFreeContactRecord();


    /**
     * Called by VoipModule.statisticsTotalNetCallTime with the record's call type and time.
     */
    public void statisticsTotalNetCallTime(String callType, Long time, int reason);

    public SQLiteDatabase getSQLiteDatabase();

    public List<ContactInfo> searchContactByKey(String params);

    public List<ContactInfo> reloadAllContactInfo();

    public FreePpContactInfo getFreeppContactByFreePPId(String freeppId);

    public FreePpContactInfo getFreeppContactByFreePPPhoneNumber(String phoneNumber);

    public FreePpContactInfo getFreeppContactByFreePPAcount(String account);

    public ContactInfo getContactInfoByPhoneNumber(String phoneNumber);
}
