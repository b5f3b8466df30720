/*
 * Message subclass with a message ID set after construction; getMessageId returns null until
 * setMessageId runs.
 */
package com.quarovex.freeppsdk;

public class MessageOfReciver extends Message{
	private String m_messageId;

	public MessageOfReciver(long createTime) {
		super(createTime);
	}

	public String getMessageId() {
		return m_messageId;
	}

	public void setMessageId(String messageId) {
		this.m_messageId = messageId;
	}
}
