/*
 * Event record, timestamped through Message, holding a group ID, the set of IDs that left and a
 * reason code.
 */
package com.quarovex.freeppsdk;

import java.util.Set;

public class LeaveGroupMessage extends Message{
	/**
	 * Reason codes for m_leaveReason; the constructor stores any int without checking it against
	 * these two.
	 */
	public static final int LEAVE_REASON_EXIT = 0;
	public static final int LEAVE_REASON_KICKOUT = 1;
	private String m_groupId;
	private Set<String>m_leavedList;
	private int m_leaveReason;
	public LeaveGroupMessage(String groupId, Set<String>leavedList,int leaveReason, long createTime) {
		super(createTime);
		m_groupId = groupId;
		m_leavedList = leavedList;
		m_leaveReason = leaveReason;
	}
	public String getGroupId() {
		return m_groupId;
	}
	public Set<String> getLeavedList() {
		return m_leavedList;
	}
	public int getLeaveReason() {
		return m_leaveReason;
	}
}
