/*
 * Plain pair of an id and a display name, both null until set; unlike the other entity classes it
 * is not Serializable.
 */
package com.obvonix.wowchat.ignore.moments.entity;

public class ClickUserName {


    private String freeppId;

    public String getFreeppId() {
        return freeppId;
    }

    public void setFreeppId(String freeppId) {
        this.freeppId = freeppId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    private String displayName;

}
