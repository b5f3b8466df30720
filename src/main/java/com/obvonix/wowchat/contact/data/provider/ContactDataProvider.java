/*
 * Keeps the app's local contact store in one SQLite database: phone contacts, their numbers,
 * accounts bound to numbers, cached members, and contact groups with their members. The
 * constructor runs the table creation statements, and every method then works on that one handle.
 * Read methods join contact_info_table to phone_number_table by contactId, and phone_number_table
 * to freepp_account_table where matchPhoneNumber equals the account's phoneNumber. They then fold
 * the rows into ContactInfo or FreePpContactInfo objects. Some lookups by account id or account
 * name fall back from the joined tables to the account or member tables, and then to a remote
 * CheckUserInfo lookup. Write methods insert, replace or delete rows, some of them inside
 * transactions.
 */
package com.obvonix.wowchat.contact.data.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.obvonix.wowchat.base.data.entity.ContactInfo;
import com.obvonix.wowchat.base.data.entity.FreePpAccountInfo;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.base.data.entity.PhoneNumber;
import com.obvonix.wowchat.base.data.entity.PhoneNumberInfo;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.base.util.PinYinUtil;
import com.obvonix.wowchat.contact.biz.CheckUserInfo;
import com.obvonix.wowchat.contact.data.entity.ContactGroupInfo;
import com.obvonix.wowchat.contact.data.entity.GroupInfo;
import com.obvonix.wowchat.contact.data.table.ContactGroupColumns;
import com.obvonix.wowchat.contact.data.table.ContactGroupMemberColumns;
import com.obvonix.wowchat.contact.data.table.ContactInfoColumns;
import com.obvonix.wowchat.contact.data.table.FreePpAccountColumns;
import com.obvonix.wowchat.contact.data.table.FreePpMemberColumns;
import com.obvonix.wowchat.contact.data.table.PhoneNumberColumns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.rallera.base.util.LogUtil;

/**
 * One instance wraps one database handle. Its only state besides the handle is
 * freePpContactInfoFromWeb, which the two synchronized check methods share with their remote
 * listeners.
 */
public class ContactDataProvider {

    /**
     * The handle given to the constructor. Every query and write in the class goes through it, and
     * getDatabase hands the same object out, so work a caller does on it touches the same tables.
     */
    private SQLiteDatabase mSqlDB;

    /**
     * Map keys read by insertTempContact and insertFreePpAccountTable. The value under _PHONE
     * lands in bind_mobile of free_pp_member or in phoneNumber of freepp_account_table.
     * _FREE_PP_ID is the key both methods use to find an existing row, by free_pp_id or by
     * freePpId.
     */
    public final static String _PHONE = "phone";
    public final static String _ACCOUNT = "account";
    public final static String _NICKNAME = "nickname";
    public final static String _AVATAR = "avatar";
    public final static String _FREE_PP_ID = "freePpId";

    /**
     * Tables are created here, so the handle must already be open and writable at construction. An
     * SQLException from any create statement propagates out of the constructor, and no instance is
     * made.
     */
    public ContactDataProvider(SQLiteDatabase database) {
        this.mSqlDB = database;
        onCreate();
    }

    /**
     * Returns the shared handle itself, not a copy or a new connection.
     */
    public SQLiteDatabase getDatabase() {
        return mSqlDB;
    }

    /**
     * Runs six create statements in a fixed order: contacts, numbers, bound accounts, cached
     * members, groups and group members. Each is a plain execSQL outside any transaction, so a
     * failing one stops the ones after it and leaves the earlier tables in place.
     */
    private void onCreate() {
        mSqlDB.execSQL(ContactInfoColumns.CREATE_TABLE_SQL);
        mSqlDB.execSQL(PhoneNumberColumns.CREATE_TABLE_SQL);
        mSqlDB.execSQL(FreePpAccountColumns.CREATE_TABLE_SQL);
        mSqlDB.execSQL(FreePpMemberColumns.SQL_TABLE_CREATE);
        mSqlDB.execSQL(ContactGroupColumns.SQL_TABLE_CREATE);
        mSqlDB.execSQL(ContactGroupMemberColumns.SQL_TABLE_CREATE);
    }

    /**
     * Builds the full contact list: one ContactInfo per contact, with its numbers and, per number,
     * the bound account if there is one. The SQL joins each number to an account by
     * matchPhoneNumber, groups by phone and orders by fullNamePinYin. The rows are then folded by
     * contactId. Contacts without numbers are completed by a second query.
     */
    public ArrayList<ContactInfo> getAllContacts() {
        // GROUP BY phone keeps one row for each distinct number text. If two contacts store the
        // same number, only one of them gets that number here. Rows whose phone is NULL also fall
        // into one single group.
        String sql = "select * ,count(DISTINCT phone) from (select a.contactId,a.contactName,a.contactAvatarPath,a.dataVersion,a.fullNamePinYin,a.shortNamePinYin,a.fullNameKey,a.shortNameKey,b.phone,b.matchPhoneNumber,c.freePpId,c.freePpAccount,c.freeppAvatarPath,c.nickName,c.nickNamePinYin,c.shortNickNamePinYin,c.nickNameKey,c.shortNickNamePinYin from contact_info_table a left join phone_number_table b on a.contactId=b.contactId left join freepp_account_table c on b.matchPhoneNumber=c.phoneNumber) GROUP BY phone order by fullNamePinYin";
        LogUtil.d("getAllContacts sql is " + sql);
        Cursor cursor = mSqlDB.rawQuery(sql, null);
        ArrayList<ContactInfo> infoArrayList = new ArrayList<ContactInfo>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Runs parallel to infoArrayList: the index of an id here is the index of its
                // ContactInfo there. contains and indexOf scan linearly, so the fold takes time
                // quadratic in the number of contacts.
                ArrayList<String> contactIdList = new ArrayList<String>();
                do {
                    PhoneNumber phoneNum = new PhoneNumber();
                    String contactId = cursor.getString(cursor.getColumnIndex("contactId"));
                    String contactname = cursor.getString(cursor.getColumnIndex("contactName"));
                    String contactAvatarPath = cursor.getString(cursor.getColumnIndex("contactAvatarPath"));
                    String pinYin = cursor.getString(cursor.getColumnIndex("fullNamePinYin"));
                    String pinYinKey = cursor.getString(cursor.getColumnIndex("fullNameKey"));
                    String shortPinYinKey = cursor.getString(cursor.getColumnIndex("shortNameKey"));
                    String phoneNumber = cursor.getString(cursor.getColumnIndex("phone"));
                    String matchPhoneNumber = cursor.getString(cursor.getColumnIndex("matchPhoneNumber"));
                    int dataVersion = cursor.getInt(cursor.getColumnIndex("dataVersion"));
                    String freePpId = cursor.getString(cursor.getColumnIndex("freePpId"));
                    String freePpAccount = cursor.getString(cursor.getColumnIndex("freePpAccount"));
                    String freePpNickName = cursor.getString(cursor.getColumnIndex("nickName"));
                    String freeAvatarPath = cursor.getString(cursor.getColumnIndex("freeppAvatarPath"));
                    phoneNum.setPhoneNumber(phoneNumber);
                    phoneNum.setMatchNumber(matchPhoneNumber);
                    // A null or empty freePpId means the left join found no account for this
                    // number. The number then keeps no account info, and its account fields from
                    // the row are ignored.
                    if (!TextUtils.isEmpty(freePpId)) {
                        FreePpAccountInfo freePpAccountInfo = new FreePpAccountInfo();
                        freePpAccountInfo.setFreePpId(freePpId);
                        freePpAccountInfo.setAccount(freePpAccount);
                        freePpAccountInfo.setNickName(freePpNickName);
                        freePpAccountInfo.setAvatarPath(freeAvatarPath);
                        phoneNum.setFreePpAccountInfo(freePpAccountInfo);
                    }
                    // A number joins the contact with the matching id: rows of two contacts with
                    // the same fullNamePinYin may come interleaved.
                    if (contactIdList.contains(contactId)) {
                        infoArrayList.get(contactIdList.indexOf(contactId)).addPhoneNumber(phoneNum);
                    } else {
                        ContactInfo contactInfo = new ContactInfo();
                        contactInfo.setContactId(contactId);
                        contactInfo.setContactName(contactname);
                        contactInfo.setContactAvatarPath(freeAvatarPath);
                        contactInfo.setPinYin(pinYin);
                        contactInfo.setPinYinKey(pinYinKey);
                        contactInfo.setShortPinYinKey(shortPinYinKey);
                        contactInfo.setDataVersion(dataVersion);
                        // A contact without a number comes with a null phone and gets no number.
                        if (!TextUtils.isEmpty(phoneNumber)) {
                            contactInfo.addPhoneNumber(phoneNum);
                        }
                        contactIdList.add(contactId);
                        infoArrayList.add(contactInfo);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // The NULL group holds one contact without a number; the others are added here, and the
        // list is sorted again.
        Cursor bare = mSqlDB.rawQuery("select contactId from contact_info_table where contactId not in (select contactId from phone_number_table)", null);
        // Records whether anything was appended, so the sort runs only when entries were added at
        // the end, out of pinyin order.
        boolean added = false;
        while (bare.moveToNext()) {
            String contactId = bare.getString(0);
            boolean listed = false;
            // Linear scan of the whole list for each numberless id. The one numberless contact
            // that came through the NULL group is found here and is not added twice.
            for (ContactInfo info : infoArrayList) {
                listed |= contactId.equals(info.getContactId());
            }
            if (!listed) {
                // Loads the contact by id. For a contact without numbers this gives an entry with
                // no numbers. It is appended at the end and placed by the sort below.
                infoArrayList.add(getContactInfoByContctId(contactId));
                added = true;
            }
        }
        bare.close();
        if (added) {
            // Collections.sort is stable, so contacts with equal pinyin keep the order the query
            // gave them.
            Collections.sort(infoArrayList, BY_PIN_YIN);
        }
        // An empty list when the query yields no rows.
        return infoArrayList;

    }

    /**
     * Returns one ContactInfo per number bound to an account. The inner joins leave out numbers
     * without accounts and contacts without numbers. Entries are not merged, so a contact with two
     * bound numbers gives two entries. Returns null, not an empty list, when no row matches.
     */
    public ArrayList<ContactInfo> getAllFreePpContactInfo() {
        LogUtil.d("getAllFreePpContactInfo start");
        String sql = "select c.contactId,c.contactName,c.contactAvatarPath,c.fullNamePinYin,c.fullNameKey,c.shortNameKey,p.phone,f.freeppAvatarPath,f.freePpId,f.freePpAccount,f.phoneNumber,f.nickName from contact_info_table c,phone_number_table p,freepp_account_table f  where f.phoneNumber=p.matchPhoneNumber and p.contactId=c.contactId order by fullNamePinYin";
        LogUtil.d("getAllFreePpContactInfo sql " + sql);
        Cursor cursor = mSqlDB.rawQuery(sql, null);
        ArrayList<ContactInfo> infoArrayList = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                infoArrayList = new ArrayList<ContactInfo>();
                do {
                    ContactInfo contactInfo = new ContactInfo();
                    PhoneNumber phoneNumberInfo = new PhoneNumber();
                    FreePpAccountInfo freePpAccountInfo = new FreePpAccountInfo();
                    String contactId = cursor.getString(cursor.getColumnIndex("contactId"));
                    String contactname = cursor.getString(cursor.getColumnIndex("contactName"));
                    String contactAvatarPath = cursor.getString(cursor.getColumnIndex("contactAvatarPath"));
                    String pinYin = cursor.getString(cursor.getColumnIndex("fullNamePinYin"));
                    String pinYinKey = cursor.getString(cursor.getColumnIndex("fullNameKey"));
                    String shortPinYinKey = cursor.getString(cursor.getColumnIndex("shortNameKey"));
                    String phoneNumber = cursor.getString(cursor.getColumnIndex("phone"));
                    String freePpId = cursor.getString(cursor.getColumnIndex("freePpId"));
                    String freePpAccount = cursor.getString(cursor.getColumnIndex("freePpAccount"));
                    String freePpNickName = cursor.getString(cursor.getColumnIndex("nickName"));
                    String freeAvatarPath = cursor.getString(cursor.getColumnIndex("freeppAvatarPath"));
                    contactInfo.setContactId(contactId);
                    contactInfo.setContactName(contactname);
                    contactInfo.setContactAvatarPath(freeAvatarPath);
                    contactInfo.setPinYin(pinYin);
                    contactInfo.setPinYinKey(pinYinKey);
                    contactInfo.setShortPinYinKey(shortPinYinKey);
                    phoneNumberInfo.setPhoneNumber(phoneNumber);
                    freePpAccountInfo.setFreePpId(freePpId);
                    freePpAccountInfo.setAccount(freePpAccount);
                    freePpAccountInfo.setNickName(freePpNickName);
                    freePpAccountInfo.setAvatarPath(freeAvatarPath);
                    phoneNumberInfo.setFreePpAccountInfo(freePpAccountInfo);
                    LogUtil.d("freePpContact " + contactname + phoneNumber);
                    // Each entry holds exactly the number of its own row together with that
                    // number's account.
                    contactInfo.addPhoneNumber(phoneNumberInfo);
                    infoArrayList.add(contactInfo);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        LogUtil.d("getAllFreePpContactInfo end");
        return infoArrayList;
    }
    /**
     * Finds contacts whose short key, full key or number contains the keyword, marks the matched
     * text with font markup, and ranks the hits. One entry is built per joined row, so a contact
     * with several numbers yields several entries, each with one number. The keyword is compared
     * with the stored keys as given; those keys are the changePinyin2Num forms written by
     * insertContact, so a name matches only for a keyword in that same form.
     */
    public ArrayList<ContactInfo> searchContactsByKey(String keyword) {
        ArrayList<ContactInfo> contactInfos = new ArrayList<>();
        ArrayList<ContactInfo> searchList = new ArrayList<>();
        String sql = "select * from (select a.contactId,a.contactName,a.contactAvatarPath,a.dataVersion,a.fullNamePinYin,a.shortNamePinYin,a.fullNameKey,a.shortNameKey,a.fullNameKeyWithSpace,b.phone,b.matchPhoneNumber,c.freePpId,c.freePpAccount,c.freeppAvatarPath,c.nickName,c.nickNamePinYin,c.shortNickNamePinYin,c.nickNameKey,c.shortNickNamePinYin from contact_info_table a left join phone_number_table b on a.contactId=b.contactId left join freepp_account_table c on b.matchPhoneNumber=c.phoneNumber) d "
                + " WHERE d.shortNameKey"
                + " like ?"
                + " or d.fullNameKey"
                + " like ?"
                + " or d.phone"
                + " like ?"
                + " order by d."
                + "fullNamePinYin";
        // The pattern %keyword% is bound three times, so a keyword found anywhere in the short
        // key, the full key or the number matches. A % or _ inside the keyword acts as a LIKE
        // wildcard.
        String likeKey = "%" + keyword + "%";
        LogUtil.d("searchContact sql is " + sql);
        Cursor cursor = mSqlDB.rawQuery(sql, new String[]{likeKey, likeKey, likeKey});
        LogUtil.d("searchContactsByKey cursor count " + cursor.getCount());
        if (cursor.moveToFirst()) {
            do {
                PhoneNumber phoneNum = new PhoneNumber();
                // No fold by contactId here: every row becomes a separate entry, ordered by
                // fullNamePinYin from the query.
                ContactInfo contactInfo = new ContactInfo();
                String contactId = cursor.getString(cursor.getColumnIndex("contactId"));
                String contactname = cursor.getString(cursor.getColumnIndex("contactName"));
                String contactAvatarPath = cursor.getString(cursor.getColumnIndex("contactAvatarPath"));
                String pinYin = cursor.getString(cursor.getColumnIndex("fullNamePinYin"));
                String pinYinKey = cursor.getString(cursor.getColumnIndex("fullNameKey"));
                String pinYinKeyWithSpc = cursor.getString(cursor.getColumnIndex("fullNameKeyWithSpace"));
                String shortPinYinKey = cursor.getString(cursor.getColumnIndex("shortNameKey"));
                String phoneNumber = cursor.getString(cursor.getColumnIndex("phone"));
                // A contact without a number has a null phone. It is made empty, so the contains
                // test on the number further down never meets null.
                phoneNumber = (phoneNumber == null) ? "" : phoneNumber;
                String matchPhoneNumber = cursor.getString(cursor.getColumnIndex("matchPhoneNumber"));
                String freePpId = cursor.getString(cursor.getColumnIndex("freePpId"));
                String freePpAccount = cursor.getString(cursor.getColumnIndex("freePpAccount"));
                String freePpNickName = cursor.getString(cursor.getColumnIndex("nickName"));
                String freeAvatarPath = cursor.getString(cursor.getColumnIndex("freeppAvatarPath"));
                phoneNum.setPhoneNumber(phoneNumber);
                phoneNum.setMatchNumber(matchPhoneNumber);
                if (!TextUtils.isEmpty(freePpId)) {
                    FreePpAccountInfo freePpAccountInfo = new FreePpAccountInfo();
                    freePpAccountInfo.setFreePpId(freePpId);
                    freePpAccountInfo.setAccount(freePpAccount);
                    freePpAccountInfo.setNickName(freePpNickName);
                    freePpAccountInfo.setAvatarPath(freeAvatarPath);
                    phoneNum.setFreePpAccountInfo(freePpAccountInfo);
                }

                contactInfo.setContactId(contactId);
                contactInfo.setContactName(contactname);
                contactInfo.setContactAvatarPath(freeAvatarPath);
                contactInfo.setPinYin(pinYin);
                contactInfo.setPinYinKey(pinYinKey);
                contactInfo.setPinYinKeyWithSpc(pinYinKeyWithSpc);
                contactInfo.setShortPinYinKey(shortPinYinKey);
                contactInfo.addPhoneNumber(phoneNum);
                contactInfos.add(contactInfo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Holds the ids of contacts already ranked by name. A number hit for one of these ids,
        // from any of that contact's entries, is not listed again as a number match.
        HashSet<String> shoreKeySet = new HashSet<>();
        ArrayList<ContactInfo> nameMatchList = new ArrayList<>();
        // Four buckets are joined at the end in rank order. They hold entries whose key equals the
        // keyword, entries whose key starts with it, entries whose key holds it further in, and
        // entries matched only by number.
        ArrayList<ContactInfo> equalsNameMatchList = new ArrayList<>();
        ArrayList<ContactInfo> startNameMatchList = new ArrayList<>();
        ArrayList<ContactInfo> phoneMatchList = new ArrayList<>();
        for (ContactInfo info : contactInfos) {
            String shortKey = info.getShortPinYinKey();
            String pinYinKey = info.getPinYinKey();
            // Short-key hits are checked first. The keyword's character positions in the short key
            // are taken as character positions in the contact name. Example: short key abc and
            // keyword bc give start 1 and end 3, so name characters 1 and 2 are marked.
            if (shortKey.contains(keyword)) {
                int start = shortKey.indexOf(keyword);
                int end = start + keyword.length();
                String markString = info.getContactName().substring(start, end);
                // The contact name is rewritten in place with HTML markup; markString is quoted,
                // so replaceFirst matches it literally. Callers get names carrying font tags, not
                // plain text.
                String name = info.getContactName().replaceFirst(Pattern.quote(markString), "<font color=\"#ff1d00\">$0</font>");
                info.setContactName(name);
                // The bucket depends on how the whole short key relates to the keyword: equal to
                // it, starting with it, or holding it further in.
                if (shortKey.equals(keyword)) {
                    equalsNameMatchList.add(info);
                } else if (shortKey.startsWith(keyword)) {
                    startNameMatchList.add(info);
                } else {
                    nameMatchList.add(info);
                }
                shoreKeySet.add(info.getContactId());
            } else {
                // Full-key matching runs only for keywords of two or more characters, and only
                // when the short key did not match. A single-character keyword is therefore never
                // marked through the full key.
                if (keyword.length() > 1) {
                    if (pinYinKey.contains(keyword)) {
                        String pinyinWithSp = info.getPinYinKeyWithSpc();
                        // fullNameKeyWithSpace keeps one space between syllable keys. Splitting
                        // gives one element per syllable, and an element's index is used as the
                        // character index in the name.
                        String[] reamers = pinyinWithSp.split(" ");
                        int start = -1;
                        int end = -1;
                        // Example with syllables ab, cd, ef and keyword abcd. At i 0 the keyword
                        // is not equal to ab but starts with it, so start is 0 and end is 1. The
                        // inner loop appends cd; the keyword starts with abcd, so end becomes 2.
                        // Appending ef fails the test, and the break ends the scan, marking name
                        // characters 0 and 1. With keyword abc the test already fails at abcd, and
                        // only character 0 is marked.
                        for (int i = 0; i < reamers.length; i++) {
                            // An exact match does not break, so a later syllable equal to the
                            // keyword moves start and end to itself. The first syllable the
                            // keyword merely starts with ends the scan at once.
                            if (keyword.equals(reamers[i])) {
                                start = i;
                                end = i + 1;
                            } else if (keyword.startsWith(reamers[i])) {
                                String tempStr = reamers[i];
                                start = i;
                                end = i + 1;
                                for (int j = i + 1; j < reamers.length; j++) {
                                    tempStr += reamers[j];
                                    if (keyword.startsWith(tempStr)) {
                                        end = j + 1;
                                    }
                                }
                                break;
                            }
                        }
                        // A keyword that starts with a syllable and goes on into part of the next
                        // one marks the covered syllables, so typing on never drops the contact.
                        if (start != -1 && end != -1) {
                            // The marked text is cut from the name by syllable positions.
                            // replaceFirst marks the first place that text occurs in the name,
                            // which is an earlier place when the same characters appear before
                            // start.
                            String markString = info.getContactName().substring(start, end);
                            LogUtil.d("pinyin replace " + markString);
                            String name = info.getContactName().replaceFirst(Pattern.quote(markString), "<font color=\"#ff1d00\">$0</font>");
                            info.setContactName(name);

                            // Buckets here use the full key without spaces, compared with the
                            // whole keyword, as in the short-key branch.
                            if (pinYinKey.equals(keyword)) {
                                equalsNameMatchList.add(info);
                            } else if (pinYinKey.startsWith(keyword)) {
                                startNameMatchList.add(info);
                            } else {
                                nameMatchList.add(info);
                            }
                            shoreKeySet.add(info.getContactId());
                        }
                    }
                }
            }
            // Each entry was built from one row with one addPhoneNumber call, and that number is
            // the one tested. A contact without a number tests the empty string, which contains
            // only an empty keyword.
            PhoneNumber phoneNumber = info.getContactPhoneList().get(0);
            if (phoneNumber.getPhoneNumber().contains(keyword)) {
                // The matched digits are wrapped in markup in place; the keyword is quoted, so
                // dial-pad characters such as * and + are matched literally.
                String num = phoneNumber.getPhoneNumber().replaceFirst(Pattern.quote(keyword), "<font color=\"#ff1d00\">$0</font>");
                phoneNumber.setPhoneNumber(num);
                // The number is marked whether or not the entry was already ranked by name, so
                // name hits can carry number markup too. The entry is listed separately only when
                // its contact id is not yet ranked.
                if (!shoreKeySet.contains(info.getContactId())) {
                    phoneMatchList.add(info);
                }
            }
        }
        // The order of concatenation sets the ranking. Within a bucket, entries keep the query's
        // fullNamePinYin order. An empty search gives an empty list.
        searchList.addAll(equalsNameMatchList);
        searchList.addAll(startNameMatchList);
        searchList.addAll(nameMatchList);
        searchList.addAll(phoneMatchList);
        return searchList;
    }

    /**
     * Returns one FreePpContactInfo per distinct bound number. The inner joins drop numbers
     * without accounts, and GROUP BY phone keeps one row per number text. Name and pinyin come
     * from the contact and the avatar from the account. Returns null when no row matches.
     */
    public ArrayList<FreePpContactInfo> getFreePpContact() {
        String sql = "select c.contactId,c.contactName,c.contactAvatarPath,c.fullNamePinYin,p.matchPhoneNumber,p.phone,f.freePpId,f.freePpAccount,f.phoneNumber,f.nickName,f.freeppAvatarPath, count(DISTINCT phone) from contact_info_table c,phone_number_table p,freepp_account_table f  where f.phoneNumber=p.matchPhoneNumber and p.contactId=c.contactId GROUP BY phone order by fullNamePinYin";
        LogUtil.d("getAllFreePpContactInfo sql " + sql);
        Cursor cursor = mSqlDB.rawQuery(sql, null);
        ArrayList<FreePpContactInfo> infoArrayList = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                infoArrayList = new ArrayList<FreePpContactInfo>();
                do {
                    FreePpContactInfo freePpContactInfo = new FreePpContactInfo();
                    PhoneNumberInfo phoneNumberInfo = new PhoneNumberInfo();
                    String contactId = cursor.getString(cursor.getColumnIndex("contactId"));
                    String contactname = cursor.getString(cursor.getColumnIndex("contactName"));
                    String contactAvatarPath = cursor.getString(cursor.getColumnIndex("contactAvatarPath"));
                    String pinYin = cursor.getString(cursor.getColumnIndex("fullNamePinYin"));
                    // matchPhoneNumber becomes the match number and phone the shown number of the
                    // PhoneNumberInfo. The account's own phoneNumber column is selected but not
                    // read.
                    String toNum = cursor.getString(cursor.getColumnIndex("matchPhoneNumber"));
                    String phoneNumber = cursor.getString(cursor.getColumnIndex("phone"));
                    String freePpId = cursor.getString(cursor.getColumnIndex("freePpId"));
                    String freePpAccount = cursor.getString(cursor.getColumnIndex("freePpAccount"));
                    String freePpAvatar = cursor.getString(cursor.getColumnIndex("freeppAvatarPath"));
                    freePpContactInfo.setFreePpId(freePpId);
                    freePpContactInfo.setAccount(freePpAccount);
                    freePpContactInfo.setContactId(contactId);
                    freePpContactInfo.setContactAvatarPath(freePpAvatar);
                    freePpContactInfo.setPinYinSpell(pinYin);
                    freePpContactInfo.setContactName(contactname);
                    phoneNumberInfo.setFreePpId(freePpId);
                    phoneNumberInfo.setPhoneNumber(phoneNumber);
                    phoneNumberInfo.setMatchNumber(toNum);
                    freePpContactInfo.setPhoneNumberInfo(phoneNumberInfo);

                    infoArrayList.add(freePpContactInfo);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        LogUtil.d("getAllFreePpContactInfo end");
        return infoArrayList;
    }

    /**
     * Loads one contact by id with all its numbers. The left joins give one row per number, or a
     * single row with a null phone for a contact without numbers. Scalar fields are set again from
     * every row, so the last row's values stay. When no row matches, a new ContactInfo is still
     * returned, on which no setter was called.
     */
    public ContactInfo getContactInfoByContctId(String contactId) {
        ContactInfo contactInfo = null;
        String sql = "select * from (select a.contactId,a.contactName,a.contactAvatarPath,a.dataVersion,a.fullNamePinYin,a.shortNamePinYin,a.fullNameKey,a.shortNameKey,a.dataVersion,b.phone,b.matchPhoneNumber,c.freePpId,c.freePpAccount,c.freeppAvatarPath,c.nickName,c.nickNamePinYin,c.shortNickNamePinYin,c.nickNameKey,c.shortNickNamePinYin from contact_info_table a left join phone_number_table b on a.contactId=b.contactId left join freepp_account_table c on b.matchPhoneNumber=c.phoneNumber) d WHERE d.contactId=?";
        Cursor cursor = mSqlDB.rawQuery(sql, new String[]{contactId});
        if (null != cursor) {
            contactInfo = new ContactInfo();
            if (cursor.moveToFirst()) {
                do {
                    PhoneNumber phoneNum = new PhoneNumber();
                    String contactName = cursor.getString(cursor.getColumnIndex("contactName"));
                    String contactAvatarPath = cursor.getString(cursor.getColumnIndex("contactAvatarPath"));
                    String pinYin = cursor.getString(cursor.getColumnIndex("fullNamePinYin"));
                    String pinYinKey = cursor.getString(cursor.getColumnIndex("fullNameKey"));
                    String shortPinYinKey = cursor.getString(cursor.getColumnIndex("shortNameKey"));
                    String phoneNumber = cursor.getString(cursor.getColumnIndex("phone"));
                    String matchPhoneNumber = cursor.getString(cursor.getColumnIndex("matchPhoneNumber"));
                    int dataVersion = cursor.getInt(cursor.getColumnIndex("dataVersion"));
                    String freePpId = cursor.getString(cursor.getColumnIndex("freePpId"));
                    String freePpAccount = cursor.getString(cursor.getColumnIndex("freePpAccount"));
                    String freePpNickName = cursor.getString(cursor.getColumnIndex("nickName"));
                    String freeAvatarPath = cursor.getString(cursor.getColumnIndex("freeppAvatarPath"));
                    phoneNum.setPhoneNumber(phoneNumber);
                    phoneNum.setMatchNumber(matchPhoneNumber);
                    if (!TextUtils.isEmpty(freePpId)) {
                        FreePpAccountInfo freePpAccountInfo = new FreePpAccountInfo();
                        freePpAccountInfo.setFreePpId(freePpId);
                        freePpAccountInfo.setAccount(freePpAccount);
                        freePpAccountInfo.setNickName(freePpNickName);
                        freePpAccountInfo.setAvatarPath(freeAvatarPath);
                        phoneNum.setFreePpAccountInfo(freePpAccountInfo);
                    }
                    // The id comes from the argument, not the row, and is set again on every row.
                    contactInfo.setContactId(contactId);
                    contactInfo.setContactName(contactName);
                    contactInfo.setContactAvatarPath(freeAvatarPath);
                    contactInfo.setPinYin(pinYin);
                    contactInfo.setPinYinKey(pinYinKey);
                    contactInfo.setShortPinYinKey(shortPinYinKey);
                    contactInfo.setDataVersion(dataVersion);
                    // A contact without a number comes with a null phone and gets no number.
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        contactInfo.addPhoneNumber(phoneNum);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return contactInfo;
    }

    /**
     * Collects the phoneNumber column of every account row. The set drops repeated numbers, and an
     * empty table gives an empty set. These values are in the form that matchPhoneNumber is joined
     * on.
     */
    public HashSet<String> getAllFreePpMobile() {
        HashSet<String> hashSet = new HashSet<String>();
        Cursor cursor = mSqlDB.rawQuery("select phoneNumber from freepp_account_table", null);
        if (cursor.moveToFirst()) {
            do {
                String number = cursor.getString(cursor.getColumnIndex("phoneNumber"));
                hashSet.add(number);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return hashSet;
    }


    /**
     * Finds the first contact whose stored number contains the argument as a LIKE substring, and
     * fills in only name and avatar. Example: the argument 1234 matches a stored 98123456. The
     * join to freepp_account_table contributes no selected column. Returns null when nothing
     * matches.
     */
    public ContactInfo getContactInfoByPhoneNumber(String phoneNumber) {
        String sql = "select * from (select a.contactId,a.contactName,a.contactAvatarPath,b.phone from contact_info_table a left join phone_number_table b on a.contactId=b.contactId left join freepp_account_table c on b.matchPhoneNumber=c.phoneNumber) d WHERE d.phone like ?";
        Cursor cursor = mSqlDB.rawQuery(sql, new String[]{"%" + phoneNumber + "%"});
        ContactInfo contactInfo = null;
        if (cursor != null && cursor.moveToFirst()) {
            contactInfo = new ContactInfo();
            contactInfo.setContactName(cursor.getString(cursor.getColumnIndex("contactName")));
            contactInfo.setContactAvatarPath(cursor.getString(cursor.getColumnIndex("contactAvatarPath")));
        }
        if (cursor != null) {
            cursor.close();
        }
        return contactInfo;
    }

    /**
     * Deletes every contact row. Numbers, accounts and group members stay in their own tables.
     */
    public void deleAllContacts() {
        mSqlDB.delete("contact_info_table", null, null);
    }

    /**
     * Deletes every number row. Contacts stay and afterwards list without numbers.
     */
    public void deleAllPhoneNumber() {
        mSqlDB.delete("phone_number_table", null, null);
    }


    /**
     * Inserts one bound account unless a row with the same freePpId exists. In that case the
     * stored row is kept unchanged and nothing is written. insertOrThrow raises SQLException if
     * the table rejects the row.
     */
    public void insertFreePpAccount(FreePpAccountInfo freePpAccountInfo) {
        Cursor c = mSqlDB.rawQuery("select freePpId from freepp_account_table where freePpId=?;", new String[]{freePpAccountInfo.getFreePpId()});
        if (c != null && c.moveToFirst()) {
            c.close();
            return;
        }
        if (c != null) {
            c.close();
        }
        ContentValues contentValue = new ContentValues();
        contentValue.put("phoneNumber", freePpAccountInfo.getPhoneNumber());
        contentValue.put("freePpAccount", freePpAccountInfo.getAccount());
        contentValue.put("freePpId", freePpAccountInfo.getFreePpId());
        contentValue.put("nickName", freePpAccountInfo.getNickName());
        contentValue.put("freeppAvatarPath", freePpAccountInfo.getAvatarPath());
        // Four derived columns, all built from the nickname: its full pinyin, its first letters,
        // and the changePinyin2Num keys of both in lower case.
        contentValue.put("nickNamePinYin", PinYinUtil.getPingYin(freePpAccountInfo.getNickName()));
        contentValue.put("shortNickNamePinYin", PinYinUtil.getFirstSpell(freePpAccountInfo.getNickName()));
        contentValue.put("nickNameKey", PinYinUtil.changePinyin2Num(PinYinUtil.getPingYin(freePpAccountInfo.getNickName()).toLowerCase()));
        contentValue.put("shortNickNameKey", PinYinUtil.changePinyin2Num(PinYinUtil.getFirstSpell(freePpAccountInfo.getNickName()).toLowerCase()));
        mSqlDB.insertOrThrow("freepp_account_table", null, contentValue);
    }

    /**
     * Inserts the list in one transaction through the single-account method, so accounts already
     * stored are skipped. An exception is logged and not rethrown. Because
     * setTransactionSuccessful is then skipped, endTransaction rolls back every insert of the
     * batch, and the caller is not told.
     */
    public void insertFreePpAccount(ArrayList<FreePpAccountInfo> freePpAccountInfos) {
        if (freePpAccountInfos.isEmpty() || freePpAccountInfos.isEmpty())
            return;
        mSqlDB.beginTransaction();
        try {
            for (FreePpAccountInfo info : freePpAccountInfos) {
                insertFreePpAccount(info);
            }
            mSqlDB.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("transaction error ", e.getMessage());
        } finally {
            mSqlDB.endTransaction();
        }

    }

    /**
     * Stores the number as given, plus its form from AppCommonUtil.MatchRule.mathPhoneNumber. That
     * second form is what every join compares with freepp_account_table.phoneNumber, so a number
     * links to an account only through it.
     */
    public void insertPhoneNumber(PhoneNumber phoneNumber) throws Exception {
        ContentValues contentValue = new ContentValues();
        contentValue.put("contactId", phoneNumber.getContactId());
        contentValue.put("phone", phoneNumber.getPhoneNumber());
        contentValue.put("matchPhoneNumber", AppCommonUtil.MatchRule.mathPhoneNumber(phoneNumber.getPhoneNumber()));
        mSqlDB.insertOrThrow("phone_number_table", null, contentValue);
    }

    /**
     * Failures are logged and rethrown. Any failed insert rolls back every
     * number of the batch.
     */
    public void insertPhoneNumber(ArrayList<PhoneNumber> phoneNumbersList) throws Exception {
        if (phoneNumbersList == null || phoneNumbersList.isEmpty())
            return;
        mSqlDB.beginTransaction();
        try {
            for (PhoneNumber phoneNumber : phoneNumbersList) {
                insertPhoneNumber(phoneNumber);
            }
            mSqlDB.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("transaction error ", e.getMessage());
            throw e;
        } finally {
            mSqlDB.endTransaction();
        }

    }

    /**
     * Deletes every bound account. Contacts and numbers stay, and the joins then find no account
     * for any number.
     */
    public void deleAllFreePpAccount() {
        mSqlDB.delete("freepp_account_table", null, null);
    }

    /**
     * Resolves account ids to display entries in three steps. It first reads the joined contact
     * and account tables, then free_pp_member for ids still unmatched, then a remote CheckUserInfo
     * for whatever remains. allCheckFreeppId starts as the set of requested ids and loses each id
     * as a step finds it. Remote results reach the returned list only through the listener.
     * Passing no ids gives null.
     */
    public List<FreePpContactInfo> getFreeppContactUserInfoList(String... freePpId) {
        if (freePpId.length <= 0) {
            return null;
        }
        Set<String> allCheckFreeppId = new HashSet<>();
        // Repeated ids collapse in the set, so each id is queried once and appears once in the
        // argument lists.
        Collections.addAll(allCheckFreeppId, freePpId);
        List<FreePpContactInfo> freePpContactInfoList = new ArrayList<FreePpContactInfo>();
        // Comma-joined ids, used here only for the log line.
        String sb = spellSearchIdSentence(allCheckFreeppId);

        LogUtil.d("check user from freeppId =" + sb.toString());

        // The IN list appears in both halves of the union, so the arguments repeat. Ids a and b
        // give the placeholders ?,? and the arguments a, b, a, b.
        String[] ids = allCheckFreeppId.toArray(new String[allCheckFreeppId.size()]);
        String inClause = placeholders(ids.length);
        String[] queryArgs = new String[ids.length * 2];
        System.arraycopy(ids, 0, queryArgs, 0, ids.length);
        System.arraycopy(ids, 0, queryArgs, ids.length, ids.length);

        // contacts whose numbers are bound to the ids, plus bound accounts without a contact
        String sql = "select * from (select a.contactId,a.contactName,a.contactAvatarPath,b.phone,b.matchPhoneNumber,c.nickName,c.freePpId,c.freePpAccount,c.freeppAvatarPath from contact_info_table a left join phone_number_table b on a.contactId=b.contactId left join freepp_account_table c on b.matchPhoneNumber=c.phoneNumber) d"
                + " WHERE d.freePpId"
                + " in (" + inClause + ")"
                + " union "
                + "select * from " +
                "(select a.contactId,a.contactName,a.contactAvatarPath,b.phone,b.matchPhoneNumber,c.nickName," +
                "c.freePpId,c.freePpAccount,c.freeppAvatarPath from " +
                "freepp_account_table c left join phone_number_table b on b.matchPhoneNumber=c.phoneNumber left join contact_info_table a on a.contactId=b.contactId) d"
                + " WHERE d.freePpId"
                + " in (" + inClause + ")";
        LogUtil.d("getFreeppContactUserInfoList sql is:" + sql);
        // UNION removes identical rows, so a contact whose number is bound appears once even
        // though both halves find it. The second half starts from the account table, so an account
        // whose number no contact holds still yields a row, with null contact columns.
        Cursor cursor = mSqlDB.rawQuery(sql, queryArgs);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                FreePpContactInfo freePpContactInfo = new FreePpContactInfo();
                String contactId = cursor.getString(cursor.getColumnIndex("contactId"));
                String contactname = cursor.getString(cursor.getColumnIndex("contactName"));
                String nickName = cursor.getString(cursor.getColumnIndex("nickName"));
                String contactAvatarPath = cursor.getString(cursor.getColumnIndex("contactAvatarPath"));
                String toNum = cursor.getString(cursor.getColumnIndex("matchPhoneNumber"));
                String phoneNumber = cursor.getString(cursor.getColumnIndex("phone"));
                String freePpid = cursor.getString(cursor.getColumnIndex("freePpId"));
                String freePpAccount = cursor.getString(cursor.getColumnIndex("freePpAccount"));
                String freePpAvatar = cursor.getString(cursor.getColumnIndex("freeppAvatarPath"));
                // Marks the id as found even when its row has no contact, so later steps skip it.
                allCheckFreeppId.remove(freePpid);
                freePpContactInfo.setContactId(contactId);
                freePpContactInfo.setAccount(freePpAccount);
                freePpContactInfo.setFreePpId(freePpid);
                // Without a contact, the account nickname is used as the name.
                if (!TextUtils.isEmpty(contactname)) {
                    freePpContactInfo.setContactName(contactname);
                } else {
                    freePpContactInfo.setContactName(nickName);
                }
                freePpContactInfo.setContactAvatarPath(freePpAvatar);

                PhoneNumberInfo phoneNumberInfo = new PhoneNumberInfo();
                phoneNumberInfo.setFreePpId(freePpid);
                phoneNumberInfo.setPhoneNumber(phoneNumber);
                phoneNumberInfo.setMatchNumber(toNum);
                freePpContactInfo.setPhoneNumberInfo(phoneNumberInfo);
                freePpContactInfoList.add(freePpContactInfo);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        // Recomputed after the first step. An empty string means every id was found, and the
        // member table is not read.
        sb = spellSearchIdSentence(allCheckFreeppId);
        if(!TextUtils.isEmpty(sb)){
            String[] remainingIds = allCheckFreeppId.toArray(new String[allCheckFreeppId.size()]);
            // Members found here need no remote lookup. Name, account, bound mobile and avatar
            // come from the member columns, and no contact id is set.
            Cursor tempCursor = mSqlDB.rawQuery("select * from free_pp_member where free_pp_id in ("+placeholders(remainingIds.length)+") ;",remainingIds);
            if(tempCursor!=null&&tempCursor.moveToFirst()){
                do{
                    String freeppId = tempCursor.getString(tempCursor.getColumnIndex("free_pp_id"));
                    allCheckFreeppId.remove(freeppId);
                    FreePpContactInfo freePpContactInfo = new FreePpContactInfo();
                    freePpContactInfo.setFreePpId(freeppId);
                    freePpContactInfo.setContactName(tempCursor.getString(tempCursor.getColumnIndex("nickname")));
                    freePpContactInfo.setAccount(tempCursor.getString(tempCursor.getColumnIndex("account")));
                    PhoneNumberInfo phoneNumberInfo = new PhoneNumberInfo();
                    phoneNumberInfo.setFreePpId(freeppId);
                    phoneNumberInfo.setMatchNumber(tempCursor.getString(tempCursor.getColumnIndex("bind_mobile")));
                    freePpContactInfo.setContactAvatarPath(tempCursor.getString(tempCursor.getColumnIndex("avatar")));
                    freePpContactInfo.setPhoneNumberInfo(phoneNumberInfo);
                    freePpContactInfoList.add(freePpContactInfo);
                }while(tempCursor.moveToNext());
            }
            if (tempCursor != null) {
                tempCursor.close();
            }
        }
        // Whatever is still left goes to the remote lookup as one comma-joined string, such as
        // x,y, in the set's iteration order.
        sb = spellSearchIdSentence(allCheckFreeppId);
        if (!TextUtils.isEmpty(sb)) {
            CheckUserInfo checkFreePpIdInfo = new CheckUserInfo();
            checkFreePpIdInfo.setFreePpId(sb);
            checkFreePpIdInfo.setDontSearch(true);
            // A final alias, so the anonymous listener can append to the same list this method
            // returns.
            final List<FreePpContactInfo> list = freePpContactInfoList;
            checkFreePpIdInfo.setResultListener(new CheckUserInfo.ResultListener() {
                @Override
                public void success(FreePpContactInfo... freePpContactInfo) {
                    // Appends every entry the lookup returns, in the order given.
                    Collections.addAll(list, freePpContactInfo);
                }

                @Override
                public void fault(Exception ex) {
                    // On failure, each id still in the set gets a placeholder entry, not selected,
                    // whose account, name and match number are the id itself. The set is read when
                    // the failure arrives, not when the listener is made.
                    for (String freeppId : allCheckFreeppId) {
                        FreePpContactInfo freePpContactInfo = new FreePpContactInfo();
                        freePpContactInfo.setSelected(false);
                        freePpContactInfo.setAccount(freeppId);
                        freePpContactInfo.setContactName(freeppId);
                        PhoneNumberInfo phoneNumberInfo = new PhoneNumberInfo();
                        phoneNumberInfo.setFreePpId(freeppId);
                        phoneNumberInfo.setMatchNumber(freeppId);
                        freePpContactInfo.setPhoneNumberInfo(phoneNumberInfo);
                        list.add(freePpContactInfo);
                    }
                }
            });
        }


        return freePpContactInfoList;
    }

    /**
     * Joins count question marks with commas: 3 gives ?,?,? and 0 gives an empty string.
     */
    private String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("?");
        }
        return sb.toString();
    }

    /**
     * Joins the ids with commas in the set's iteration order. A set of x and y first gives ,x,y,
     * and deleting the leading comma gives x,y. An empty set gives an empty string, which callers
     * test to decide whether a further step is needed.
     */
    private String spellSearchIdSentence(Set<String> allCheckFreeppId) {
        String result = "";
        if (allCheckFreeppId.isEmpty()) {
            return result;
        } else {
            StringBuilder sb = new StringBuilder();
            for (String id : allCheckFreeppId) {
                sb.append(",").append(id);
            }
            sb.deleteCharAt(0);
            result = sb.toString();
        }
        return result;
    }

    /**
     * Shared by both check methods and written only by their remote listeners. It keeps the first
     * result of the remote lookup and is cleared at the start of each call.
     */
    private FreePpContactInfo freePpContactInfoFromWeb;

    /**
     * Resolves one account id. The current user's id goes straight to the app's own info.
     * Otherwise the first row of the contact, number and account join wins. If it finds nothing,
     * the account row alone gives an entry named by its nickname. If that also fails, a remote
     * CheckUserInfo is set up whose listener writes freePpContactInfoFromWeb. Both check methods
     * are synchronized on this instance, so two calls never reset the shared field at the same
     * time.
     */
    public synchronized FreePpContactInfo checkFreePpInfo(String freeppId) {
        // Reset first, so this call does not start with a result left by an earlier call.
        freePpContactInfoFromWeb = null;
        // The current-user test comes before the empty test, so it also receives a null or empty
        // id.
        if (AppCommonUtil.UserInformation.isCurrentUserFreePpId(freeppId)) {
            return AppCommonUtil.UserInformation.getCurrentUserFreeInfo();
        }
        FreePpContactInfo freePpContactInfo = null;
        if (!TextUtils.isEmpty(freeppId)) {
            String sql = "SELECT a.contactId,a.contactName,b.phone,b.matchPhoneNumber,c.freePpId,c.freePpAccount,c.freeppAvatarPath from contact_info_table a,phone_number_table b,freepp_account_table c where a.contactId=b.contactId and b.matchPhoneNumber=c.phoneNumber and c.freePpId=?";
            LogUtil.d("checkFreePpInfo sql " + sql);
            Cursor cursor = mSqlDB.rawQuery(sql, new String[]{freeppId});
            if (cursor.moveToFirst()) {
                freePpContactInfo = new FreePpContactInfo();
                PhoneNumberInfo phoneNumberInfo = new PhoneNumberInfo();
                String contactId = cursor.getString(cursor.getColumnIndex("contactId"));
                String contactname = cursor.getString(cursor.getColumnIndex("contactName"));
                // The avatar taken is the account's, not the contact's.
                String contactAvatarPath = cursor.getString(cursor.getColumnIndex("freeppAvatarPath"));
                String toNum = cursor.getString(cursor.getColumnIndex("matchPhoneNumber"));
                String phoneNumber = cursor.getString(cursor.getColumnIndex("phone"));
                String freePpId = cursor.getString(cursor.getColumnIndex("freePpId"));
                String freePpAccount = cursor.getString(cursor.getColumnIndex("freePpAccount"));
                freePpContactInfo.setFreePpId(freePpId);
                freePpContactInfo.setAccount(freePpAccount);
                freePpContactInfo.setContactId(contactId);
                freePpContactInfo.setContactAvatarPath(contactAvatarPath);
                freePpContactInfo.setContactName(contactname);
                phoneNumberInfo.setFreePpId(freePpId);
                phoneNumberInfo.setPhoneNumber(phoneNumber);
                phoneNumberInfo.setMatchNumber(toNum);
                freePpContactInfo.setPhoneNumberInfo(phoneNumberInfo);
            }
            cursor.close();
            if (null == freePpContactInfo) {
                // Covers an account whose number no stored contact holds. Only the account table
                // is read, so contact id and shown number stay unset and the nickname serves as
                // the name.
                Cursor tempCursor = mSqlDB.rawQuery("select * from freepp_account_table where freePpId=?;", new String[]{freeppId});
                if (tempCursor.moveToFirst()) {
                    freePpContactInfo = new FreePpContactInfo();
                    freePpContactInfo.setFreePpId(freeppId);
                    freePpContactInfo.setContactName(tempCursor.getString(tempCursor.getColumnIndex("nickName")));
                    freePpContactInfo.setAccount(tempCursor.getString(tempCursor.getColumnIndex("freePpAccount")));
                    PhoneNumberInfo phoneNumberInfo = new PhoneNumberInfo();
                    phoneNumberInfo.setFreePpId(freeppId);
                    phoneNumberInfo.setMatchNumber(tempCursor.getString(tempCursor.getColumnIndex("phoneNumber")));
                    freePpContactInfo.setContactAvatarPath(tempCursor.getString(tempCursor.getColumnIndex("freeppAvatarPath")));
                    freePpContactInfo.setPhoneNumberInfo(phoneNumberInfo);
                }
                tempCursor.close();
            }
            if (freePpContactInfo == null) {
                CheckUserInfo checkFreePpIdInfo = new CheckUserInfo();
                LogUtil.d("check user freepp id = " + freeppId);
                checkFreePpIdInfo.setFreePpId(freeppId);
                checkFreePpIdInfo.setDontSearch(true);
                checkFreePpIdInfo.setResultListener(new CheckUserInfo.ResultListener() {
                    @Override
                    public void success(FreePpContactInfo... freePpContactInfo) {
                        freePpContactInfoFromWeb = freePpContactInfo[0];
                    }

                    @Override
                    public void fault(Exception ex) {
                    }
                });
            }
        }
        // When nothing local matched, this returns what the remote lookup of this call put in the
        // shared field, which may be null. An empty id skips every lookup and also reaches this point.
        if (freePpContactInfo == null) {
            freePpContactInfo = freePpContactInfoFromWeb;
        }
        return freePpContactInfo;
    }

    /**
     * Follows the same flow as checkFreePpInfo, keyed by account name. It has no current-user
     * shortcut and no fallback to the account table alone, so a miss in the join goes straight to
     * the remote lookup.
     */
    public synchronized FreePpContactInfo checkFreePpInfoByAccount(String account) {
        freePpContactInfoFromWeb = null;
        FreePpContactInfo freePpContactInfo = null;
        if (!TextUtils.isEmpty(account)) {
            String sql = "SELECT a.contactId,a.contactName,b.phone,b.matchPhoneNumber,c.freePpId,c.freePpAccount,c.freeppAvatarPath from contact_info_table a,phone_number_table b,freepp_account_table c where a.contactId=b.contactId and b.matchPhoneNumber=c.phoneNumber and c.freePpAccount=?";
            LogUtil.d("checkFreePpInfo sql " + sql);
            Cursor cursor = mSqlDB.rawQuery(sql, new String[]{account});
            if (cursor.moveToFirst()) {
                freePpContactInfo = new FreePpContactInfo();
                PhoneNumberInfo phoneNumberInfo = new PhoneNumberInfo();
                String contactId = cursor.getString(cursor.getColumnIndex("contactId"));
                String contactname = cursor.getString(cursor.getColumnIndex("contactName"));
                String contactAvatarPath = cursor.getString(cursor.getColumnIndex("freeppAvatarPath"));
                String toNum = cursor.getString(cursor.getColumnIndex("matchPhoneNumber"));
                String phoneNumber = cursor.getString(cursor.getColumnIndex("phone"));
                String freePpId = cursor.getString(cursor.getColumnIndex("freePpId"));
                String freePpAccount = cursor.getString(cursor.getColumnIndex("freePpAccount"));
                freePpContactInfo.setFreePpId(freePpId);
                freePpContactInfo.setAccount(freePpAccount);
                freePpContactInfo.setContactId(contactId);
                freePpContactInfo.setContactAvatarPath(contactAvatarPath);
                freePpContactInfo.setContactName(contactname);
                phoneNumberInfo.setFreePpId(freePpId);
                phoneNumberInfo.setPhoneNumber(phoneNumber);
                phoneNumberInfo.setMatchNumber(toNum);
                freePpContactInfo.setPhoneNumberInfo(phoneNumberInfo);
            }
            cursor.close();
            if (freePpContactInfo == null) {
                CheckUserInfo checkFreePpIdInfo = new CheckUserInfo();
                LogUtil.d("check user account = " + account);
                checkFreePpIdInfo.setAccount(account);
                checkFreePpIdInfo.setDontSearch(true);
                checkFreePpIdInfo.setResultListener(new CheckUserInfo.ResultListener() {
                    @Override
                    public void success(FreePpContactInfo... freePpContactInfo) {
                        freePpContactInfoFromWeb = freePpContactInfo[0];
                    }

                    @Override
                    public void fault(Exception ex) {
                    }
                });
            }
        }
        // When the join found nothing, the result is whatever the listener of this call has put in
        // the shared field, which may be null.
        if (freePpContactInfo == null) {
            freePpContactInfo = freePpContactInfoFromWeb;
        }
        return freePpContactInfo;
    }


    /**
     * Stores one contact together with pinyin search columns derived from its name. insertOrThrow
     * raises SQLException if the table rejects the row; the batch method relies on that to roll
     * back.
     */
    public void insertContact(ContactInfo info) throws Exception {
        ContentValues contentValue = new ContentValues();
        contentValue.put("contactId", info.getContactId());
        contentValue.put("contactName", info.getContactName());
        contentValue.put("contactAvatarPath", info.getContactAvatarPath());
        contentValue.put("dataVersion", info.getDataVersion());
        // Lower case like the other keys, so Latin names sort among the pinyin ones by letter.
        String fullNamePinYin = PinYinUtil.getPingYin(info.getContactName()).toLowerCase();
        contentValue.put("fullNamePinYin", fullNamePinYin);
        contentValue.put("shortNamePinYin", PinYinUtil.getFirstSpell(info.getContactName()).toLowerCase());
        // fullNameKey drops every space, so it matches as one string. fullNameKeyWithSpace keeps
        // the spaces between syllables, and searchContactsByKey splits on them to map a keyword
        // onto name characters.
        contentValue.put("fullNameKey", PinYinUtil.changePinyin2Num(fullNamePinYin.replaceAll(" ", "").toLowerCase()));
        contentValue.put("fullNameKeyWithSpace", PinYinUtil.changePinyin2Num(fullNamePinYin.trim().toLowerCase()));
        // The short key is built from the name after lowercasing and trimming it. shortNamePinYin,
        // by contrast, lowercases the first letters after they are taken.
        contentValue.put("shortNameKey", PinYinUtil.changePinyin2Num(PinYinUtil.getFirstSpell(info.getContactName().toLowerCase().trim())));
        mSqlDB.insertOrThrow("contact_info_table", null, contentValue);
    }


    /**
     * One transaction for the whole list. A failing contact rolls back all of them and the
     * exception is logged and rethrown.
     */
    public void insertContact(List<ContactInfo> groupInfoList) throws Exception {
        if (groupInfoList == null || groupInfoList.isEmpty())
            return;
        mSqlDB.beginTransaction();
        try {
            for (ContactInfo info : groupInfoList) {
                insertContact(info);
            }
            mSqlDB.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e("transaction error ", e);
            throw e;
        } finally {
            mSqlDB.endTransaction();
        }
    }

    /**
     * Finds the contact that holds a number bound to the given account, and builds it from the
     * first row only, with that one number and its account. Since the join starts from the contact
     * table, an account whose number no contact holds gives no row. Returns null when no row
     * matches.
     */
    public ContactInfo getContactByAccount(String account) {
        String sql = "select * from (select a.contactId,a.contactName,a.contactAvatarPath,a.dataVersion,a.fullNamePinYin,a.shortNamePinYin,a.fullNameKey,a.shortNameKey,a.dataVersion,b.phone,b.matchPhoneNumber,c.freePpId,c.freePpAccount,c.freeppAvatarPath,c.nickName,c.nickNamePinYin,c.shortNickNamePinYin,c.nickNameKey,c.shortNickNamePinYin" +
                " from contact_info_table a " +
                "left join phone_number_table b on a.contactId=b.contactId " +
                "left join freepp_account_table c on b.matchPhoneNumber=c.phoneNumber) d " +
                "WHERE d.freePpAccount=?";
        Cursor cursor = mSqlDB.rawQuery(sql, new String[]{account});
        ContactInfo info = null;
        if (cursor.moveToFirst()) {
            info = new ContactInfo();
            PhoneNumber phoneNumber = new PhoneNumber();
            String contactId = cursor.getString(cursor.getColumnIndex("contactId"));
            String contactName = cursor.getString(cursor.getColumnIndex("contactName"));
            String avatarPath = cursor.getString(cursor.getColumnIndex("contactAvatarPath"));
            String pinYin = cursor.getString(cursor.getColumnIndex("fullNamePinYin"));
            String phone = cursor.getString(cursor.getColumnIndex("phone"));
            String matchPhoneNumber = cursor.getString(cursor.getColumnIndex("matchPhoneNumber"));
            String freePpId = cursor.getString(cursor.getColumnIndex("freePpId"));
            String freePpAccount = cursor.getString(cursor.getColumnIndex("freePpAccount"));
            info.setContactId(contactId);
            info.setContactName(contactName);
            info.setContactAvatarPath(avatarPath);
            info.setPinYin(pinYin);
            phoneNumber.setPhoneNumber(phone);
            if (!TextUtils.isEmpty(freePpId)) {
                FreePpAccountInfo freePpAccountInfo = new FreePpAccountInfo();
                freePpAccountInfo.setFreePpId(freePpId);
                freePpAccountInfo.setAccount(freePpAccount);
                // The account's phone number is set to the number's match form, the value the join
                // compared.
                freePpAccountInfo.setPhoneNumber(matchPhoneNumber);
                phoneNumber.setFreePpAccountInfo(freePpAccountInfo);
            }
            info.addPhoneNumber(phoneNumber);
        }
        cursor.close();
        return info;
    }

    /**
     * Matches exactly on matchPhoneNumber, so the argument must already be in the matched form.
     * The query yields the contacts holding that number, bound to an account or not; only the first
     * row is used, and only when the number is bound, so that a number without an account is asked
     * of the server.
     */
    public FreePpContactInfo getFreePpContactByPhoneNumber(String phoneNumber) {
        String sql = "select * from (select a.contactId,a.contactName,a.contactAvatarPath,a.dataVersion,a.fullNamePinYin,a.shortNamePinYin,a.fullNameKey,a.shortNameKey,a.dataVersion,b.phone,b.matchPhoneNumber,c.freePpId,c.freePpAccount,c.freeppAvatarPath,c.nickName,c.nickNamePinYin,c.shortNickNamePinYin,c.nickNameKey,c.shortNickNamePinYin from contact_info_table a " +
                "left join phone_number_table b on a.contactId=b.contactId " +
                "left join freepp_account_table c on b.matchPhoneNumber=c.phoneNumber) d " +
                "WHERE d.matchPhoneNumber=?";
        LogUtil.d("getFreePpContactByPhoneNumber sql" + sql);
        Cursor cursor = mSqlDB.rawQuery(sql, new String[]{phoneNumber});
        FreePpContactInfo info = null;
        if (cursor.moveToFirst() && !cursor.isNull(cursor.getColumnIndex("freePpId"))) {
            info = new FreePpContactInfo();
            String contactId = cursor.getString(cursor.getColumnIndex("contactId"));
            String contactName = cursor.getString(cursor.getColumnIndex("contactName"));
            String avatarPath = cursor.getString(cursor.getColumnIndex("freeppAvatarPath"));
            String pinYin = cursor.getString(cursor.getColumnIndex("fullNamePinYin"));
            String phone = cursor.getString(cursor.getColumnIndex("phone"));
            String matchPhoneNumber = cursor.getString(cursor.getColumnIndex("matchPhoneNumber"));
            String freePpId = cursor.getString(cursor.getColumnIndex("freePpId"));
            String freePpAccount = cursor.getString(cursor.getColumnIndex("freePpAccount"));
            info.setContactId(contactId);
            info.setContactName(contactName);
            info.setFreePpId(freePpId);
            info.setContactAvatarPath(avatarPath);
            info.setPinYinSpell(pinYin);
            info.setAccount(freePpAccount);
            PhoneNumberInfo phoneNumberInfo = new PhoneNumberInfo();
            phoneNumberInfo.setFreePpId(freePpId);
            phoneNumberInfo.setPhoneNumber(phone);
            phoneNumberInfo.setMatchNumber(matchPhoneNumber);
            info.setPhoneNumberInfo(phoneNumberInfo);
        }
        cursor.close();
        return info;
    }

    /**
     * Local-only lookup by account name, using inner joins and the first row, with the account's
     * avatar. Unlike checkFreePpInfoByAccount, it never asks the server and returns null on a
     * miss.
     */
    public FreePpContactInfo checkFreePpContactByAccount(String account) {
        String sql = "SELECT a.contactId,a.contactName,a.contactAvatarPath,b.phone,b.matchPhoneNumber,c.freePpId,c.freePpAccount,c.freeppAvatarPath from contact_info_table a,phone_number_table b,freepp_account_table c where a.contactId=b.contactId and b.matchPhoneNumber=c.phoneNumber and c.freePpAccount=?";
        LogUtil.d("getFreePpContactByAccount sql is " + sql);
        Cursor cursor = mSqlDB.rawQuery(sql, new String[]{account});
        FreePpContactInfo freePpContactInfo = null;
        if (cursor.moveToFirst()) {
            freePpContactInfo = new FreePpContactInfo();
            PhoneNumberInfo phoneNumberInfo = new PhoneNumberInfo();
            String contactId = cursor.getString(cursor.getColumnIndex("contactId"));
            String contactname = cursor.getString(cursor.getColumnIndex("contactName"));
            String contactAvatarPath = cursor.getString(cursor.getColumnIndex("freeppAvatarPath"));
            String toNum = cursor.getString(cursor.getColumnIndex("matchPhoneNumber"));
            String phoneNumber = cursor.getString(cursor.getColumnIndex("phone"));
            String freePpId = cursor.getString(cursor.getColumnIndex("freePpId"));
            String freePpAccount = cursor.getString(cursor.getColumnIndex("freePpAccount"));
            freePpContactInfo.setFreePpId(freePpId);
            freePpContactInfo.setAccount(freePpAccount);
            freePpContactInfo.setContactId(contactId);
            freePpContactInfo.setContactAvatarPath(contactAvatarPath);
            freePpContactInfo.setContactName(contactname);
            phoneNumberInfo.setFreePpId(freePpId);
            phoneNumberInfo.setPhoneNumber(phoneNumber);
            phoneNumberInfo.setMatchNumber(toNum);
            freePpContactInfo.setPhoneNumberInfo(phoneNumberInfo);
        }
        cursor.close();
        return freePpContactInfo;
    }

    /**
     * Goes through the synchronized checkFreePpInfo. It can therefore wait on another check call,
     * and it can return the current user's info or a remote result.
     */
    public FreePpContactInfo getFreePpContactByFreePpId(String freeppId) {
        FreePpContactInfo info = checkFreePpInfo(freeppId);
        return info;
    }

    /**
     * Goes through the synchronized checkFreePpInfoByAccount, so a local miss leads to the remote
     * lookup, as it does there.
     */
    public FreePpContactInfo getFreePpContactByAccount(String account) {
        FreePpContactInfo info = checkFreePpInfoByAccount(account);
        return info;
    }

    /**
     * Every id maps to itself unless a bound contact is found. If several contacts are bound, the
     * last row wins. An empty list gives an empty map without a query.
     */
    public Map<String, String> getContactNameByFreePpId(List<String> freePpIds) {
        HashMap<String, String> freeName = new HashMap<>();
        if (freePpIds.isEmpty()) return freeName;
        StringBuilder searchKey = new StringBuilder();
        String[] freePpId = new String[freePpIds.size()];
        freePpIds.toArray(freePpId);
        for (String id : freePpIds) {
            freeName.put(id, id);
            searchKey.append("?,");
        }
        // Each id added ?, and the last comma is dropped, so two ids give ?,? with one argument
        // per placeholder.
        searchKey.deleteCharAt(searchKey.lastIndexOf(","));
        String sql = "SELECT a.contactId,a.contactName,c.freePpId from contact_info_table a,phone_number_table b,freepp_account_table c where a.contactId=b.contactId and b.matchPhoneNumber=c.phoneNumber and c.freePpId in (" + searchKey.toString() + ")";
        LogUtil.d("getContactNameByFreePpId sql is: " + sql);
        Cursor cursor = mSqlDB.rawQuery(sql, freePpId);
        if (cursor.moveToFirst()) {
            do {
                String name = cursor.getString(cursor.getColumnIndex("contactName"));
                String freeId = cursor.getString(cursor.getColumnIndex("freePpId"));
                freeName.put(freeId, name);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return freeName;
    }


    /**
     * Seeds four groups with sort keys 1 to 4 through the list insert, which has no transaction,
     * so a failure keeps the groups inserted before it. The error is logged at debug level and not
     * rethrown.
     */
    public void initDefaultContactGroup() {
        ArrayList<GroupInfo> defaultGroups = new ArrayList<>();
        GroupInfo info1 = new GroupInfo();
        info1.setGroupName("朋友");
        info1.setSortKey(1);
        GroupInfo info2 = new GroupInfo();
        info2.setGroupName("同事");
        info2.setSortKey(2);
        GroupInfo info3 = new GroupInfo();
        info3.setGroupName("同学");
        info3.setSortKey(3);
        GroupInfo info4 = new GroupInfo();
        info4.setGroupName("家庭");
        info4.setSortKey(4);
        defaultGroups.add(info1);
        defaultGroups.add(info2);
        defaultGroups.add(info3);
        defaultGroups.add(info4);
        try {
            insertContactGroupInfo(defaultGroups);
        } catch (Exception e) {
            LogUtil.d("insert error " + e.toString());
        }

    }

    /**
     * Removes one membership row, matched by group id and contact id. The contact and group rows
     * stay.
     */
    public void deleteContactFromGroup(ContactGroupInfo info) {
        mSqlDB.delete("contact_group_member", "group_id=? and contact_id=?", new String[]{String.valueOf(info.getGroupId()), String.valueOf(info.getContactId())});
    }

    /**
     * Empties a group of all its members. The group row itself stays in contact_group.
     */
    public void removeGroupInfoByGroupID(int groupId) {
        mSqlDB.delete("contact_group_member", "group_id=?", new String[]{String.valueOf(groupId)});
    }

    /**
     * Runs one delete per entry without a transaction. A failure leaves the earlier deletes in
     * place.
     */
    public void deleteContactFromGroup(List<ContactGroupInfo> GroupInfoList) {
        for (ContactGroupInfo info : GroupInfoList) {
            mSqlDB.delete("contact_group_member", "group_id=? and contact_id=?", new String[]{String.valueOf(info.getGroupId()), String.valueOf(info.getContactId())});
        }
    }

    /** Orders contacts by fullNamePinYin, as the A–Z bar reads them. */
    private static final Comparator<ContactInfo> BY_PIN_YIN = new Comparator<ContactInfo>() {
        @Override
        public int compare(ContactInfo a, ContactInfo b) {
            // String.compareTo orders by UTF-16 code units, so the lower-cased pinyin stored by
            // insertContact sorts letter by letter. Each contact compared must have a pinyin set.
            return a.getPinYin().compareTo(b.getPinYin());
        }
    };

    /**
     * Lists contacts not in the group, one entry per contact with its numbers merged. groupId is
     * an int, so concatenating it into the SQL only ever adds digits. The rows come in table
     * order; the list is sorted by fullNamePinYin after.
     */
    public ArrayList<ContactInfo> getOutGroupMembersById(int groupId) {
        // The subquery drops every contact that has a membership row for the group. The rest are
        // left-joined to numbers and accounts, and phone is aliased as phoneNumber.
        String sql = "SELECT d.contactId contactId,d.contactName contactName,d.fullNamePinYin fullNamePinYin,d.contactAvatarPath contactAvatarPath,b.phone phoneNumber,b.matchPhoneNumber matchPhoneNumber,c.freePpId freePpId,c.freePpAccount, c.freeppAvatarPath freeppAvatarPath from(" +
                " select * from contact_info_table where contactId not in (" +
                " select contactId from contact_info_table,contact_group_member" +
                " where contactId=contact_id and group_id='" + groupId + "')" +
                ") d " +
                " left join phone_number_table b on d.contactId=b.contactId" +
                " left join freepp_account_table c on b.matchPhoneNumber=c.phoneNumber";
        LogUtil.d("get out member sql " + sql);
        Cursor cursor = mSqlDB.rawQuery(sql, null);
        ArrayList<ContactInfo> infoArrayList = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ArrayList<String> contactIdList = new ArrayList<>();
                do {
                    PhoneNumber phoneNum = new PhoneNumber();
                    String contactId = cursor.getString(cursor.getColumnIndex("contactId"));
                    String contactname = cursor.getString(cursor.getColumnIndex("contactName"));
                    // The avatar is the account avatar of the first row read for each contact, and
                    // is null when that number has no account.
                    String contactAvatarPath = cursor.getString(cursor.getColumnIndex("freeppAvatarPath"));
                    String pinYin = cursor.getString(cursor.getColumnIndex("fullNamePinYin"));
                    String phoneNumber = cursor.getString(cursor.getColumnIndex("phoneNumber"));
                    String matchPhoneNumber = cursor.getString(cursor.getColumnIndex("matchPhoneNumber"));
                    String freePpId = cursor.getString(cursor.getColumnIndex("freePpId"));
                    String freePpAccount = cursor.getString(cursor.getColumnIndex("freePpAccount"));
                    phoneNum.setPhoneNumber(phoneNumber);
                    phoneNum.setMatchNumber(matchPhoneNumber);
                    if (!TextUtils.isEmpty(freePpId)) {
                        FreePpAccountInfo freePpAccountInfo = new FreePpAccountInfo();
                        freePpAccountInfo.setFreePpId(freePpId);
                        freePpAccountInfo.setAccount(freePpAccount);
                        phoneNum.setFreePpAccountInfo(freePpAccountInfo);
                    }
                    // A number joins the contact with the matching id, wherever its rows come.
                    if (contactIdList != null && contactIdList.contains(contactId)) {
                        infoArrayList.get(contactIdList.indexOf(contactId)).addPhoneNumber(phoneNum);
                    } else {
                        ContactInfo contactInfo = new ContactInfo();
                        contactInfo.setContactId(contactId);
                        contactInfo.setContactName(contactname);
                        contactInfo.setContactAvatarPath(contactAvatarPath);
                        contactInfo.setPinYin(pinYin);
                        // Unlike getAllContacts, a contact without numbers still gets one number
                        // entry here, with a null number and a null match number.
                        contactInfo.addPhoneNumber(phoneNum);
                        contactIdList.add(contactId);
                        infoArrayList.add(contactInfo);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        Collections.sort(infoArrayList, BY_PIN_YIN);
        return infoArrayList;
    }

    /**
     * Inner join with contact_group_member keeps only members of the group. Numbers are merged per
     * contact as in getAllContacts. The rows come in table order; the list is sorted by
     * fullNamePinYin after.
     */
    public ArrayList<ContactInfo> getGroupMemberById(int groupId) {
        String sql = "select * from " +
                "(select a.contactId,a.contactName,a.contactAvatarPath,a.fullNamePinYin,b.phone,b.matchPhoneNumber,c.freePpId," +
                "c.freePpAccount,c.freeppAvatarPath,c.nickName" +
                " from contact_info_table a" +
                " left join phone_number_table b on a.contactId=b.contactId left join freepp_account_table c on b.matchPhoneNumber=c.phoneNumber) d," +
                "contact_group_member" +
                " where d.contactId=contact_id" +
                " and group_id='" + groupId + "'";
        LogUtil.d("get member sql " + sql);
        Cursor cursor = mSqlDB.rawQuery(sql, null);
        ArrayList<ContactInfo> infoArrayList = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ArrayList<String> contactIdList = new ArrayList<>();
                do {
                    PhoneNumber phoneNum = new PhoneNumber();
                    String contactId = cursor.getString(cursor.getColumnIndex("contactId"));
                    String contactname = cursor.getString(cursor.getColumnIndex("contactName"));
                    String contactAvatarPath = cursor.getString(cursor.getColumnIndex("contactAvatarPath"));
                    String pinYin = cursor.getString(cursor.getColumnIndex("fullNamePinYin"));
                    String phoneNumber = cursor.getString(cursor.getColumnIndex("phone"));
                    String matchPhoneNumber = cursor.getString(cursor.getColumnIndex("matchPhoneNumber"));
                    String freePpId = cursor.getString(cursor.getColumnIndex("freePpId"));
                    String freePpAccount = cursor.getString(cursor.getColumnIndex("freePpAccount"));
                    String freePpNickName = cursor.getString(cursor.getColumnIndex("nickName"));
                    String freeAvatarPath = cursor.getString(cursor.getColumnIndex("freeppAvatarPath"));
                    phoneNum.setPhoneNumber(phoneNumber);
                    phoneNum.setMatchNumber(matchPhoneNumber);
                    if (!TextUtils.isEmpty(freePpId)) {
                        FreePpAccountInfo freePpAccountInfo = new FreePpAccountInfo();
                        freePpAccountInfo.setFreePpId(freePpId);
                        freePpAccountInfo.setAccount(freePpAccount);
                        freePpAccountInfo.setNickName(freePpNickName);
                        freePpAccountInfo.setAvatarPath(freeAvatarPath);
                        phoneNum.setFreePpAccountInfo(freePpAccountInfo);
                    }
                    // Numbers of the same contact fold into its first entry, as in getAllContacts.
                    // A member without numbers keeps one entry with a null number.
                    if (contactIdList.contains(contactId)) {
                        infoArrayList.get(contactIdList.indexOf(contactId)).addPhoneNumber(phoneNum);
                    } else {
                        ContactInfo contactInfo = new ContactInfo();
                        contactInfo.setContactId(contactId);
                        contactInfo.setContactName(contactname);
                        contactInfo.setContactAvatarPath(freeAvatarPath);
                        contactInfo.setPinYin(pinYin);
                        contactInfo.addPhoneNumber(phoneNum);
                        contactIdList.add(contactId);
                        infoArrayList.add(contactInfo);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        Collections.sort(infoArrayList, BY_PIN_YIN);
        return infoArrayList;
    }

    /**
     * Inserts one membership row per entry without a transaction, so a failure stops the loop and
     * leaves the earlier rows inserted. Group id and contact id are stored as Integer values; the
     * account is stored as given.
     */
    public void insertContactToGroup(List<ContactGroupInfo> GroupInfoList) throws Exception {
        for (ContactGroupInfo contactInfo : GroupInfoList) {
            ContentValues contentValue = new ContentValues();
            contentValue.put("group_id", Integer.valueOf(contactInfo.getGroupId()));
            contentValue.put("contact_id", Integer.valueOf(contactInfo.getContactId()));
            contentValue.put("account", contactInfo.getAccout());
            mSqlDB.insertOrThrow("contact_group_member", null, contentValue);
        }
    }

    /**
     * Single-row form. insertOrThrow raises SQLException when the table rejects the row.
     */
    public void insertContactToGroup(ContactGroupInfo info) throws Exception {
        ContentValues contentValue = new ContentValues();
        contentValue.put("group_id", Integer.valueOf(info.getGroupId()));
        contentValue.put("contact_id", Integer.valueOf(info.getContactId()));
        contentValue.put("account", info.getAccout());
        mSqlDB.insertOrThrow("contact_group_member", null, contentValue);
    }

    /**
     * Returns the row id that insertOrThrow reports for the new group row.
     */
    public long insertContactGroupInfo(GroupInfo groupInfo) throws Exception {
        ContentValues contentValue = new ContentValues();
        contentValue.put("group_name", groupInfo.getGroupName());
        contentValue.put("sort_key", groupInfo.getSortKey());
        return mSqlDB.insertOrThrow("contact_group", null, contentValue);
    }

    /**
     * Runs one insert per group without a transaction, and returns no row ids. A failure stops the
     * loop after the earlier groups are stored.
     */
    public void insertContactGroupInfo(List<GroupInfo> GroupInfoList) throws Exception {
        for (GroupInfo contactInfo : GroupInfoList) {
            ContentValues contentValue = new ContentValues();
            contentValue.put("group_name", contactInfo.getGroupName());
            contentValue.put("sort_key", contactInfo.getSortKey());
            mSqlDB.insertOrThrow("contact_group", null, contentValue);
        }
    }


    /**
     * Removes the group row by id. Its membership rows in contact_group_member are not touched
     * here.
     */
    public void deleteContactGroupInfo(GroupInfo groupInfo) {
        mSqlDB.delete("contact_group", "group_id = ? ", new String[]{String.valueOf(groupInfo.getGroupId())});
    }

    /**
     * A group is removed only when both its id and its name match the stored row.
     */
    public void deleteGroupCatogry(List<GroupInfo> GroupInfoList) {
        for (GroupInfo info : GroupInfoList) {
            mSqlDB.delete("contact_group", "group_id = ? and group_name =?", new String[]{String.valueOf(info.getGroupId()), info.getGroupName()});
        }
    }

    /**
     * Renames the group by id. An id that matches no row changes nothing and raises nothing.
     */
    public void updateContactGroupName(int id, String groupName) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("group_name", groupName);
        mSqlDB.update("contact_group", contentValues, "group_id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Writes both the name and the sort key of each group, by id, one update per entry without a
     * transaction.
     */
    public void updateContactGroupName(List<GroupInfo> GroupInfoList) {
        for (GroupInfo info : GroupInfoList) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("group_name", info.getGroupName());
            contentValues.put("sort_key", info.getSortKey());
            mSqlDB.update("contact_group", contentValues, "group_id=?", new String[]{String.valueOf(info.getGroupId())});
        }
    }

    /**
     * Keyed by name, so every group with that name gets the sort key. A null name becomes the text
     * null through String.valueOf.
     */
    public void updateContactGroupSortKey(String groupName, int sortKey) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("sort_key", sortKey);
        mSqlDB.update("contact_group", contentValues, "group_name=?", new String[]{String.valueOf(groupName)});
    }

    /**
     * Reads every group ordered by sort_key ascending. An empty table gives an empty list.
     */
    public ArrayList<GroupInfo> getAllContactGroupInfo() {
        Cursor cursor = mSqlDB.query("contact_group", new String[]{"group_id", "group_name", "sort_key"}, null, null, null, null, "sort_key asc");
        ArrayList<GroupInfo> GroupInfoList = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    GroupInfo info = new GroupInfo();
                    info.setGroupId(cursor.getInt(cursor.getColumnIndex("group_id")));
                    info.setGroupName(cursor.getString(cursor.getColumnIndex("group_name")));
                    info.setSortKey(cursor.getInt(cursor.getColumnIndex("sort_key")));
                    GroupInfoList.add(info);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return GroupInfoList;
    }

    /**
     * Deletes every group row. The membership rows stay.
     */
    public void cleanContactGroupTable() {
        mSqlDB.delete("contact_group", null, null);
    }

    /**
     * Copies member maps into free_pp_member, skipping any whose free_pp_id is already stored, so
     * existing rows are never updated. A key missing from a map stores null. There is no
     * transaction, so a failing insert stops the loop after the earlier rows are written.
     */
    public void insertTempContact(ArrayList<HashMap<String, String>> tempMap) throws Exception {
        for (HashMap<String, String> map : tempMap) {
            Cursor c = mSqlDB.rawQuery("select free_pp_id from free_pp_member where free_pp_id=?;", new String[]{map.get(_FREE_PP_ID)});
            if (c != null && c.moveToFirst()) {
                c.close();
                continue;
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("free_pp_id", map.get(_FREE_PP_ID));
            contentValues.put("account", map.get(_ACCOUNT));
            contentValues.put("bind_mobile", map.get(_PHONE));
            contentValues.put("nickname", map.get(_NICKNAME));
            contentValues.put("avatar", map.get(_AVATAR));
            mSqlDB.insertOrThrow("free_pp_member", null, contentValues);
            c.close();
        }
    }

    /**
     * Replaces bound-account rows. Each map runs its own transaction that deletes rows with the
     * same freePpId and inserts the new one. A failing insert rolls back only that map's delete
     * and insert, and the exception leaves the earlier maps committed. The nickname pinyin and key
     * columns that insertFreePpAccount fills are not set here.
     */
    public void insertFreePpAccountTable(ArrayList<HashMap<String, String>> tempMap) throws Exception {
        for (HashMap<String, String> map : tempMap) {
            mSqlDB.beginTransaction();
            try {
                mSqlDB.delete("freepp_account_table", "freePpId = ? ", new String[]{map.get(_FREE_PP_ID)});
                ContentValues contentValues = new ContentValues();
                contentValues.put("freePpId", map.get(_FREE_PP_ID));
                contentValues.put("freePpAccount", map.get(_ACCOUNT));
                contentValues.put("phoneNumber", map.get(_PHONE));
                contentValues.put("nickName", map.get(_NICKNAME));
                contentValues.put("freeppAvatarPath", map.get(_AVATAR));
                mSqlDB.insertOrThrow("freepp_account_table", null, contentValues);
                mSqlDB.setTransactionSuccessful();
            } finally {
                mSqlDB.endTransaction();
            }
        }
    }

}
