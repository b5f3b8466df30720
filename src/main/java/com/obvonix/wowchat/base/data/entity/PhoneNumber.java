/*
 * One number of an address-book contact: the owning contactId, the number as entered, a separate
 * matchNumber form, and an optional FreePpAccountInfo. When freePpAccountInfo is null,
 * ContactInfo.hasFreePpAccount skips this number.
 */
package com.obvonix.wowchat.base.data.entity;

import java.io.Serializable;

/**
 * 联系人的一个号码, 和绑定在这个号码上的账号
 */
public class PhoneNumber implements Serializable {
    private String contactId = null;
    private String phoneNumber = null;
    private String matchNumber = null;
    private FreePpAccountInfo freePpAccountInfo = null;

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getMatchNumber() {
        return matchNumber;
    }

    public void setMatchNumber(String matchNumber) {
        this.matchNumber = matchNumber;
    }

    public FreePpAccountInfo getFreePpAccountInfo() {
        return freePpAccountInfo;
    }

    public void setFreePpAccountInfo(FreePpAccountInfo freePpAccountInfo) {
        this.freePpAccountInfo = freePpAccountInfo;
    }
}
