/*
 * Models an address-book contact as a name, pinyin keys, a selection flag and a growable list of
 * PhoneNumber entries, each of which may carry a bound FreePpAccountInfo. hasFreePpAccount walks
 * that list to decide whether the contact has an app account. PhoneNumber and FreePpAccountInfo
 * are also Serializable, so the whole graph, numbers included, can be serialized.
 * FreePpContactInfo extends this class.
 */
package com.obvonix.wowchat.base.data.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 通讯录联系人: 一个人和他的全部号码
 */
public class ContactInfo implements Serializable {
    private String contactId = null;
    private String contactName = null;
    private String contactAvatarPath = null;
    private int dataVersion = 0;
    private String pinYin = null;
    private String pinYinKey = null;
    private String pinYinKeyWithSpc = null;
    private String shortPinYinKey = null;
    /**
     * Written by setSelected and also by FreePpContactInfo.setIsSelected.
     */
    private boolean selected = false;
    /**
     * Created eagerly and never reassigned, so getContactPhoneList never returns null; it returns
     * this live list, so changes made through it change the contact.
     */
    private ArrayList<PhoneNumber> contactPhoneList = new ArrayList<PhoneNumber>();

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactAvatarPath() {
        return contactAvatarPath;
    }

    public void setContactAvatarPath(String contactAvatarPath) {
        this.contactAvatarPath = contactAvatarPath;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    public String getPinYin() {
        return pinYin;
    }

    public void setPinYin(String pinYin) {
        this.pinYin = pinYin;
    }

    public String getPinYinKey() {
        return pinYinKey;
    }

    public void setPinYinKey(String pinYinKey) {
        this.pinYinKey = pinYinKey;
    }

    public String getPinYinKeyWithSpc() {
        return pinYinKeyWithSpc;
    }

    public void setPinYinKeyWithSpc(String pinYinKeyWithSpc) {
        this.pinYinKeyWithSpc = pinYinKeyWithSpc;
    }

    public String getShortPinYinKey() {
        return shortPinYinKey;
    }

    public void setShortPinYinKey(String shortPinYinKey) {
        this.shortPinYinKey = shortPinYinKey;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ArrayList<PhoneNumber> getContactPhoneList() {
        return contactPhoneList;
    }

    public void addPhoneNumber(PhoneNumber phoneNumber) {
        // Appends without any duplicate or null check, so the same number can appear twice.
        contactPhoneList.add(phoneNumber);
    }

    /** true when one of the numbers belongs to an app account */
    public boolean hasFreePpAccount() {
        // Returns true at the first number whose account has a non-empty freePpId. Numbers with no
        // account, a null id or an empty id are skipped, and an empty list gives false. Example:
        // [no account, id ""] gives false; adding a number with a non-empty id gives true.
        for (PhoneNumber number : contactPhoneList) {
            FreePpAccountInfo account = number.getFreePpAccountInfo();
            if (account != null && account.getFreePpId() != null && account.getFreePpId().length() > 0) {
                return true;
            }
        }
        return false;
    }
}
