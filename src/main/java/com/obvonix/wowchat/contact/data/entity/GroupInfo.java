package com.obvonix.wowchat.contact.data.entity;

import java.io.Serializable;

/**
 * One contact group: a row of the contact_group table (id, name and sort position).
 */
public class GroupInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int groupId;
	private String groupName;
	private int sortKey;

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getSortKey() {
		return sortKey;
	}

	public void setSortKey(int sortKey) {
		this.sortKey = sortKey;
	}
}
