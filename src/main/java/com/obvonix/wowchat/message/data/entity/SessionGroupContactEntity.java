/*
 * Holds a chat group's id, name, logo and member contacts, plus a map from member id to contact
 * for lookup. setGroupMembers stores the list and fills the map, while addGroupMember only appends
 * to the list, so getContactInfoById finds only contacts that were passed through setGroupMembers.
 */
package com.obvonix.wowchat.message.data.entity;

import android.text.TextUtils;

import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SessionGroupContactEntity implements Serializable {
    private String groupId;
    private String groupName;
    private List<FreePpContactInfo> groupMembers = null;
    private String groupLogo;
    
    private HashMap<String, FreePpContactInfo> hash = null;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        if (TextUtils.isEmpty(groupName)) {
            // A null or empty name is replaced by the literal text "null" and stored, so later
            // calls return that same value.
            groupName = "null";
        }
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<FreePpContactInfo> getGroupMembers() {
        return groupMembers;
    }
    
    public FreePpContactInfo getContactInfoById(String freeppid){
        // Returns null until setGroupMembers has run at least once, and for any id not in the map.
        return hash == null ? null : hash.get(freeppid);
    }

    public void setGroupMembers(List<FreePpContactInfo> groupMembers) {
        this.groupMembers = groupMembers;
        // The map is created once and kept, so entries from an earlier member list stay after a
        // new list is set, and a later member with the same id replaces the earlier entry.
        if (hash == null){
            hash = new HashMap<String, FreePpContactInfo>();
        }
        // The list itself must be non-null here; null entries inside it are skipped and are not
        // put in the map.
        for (FreePpContactInfo info : groupMembers){
            if (null != info){
                hash.put(info.getPhoneNumberInfo().getFreePpId(), info);
            }
        }
    }
    
    public void addGroupMember(FreePpContactInfo groupMember){
        if (this.groupMembers == null){
            this.groupMembers = new ArrayList<FreePpContactInfo>();
        }
        this.groupMembers.add(groupMember);
    }

    public String getGroupLogo() {
        return groupLogo;
    }

    public void setGroupLogo(String groupLogo) {
        this.groupLogo = groupLogo;
    }

}
