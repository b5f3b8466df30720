/*
 * Serializable holder for the server account bound to one phone number: id, account, number,
 * nickname and avatar path, all null until set. ContactInfo.hasFreePpAccount counts a PhoneNumber
 * as having an account only when this object's freePpId is neither null nor empty.
 */
package com.obvonix.wowchat.base.data.entity;

import java.io.Serializable;

/**
 * 号码绑定的服务器账号
 */
public class FreePpAccountInfo implements Serializable {
    private String freePpId = null;
    private String account = null;
    private String phoneNumber = null;
    private String nickName = null;
    private String avatarPath = null;

    public String getFreePpId() {
        return freePpId;
    }

    public void setFreePpId(String freePpId) {
        this.freePpId = freePpId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }
}
