/*
 * Event record with no setters, timestamped through Message, holding a group ID and name, an
 * inviter ID and the set of invited IDs.
 */
package com.quarovex.freeppsdk;

import java.util.Set;

public class JoinGroupMessage extends Message{
	private String m_groupId;
	private String m_groupName;
	private String m_invitorId;
	private Set<String> m_invitedList;
	public JoinGroupMessage(String groupId,String groupName,String invitorId,Set<String> invitedList,long createTime){
		super(createTime);
		m_groupId = groupId;
		m_groupName = groupName;
		m_invitorId = invitorId;
		// Keeps the caller's set reference, so later changes to that set show through
		// getInvitedList.
		m_invitedList = invitedList;
	}
	public String getGroupId(){
		return m_groupId;
	}
	public String getGroupName(){
		return m_groupName;
	}
	public String getInvitorId(){
		return m_invitorId;
	}
	public Set<String> getInvitedList(){
		return m_invitedList;
	}
	
}
