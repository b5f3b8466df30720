/*
 * Group-addressed message: it stores a group ID and passes every other argument unchanged to the
 * OneToOneMessage constructor.
 */
package com.quarovex.freeppsdk;

public class GroupMessage extends OneToOneMessage{
	private String m_groupId;

	public GroupMessage(String groupId,MimeType contentType,String sender,String messageId, String messageText,long createTime,String fileSessionId) {
		super(contentType,sender,messageId,messageText, createTime,fileSessionId);
		m_groupId = groupId;
	}

	public String getGroupId() {
		return m_groupId;
	}
}
