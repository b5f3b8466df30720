/*
 * Holds one session's data as plain mutable fields: its ID, owner, server IP and port, and an
 * integer type. Each setter stores its argument unchanged and nothing is validated, so the strings
 * stay null and the ints stay 0 until they are set.
 */
package com.quarovex.freeppsdk.entity;

/**
 * 会话的定义。
 */
public class SessionEntity  {
	
	private String m_owner;
	private String m_sessionId;
	private String m_serverIp;
	private int m_serverPort;
	private int m_sessionType;

	public String getSessionID() {
		return m_sessionId;
	}
	
	public void setSessionID(String sessionId) {
		this.m_sessionId = sessionId;
	}
	
	public String getServerIP() {
		return m_serverIp;
	}
	
	public void setServerIP(String serverIP) {
		this.m_serverIp = serverIP;
	}
	
	public int getServerPort() {
		return m_serverPort;
	}

	public void setServerPort(int serverPort) {
		this.m_serverPort = serverPort;
	}

	public int getSessionType() {
		return m_sessionType;
	}

	public void setSessionType(int sessionType) {
		this.m_sessionType = sessionType;
	}
	
	public String getOwner() {
		return m_owner;
	}
	
	public void setOwner(String owner) {
		this.m_owner = owner;
	}
	
	/**
	 * Only type 1 counts as a group session; 0, the unset default, and any other value read as not
	 * a group.
	 */
	public boolean isGroupSession(){
		return m_sessionType==1;
	}
	
}
