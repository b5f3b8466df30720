package com.obvonix.wowchat.contact.data.entity;

import java.io.Serializable;

/**
 * One membership of a contact in a contact group: a row of the contact_group_member table.
 */
public class ContactGroupInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int groupId;
	private int contactId;
	private String accout;

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public String getAccout() {
		return accout;
	}

	public void setAccout(String accout) {
		this.accout = accout;
	}
}
