/*
 * Number details of one account: its freePpId, a phone number and a matchNumber.
 * getCurrentUserFreeInfo fills phoneNumber with the stored number minus its first three characters
 * and matchNumber with the full stored number.
 */
package com.obvonix.wowchat.base.data.entity;

import java.io.Serializable;

/**
 * 账号的号码信息 (freePpId, 号码, 匹配用号码)
 */
public class PhoneNumberInfo implements Serializable {
    private String freePpId = null;
    private String phoneNumber = null;
    private String matchNumber = null;

    public String getFreePpId() {
        return freePpId;
    }

    public void setFreePpId(String freePpId) {
        this.freePpId = freePpId;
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
}
