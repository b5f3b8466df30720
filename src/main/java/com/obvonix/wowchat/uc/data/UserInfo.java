/*
 * A Serializable holder of nine string fields, each null until its setter runs. The setters store
 * the given reference as it is, with no check, so null or empty values pass straight through.
 * Seven fields have both a getter and a setter, while userName and userPassWord can only be
 * written.
 */
package com.obvonix.wowchat.uc.data;

import java.io.Serializable;

/**
 * 当前登录用户的信息
 */
public class UserInfo implements Serializable {
    /**
     * The explicit null matches Java's default for object fields, so a fresh instance returns null
     * from every getter until the matching setter has run.
     */
    private String account = null;
    private String nickName = null;
    private String phoneNumber = null;
    private String avatar = null;
    private String freeppId = null;
    private String email = null;
    private String token = null;
    private String userName = null;
    private String userPassWord = null;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getFreeppId() {
        return freeppId;
    }

    public void setFreeppId(String freeppId) {
        this.freeppId = freeppId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPassWord(String userPassWord) {
        this.userPassWord = userPassWord;
    }
}
