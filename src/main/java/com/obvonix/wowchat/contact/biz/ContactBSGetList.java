/*
 * Reads the device's contacts and phone numbers, asks the server which numbers belong to accounts,
 * and replaces the stored contact, number and account tables with the result. onExecute runs two
 * steps in order. getSysContactInfo builds the contact list and its pinyin keys. getSysPhoneNumber
 * then collects the numbers and starts checkInfo's server request. Each step sets its own flag and
 * calls finish, and SaveInfos runs only when both flags are set, so whichever step ends last
 * triggers the save. The lists being built live in instance fields shared by the steps and the
 * request callbacks.
 */
package com.obvonix.wowchat.contact.biz;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.obvonix.wowchat.base.client.ChatApi;
import com.obvonix.wowchat.base.client.OKHttpClientManager;
import com.obvonix.wowchat.base.data.ChatConfig;
import com.obvonix.wowchat.base.data.entity.ContactInfo;
import com.obvonix.wowchat.base.data.entity.FreePpAccountInfo;
import com.obvonix.wowchat.base.data.entity.PhoneNumber;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.base.util.PinYinUtil;
import com.obvonix.wowchat.contact.ContactModule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.rallera.android.common.service.BizTaskService;
import org.rallera.base.util.LogUtil;

public class ContactBSGetList extends BizTaskService {
    /**
     * Replaced with the pinyin-filled list by spellNameKey, and reset to a new empty list at the
     * start of each onExecute.
     */
    private ArrayList<ContactInfo> contactList = null;
    /**
     * These are the two gates checked by finish. The first is set once pinyin keys are built. The
     * second is set when the server step ends, whether by success, an error code or a failed
     * request. onExecute resets neither.
     */
    private boolean pinyinSpellFinish = false;
    private boolean clientFinish = false;
    /**
     * Rebuilt by getSysContactInfo with one entry per contact id; SaveInfos inserts it as the
     * contacts table.
     */
    ArrayList<ContactInfo> contactInfoList = new ArrayList<ContactInfo>();
    ArrayList<PhoneNumber> phoneNumbersList;
    /**
     * Added to only after a success code, and only for members with a non-empty freeppid;
     * SaveInfos inserts it as the account table.
     */
    ArrayList<FreePpAccountInfo> freePpAccountInfos = new ArrayList<FreePpAccountInfo>();
    private HashSet<String> freePpMobileSet = new HashSet<String>();
    /**
     * Holds the MatchRule.mathPhoneNumber result of each device number; checkInfo sends the whole
     * list in one request.
     */
    private ArrayList<String> unFreePpMobile = new ArrayList<String>();

    public ContactBSGetList(Context context) {
        super(context);
        LogUtil.d("contactBSGetList constructor");
    }

    @Override
    protected Object onExecute() throws Exception {
        LogUtil.d("get contact start here");
        contactList = new ArrayList<ContactInfo>();
        // Numbers already known to have an account.
        freePpMobileSet = ContactModule.getInstance().getDataProvider().getAllFreePpMobile();
        // Runs before the number step, so pinyinSpellFinish is already set when the server step
        // calls finish, unless spelling threw.
        getSysContactInfo();
        getSysPhoneNumber();
        LogUtil.d("get contact end here");
        // Returns what the database holds when this line runs; this run's rows are there only if
        // SaveInfos has already completed.
        return ContactModule.getInstance().getDataProvider().getAllContacts();
    }

    /**
     * 获取联系人基本信息
     */
    private void getSysContactInfo() {
        // Ids already taken. Data holds several rows per contact (name, phone, photo and so on),
        // so only the first row for each id is kept.
        HashSet<String> contactSet = new HashSet<String>();
        contactInfoList = new ArrayList<ContactInfo>();

        ContentResolver contentResolver = context.getContentResolver();
        String projections[] = new String[]{"contact_id", "display_name", "photo_uri", "version"};
        // The rows are sorted by sort_key, so contactInfoList keeps the provider's sort order.
        Cursor cur = contentResolver.query(ContactsContract.Data.CONTENT_URI, projections, null, null, "sort_key");
        try {
        if (cur.moveToFirst()) {
            do {
                String contactId = cur.getString(cur.getColumnIndex("contact_id"));
                //联系人queryContacts()查询到是多条记录
                if (contactSet.contains(contactId)) {
                    continue;
                }
                final ContactInfo info = new ContactInfo();
                String contactName = cur.getString(cur.getColumnIndex("display_name"));
                String photoUrl = cur.getString(cur.getColumnIndex("photo_uri"));
                int dataVersion = cur.getInt(cur.getColumnIndex("version"));
                info.setContactId(contactId);
                // A null name becomes empty text and every space is removed, e.g. "A B" becomes
                // "AB", so the pinyin step never receives null.
                info.setContactName(contactName == null ? "" : contactName.replaceAll(" ", ""));
                info.setContactAvatarPath(photoUrl);
                info.setDataVersion(dataVersion);
                contactSet.add(contactId);
                contactInfoList.add(info);
            } while (cur.moveToNext());
        }
        } finally {
            cur.close();
        }
        // This is the same list object, so the pinyin keys that spellNameKey sets next are visible
        // through ChatConfig.contactList as well.
        ChatConfig.contactList = contactInfoList;
        try {
            // If spelling throws, the exception is only printed, pinyinSpellFinish stays false and
            // this run never reaches SaveInfos.
            spellNameKey(contactInfoList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getSysPhoneNumber() {
        phoneNumbersList = new ArrayList<PhoneNumber>();

        ContentResolver contentResolver = context.getContentResolver();
        String contactId;
        String phone;
        String projections[] = new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER};
        // There is one row per stored number, so a contact with two numbers yields two PhoneNumber
        // entries.
        Cursor cur = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projections, null, null, null);


        if (cur.moveToFirst()) {
            do {
                PhoneNumber phoneNumber = new PhoneNumber();
                contactId = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                phone = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                phoneNumber.setContactId(contactId);
                phoneNumber.setPhoneNumber(phone);
                // Empty numbers are left out of the stored number list, but they still reach the
                // match check below.
                if (!TextUtils.isEmpty(phone)) {
                    phoneNumbersList.add(phoneNumber);
                }
                // Every matchable number is asked again, because SaveInfos replaces all stored
                // accounts. Duplicates are kept, so a number shared by two contacts is sent twice.
                if (!TextUtils.isEmpty(AppCommonUtil.MatchRule.mathPhoneNumber(phone))) {
                    unFreePpMobile.add(AppCommonUtil.MatchRule.mathPhoneNumber(phone));
                }
            } while (cur.moveToNext());
        }
        cur.close();

        // Called only after the loop, because setParam reads the finished unFreePpMobile list.
        checkInfo();
    }

    // 全部联系人
    private void spellNameKey(ArrayList<ContactInfo> allContact) throws Exception {
        for (ContactInfo info : allContact) {
            // Computed from the name already stripped of spaces in getSysContactInfo.
            String pinYin = PinYinUtil.getPingYin(info.getContactName());
            String shortPinYin = PinYinUtil.getFirstSpell(info.getContactName());
            // Both spellings are lowercased before conversion, so the same letters give the same
            // key whatever their case.
            String pinyinKey = AppCommonUtil.ContactPinYin.changePinyin2Num(pinYin.toLowerCase());
            String shortPinYinKey = AppCommonUtil.ContactPinYin.changePinyin2Num(shortPinYin.toLowerCase());

            info.setPinYin(pinYin);
            info.setPinYinKey(pinyinKey);
            info.setShortPinYinKey(shortPinYinKey);
        }

        contactList = allContact;
        pinyinSpellFinish = true;
        // On a first run the server step has not started yet, so this call does nothing and the
        // save waits for checkInfo's outcome.
        finish();
    }

    private void checkInfo() {
        // With no matchable numbers, the server step is skipped and marked done at once, which
        // lets finish save right away.
        if (unFreePpMobile.isEmpty()) {
            clientFinish = true;
            finish();
        } else {
            OKHttpClientManager.connectNetworkByPost("/openapi/IM/mobileGetMemberInfo", new OKHttpClientManager.HttpConnectionListener() {
                @Override
                public void setParam(Map<String, String> builder) throws Exception {
                    // Joins the numbers with commas by putting a comma before each one and then
                    // removing the first character. For example, [111, 222] gives ",111,222" and
                    // then "111,222". The list is non-empty on this branch, so deleteCharAt(0)
                    // always has a character to remove.
                    StringBuilder sb = new StringBuilder();
                    for (String num : unFreePpMobile) {
                        sb.append(",").append(num);
                    }
                    sb.deleteCharAt(0);
                    builder.put("mobile", sb.toString());
                }

                @Override
                public Object receiveClientResult(String result) throws Exception {
                    LogUtil.d("contact info is " + result);
                    JSONObject resultJSON = new JSONObject(result);
                    int statue = resultJSON.optInt("code");
                    // Code 1000 sets clientFinish here. Any other code is thrown, so clientError
                    // ends the server step as for a failed request and the numbers are saved.
                    switch (statue) {
                        case ChatApi.CODE_SUCCESS:
                            // getJSONArray and getString throw if a key is missing, which sends
                            // the reply down the same path as an error code.
                            JSONArray dataArray = resultJSON.getJSONArray("memberList");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject jsonObject = dataArray.getJSONObject(i);
                                String moblie = jsonObject.getString("mobile");
                                String freepid = jsonObject.getString("freeppid");
                                String account = jsonObject.getString("account");
                                String nickName = jsonObject.getString("nickname");
                                String avatarUrl = jsonObject.getString("avatarUrl");
                                // 验证是否合法
                                if (!TextUtils.isEmpty(freepid)) {
                                    FreePpAccountInfo accountInfo = new FreePpAccountInfo();
                                    accountInfo.setFreePpId(freepid);
                                    accountInfo.setPhoneNumber(moblie);
                                    accountInfo.setAccount(account);
                                    accountInfo.setNickName(nickName);
                                    accountInfo.setAvatarPath(avatarUrl);
                                    freePpAccountInfos.add(accountInfo);
                                }
                            }
                            // Set only after the whole array is read, so a parse failure part way
                            // through leaves the flag to clientError.
                            clientFinish = true;
                            finish();
                            break;
                        default:
                            throw new Exception(resultJSON.optString("desc"));
                    }
                    return true;
                }

                @Override
                public void uploadUI(Object object) {

                }

                @Override
                public void clientError(Exception e) {
                    // Marks the server step done even on failure, so device contacts and numbers
                    // are still saved. ifGetInfoSuccess is cleared only after finish returns, so
                    // it keeps its earlier value while SaveInfos runs.
                    clientFinish = true;
                    finish();
                    LogUtil.e("regist error ", e);
                    ChatConfig.ifGetInfoSuccess = false;
                }
            }, true);
        }
    }

    private void finish() {
        // Both flags must be set. Neither is ever cleared, so once a flag is true it stays true
        // for this instance.
        if (pinyinSpellFinish && clientFinish) {
            SaveInfos();
        }
    }

    /**
     * All three tables are emptied before inserting, so each save replaces the stored data rather
     * than merging with it. An exception is only logged. One transaction: saves of syncs that run at
     * the same time (the start's and the meeting tab's reload) take turns, so their rows are not
     * stored twice, and readers see either the old rows or the new ones.
     */
    private void SaveInfos() {
        SQLiteDatabase db = ContactModule.getInstance().getDataProvider().getDatabase();
        db.beginTransaction();
        try {
            ContactModule.getInstance().getDataProvider().deleAllContacts();
            ContactModule.getInstance().getDataProvider().deleAllPhoneNumber();
            ContactModule.getInstance().getDataProvider().deleAllFreePpAccount();
            ContactModule.getInstance().getDataProvider().insertContact(contactInfoList);
            ContactModule.getInstance().getDataProvider().insertPhoneNumber(phoneNumbersList);
            ContactModule.getInstance().getDataProvider().insertFreePpAccount(freePpAccountInfos);
            // Reached only if every delete and insert succeeded. Otherwise endTransaction rolls
            // all six back and the old rows remain.
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            LogUtil.e("save contact info error", ex);
        } finally {
            db.endTransaction();
        }
    }
}
