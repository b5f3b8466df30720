package com.quarovex.freeppsdk.entity;

/**
 * 消息相关信息的定义。
 */
public class MessageEntity {
	
	/**
	 * Both IDs stay null until set; the setters accept null and do no checking.
	 */
	private String m_sessionId;
	private String m_messageId;
	
	/**
	 * 获取消息的所在的会话ID。
	 * 
	 * @return 会话ID。
	 */
	public String getSessionID() {
		return m_sessionId;
	}
	
	/**
	 * 设置消息的所在的会话ID。
	 * 
	 * @param sessionID 要设置的会话ID。
	 */
	public void setSessionID(String sessionID) {
		this.m_sessionId = sessionID;
	}
	
	/**
	 * 获取消息的ID。
	 * 
	 * @return 指定消息的ID。
	 */
	public String getMessageID() {
		return m_messageId;
	}
	
	/**
	 * 设置消息的ID。
	 * 
	 * @param messageId 要设置的消息ID。
	 */
	public void setMessageID(String messageId) {
		m_messageId = messageId;
	}

}
