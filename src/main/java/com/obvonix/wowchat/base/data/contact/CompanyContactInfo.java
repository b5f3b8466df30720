/*
 * Holds one company-directory member as plain fields with getters and setters; the only logic is
 * getFirstKey. Every field starts null (issupper starts at 0), so readers must allow for missing
 * values. Only String and int fields are declared, so an instance can be written whole by Java
 * serialization. FreePpContactInfo.buildWithCompanyContactInfo copies six of these fields into a
 * chat contact, and MatchRule.matchDepartmentContactInfoKey groups lists of members through
 * getFirstKey.
 */
package com.obvonix.wowchat.base.data.contact;

import java.io.Serializable;

/**
 * 企业通讯录中的一个成员 (company_contact 表的一行)
 */
public class CompanyContactInfo implements Serializable {
    /**
     * Copied as contactId by FreePpContactInfo.buildWithCompanyContactInfo.
     */
    private String contactId = null;
    /**
     * Becomes contactName in FreePpContactInfo.buildWithCompanyContactInfo.
     */
    private String displayName = null;
    private String displayNamePinyin = null;
    /**
     * Feeds two consumers: getFirstKey returns it for letter grouping, and
     * buildWithCompanyContactInfo copies it as pinYinSpell. getStringAlpha reads only its first
     * non-blank character, so "zhang san" groups under "Z".
     */
    private String pinYinSpell = null;
    private String fullKey = null;
    private String shortKey = null;
    /**
     * Copied as contactAvatarPath by buildWithCompanyContactInfo.
     */
    private String contactAvatarPath = null;
    private String mainNumber = null;
    private String otherNumber = null;
    private String numberCategory = null;
    private String position = null;
    private String address = null;
    private String email = null;
    private String companyId = null;
    /**
     * Copied as account by buildWithCompanyContactInfo.
     */
    private String account = null;
    /**
     * Copied as freePpId by buildWithCompanyContactInfo.
     */
    private String freePpId = null;
    private String nickName = null;
    private String nickNameKey = null;
    private String departmentId = null;
    private String companyTel = null;
    private String extensionTel = null;
    private String departmentName = null;
    private int issupper = 0;

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayNamePinyin() {
        return displayNamePinyin;
    }

    public void setDisplayNamePinyin(String displayNamePinyin) {
        this.displayNamePinyin = displayNamePinyin;
    }

    public String getPinYinSpell() {
        return pinYinSpell;
    }

    public void setPinYinSpell(String pinYinSpell) {
        this.pinYinSpell = pinYinSpell;
    }

    public String getFullKey() {
        return fullKey;
    }

    public void setFullKey(String fullKey) {
        this.fullKey = fullKey;
    }

    public String getShortKey() {
        return shortKey;
    }

    public void setShortKey(String shortKey) {
        this.shortKey = shortKey;
    }

    public String getContactAvatarPath() {
        return contactAvatarPath;
    }

    public void setContactAvatarPath(String contactAvatarPath) {
        this.contactAvatarPath = contactAvatarPath;
    }

    public String getMainNumber() {
        return mainNumber;
    }

    public void setMainNumber(String mainNumber) {
        this.mainNumber = mainNumber;
    }

    public String getOtherNumber() {
        return otherNumber;
    }

    public void setOtherNumber(String otherNumber) {
        this.otherNumber = otherNumber;
    }

    public String getNumberCategory() {
        return numberCategory;
    }

    public void setNumberCategory(String numberCategory) {
        this.numberCategory = numberCategory;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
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

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickNameKey() {
        return nickNameKey;
    }

    public void setNickNameKey(String nickNameKey) {
        this.nickNameKey = nickNameKey;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getCompanyTel() {
        return companyTel;
    }

    public void setCompanyTel(String companyTel) {
        this.companyTel = companyTel;
    }

    public String getExtensionTel() {
        return extensionTel;
    }

    public void setExtensionTel(String extensionTel) {
        this.extensionTel = extensionTel;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public int getIssupper() {
        return issupper;
    }

    public void setIssupper(int issupper) {
        this.issupper = issupper;
    }

    /** 分组字母的来源: 拼音的首字母 (与 MatchRule.matchDepartmentContactInfoKey 相同) */
    public String getFirstKey() {
        // Returns the whole spelling, not one letter. Callers take the letter with
        // MatchRule.getStringAlpha, which maps null, blank or non A-Z starts to "#".
        return pinYinSpell;
    }
}
