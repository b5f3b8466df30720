/*
 * Plain mutable holder for a group's ID, owner, name, creation time and member IDs, with no checks
 * in its setters.
 */
package com.quarovex.freeppsdk;

import java.util.HashSet;
import java.util.Set;

public class Group {
	private String m_groupId;
	private String m_owner;
	/**
	 * Starts as an empty HashSet, so duplicate member IDs collapse to one and the getter returns a
	 * non-null set unless null was set.
	 */
	private Set<String> m_memberList = new HashSet<String>();
	private long m_createTime;
	private String m_groupName;
	public String getGroupId() {
		return m_groupId;
	}
	public void setGroupId(String groupId) {
		m_groupId = groupId;
	}
	public String getOwner() {
		return m_owner;
	}
	public void setOwner(String owner) {
		m_owner = owner;
	}
	/**
	 * Returns the stored set itself, so a caller's changes to it change this group.
	 */
	public Set<String> getMemberList() {
		return m_memberList;
	}
	public void setMemberList(Set<String> memberList) {
		m_memberList = memberList;
	}
	public long getCreateTime() {
		return m_createTime;
	}
	public void setCreateTime(long createTime) {
		m_createTime = createTime;
	}
	public String getGroupName() {
		return m_groupName;
	}
	public void setGroupName(String groupName) {
		m_groupName = groupName;
	}
}
