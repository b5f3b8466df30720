/*
 * Extends ContactInfo with the account, freePpId, pinyin spelling and a single PhoneNumberInfo of
 * a contact who has an app account, plus a flag that says whether the contact's check state may be
 * changed. Instances come from buildWithCompanyContactInfo here or from
 * AppCommonUtil.UserInformation.getCurrentUserFreeInfo, and only the latter fills phoneNumberInfo.
 */
package com.obvonix.wowchat.base.data.entity;

import com.obvonix.wowchat.base.data.contact.CompanyContactInfo;

/**
 * 有账号的联系人 (可以发消息和免费通话的人)
 */
public class FreePpContactInfo extends ContactInfo {
    private String account = null;
    private String freePpId = null;
    private String pinYinSpell = null;
    private PhoneNumberInfo phoneNumberInfo = null;
    /**
     * Starts true, so a new contact can be checked unless a caller disables it.
     */
    private boolean enableChecked = true;

    /** 由企业通讯录成员生成 */
    public static FreePpContactInfo buildWithCompanyContactInfo(CompanyContactInfo info) {
        // Copies six fields only. phoneNumberInfo stays null and the inherited phone list stays
        // empty, so hasFreePpAccount returns false for a contact built here even when freePpId is
        // set. A null info throws NullPointerException at the first getter.
        FreePpContactInfo freePpContactInfo = new FreePpContactInfo();
        freePpContactInfo.setContactId(info.getContactId());
        freePpContactInfo.setContactName(info.getDisplayName());
        freePpContactInfo.setContactAvatarPath(info.getContactAvatarPath());
        freePpContactInfo.setAccount(info.getAccount());
        freePpContactInfo.setFreePpId(info.getFreePpId());
        freePpContactInfo.setPinYinSpell(info.getPinYinSpell());
        return freePpContactInfo;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getFreePpId() {
        return freePpId;
    }

    public void setFreePpId(String freePpId) {
        this.freePpId = freePpId;
    }

    public String getPinYinSpell() {
        return pinYinSpell;
    }

    public void setPinYinSpell(String pinYinSpell) {
        this.pinYinSpell = pinYinSpell;
    }

    public PhoneNumberInfo getPhoneNumberInfo() {
        return phoneNumberInfo;
    }

    public void setPhoneNumberInfo(PhoneNumberInfo phoneNumberInfo) {
        this.phoneNumberInfo = phoneNumberInfo;
    }

    public void setIsSelected(boolean selected) {
        // An alias that writes the inherited selected flag; this class has no separate field for
        // it.
        setSelected(selected);
    }

    public boolean isEnableChecked() {
        return enableChecked;
    }

    public void setEnableChecked(boolean enableChecked) {
        this.enableChecked = enableChecked;
    }
}
