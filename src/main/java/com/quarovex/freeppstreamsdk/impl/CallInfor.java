/*
 * Holds the state of the current call: call id and type, IAX call number and register id, peer
 * details, own identities, via and a calling flag. The IAX number and register id start at -1, and
 * clean restores that value along with the peer fields.
 */
package com.quarovex.freeppstreamsdk.impl;

public class CallInfor { 
	private String m_callId;
	private int m_callType;
	private int m_iaxNo = -1;
	private int m_registerId = -1;
	private String m_callFreeppId;//对端freeppid
	private String m_callName;//对端名称
	private String m_callServer;//对端的rs, 服务器会议中为空
	private String m_ownFreePPId;//自己的id
	private boolean isCalling;//是否正在通话
	private String m_ownAppAccount;
	private String m_via;//所属运营商
	/**
	 * Call type, the calling flag, own ids, app account and via are left untouched, so they keep
	 * their values after clean.
	 */
	public void clean() {
		m_callFreeppId = null;
		m_callId = null;
		m_callName = null;
		m_callServer = null;
		m_iaxNo = -1;
		m_registerId = -1;
	}
	
	/**
	 * 主要是会议相关的。
	 */
	public int getCallType() {
		return m_callType;
	}
	public void setCallType(int callType) {
		this.m_callType = callType;
	}
	public String getCallId() {
		return m_callId;
	}
	public void setCallId(String callId) {
		this.m_callId = callId;
	}
	public String getCallFreeppId() {
		return m_callFreeppId;
	}
	public void setCallFreeppId(String callFreeppId) {
		this.m_callFreeppId = callFreeppId;
	}
	public String getCallName() {
		return m_callName;
	}
	public void setCallName(String callName) {
		this.m_callName = callName;
	}
	public String getCallServer() {
		return m_callServer;
	}
	public void setCallServer(String callServerId) {
		this.m_callServer = callServerId;
	}
	
	/**
	 * Returns the IAX call number, which is -1 until setCallNo runs or after clean.
	 */
	public int getCallNo() {
		return m_iaxNo;
	}
	public void setVia (String via) {
		this.m_via = via;
	}
	public String getVia () {
		return m_via;
	}
	public void setCallNo(int callNO) {
		this.m_iaxNo = callNO;
	}

	public int getRegisterID() {
		return m_registerId;
	}
	public void setRegisterId(int registerId) {
		this.m_registerId = registerId;
	}
	public boolean isCalling() {
		return isCalling;
	}
	public void setCalling(boolean isCalling) {
		this.isCalling = isCalling;
	}

	public String getOwnFreePPId() {
		return m_ownFreePPId;
	}

	public void setOwnFreePPId(String ownFreePPId) {
		this.m_ownFreePPId = ownFreePPId;
	}
	
	/**
	 * Types 3 and 4 count as local conference and 5 and 6 as server conference. Other values, such
	 * as 1, are neither.
	 */
	public boolean isLocalConferenceCall(){
		return  m_callType == 3|| m_callType == 4;
	}
	
	public boolean isServerConferenceCall(){
		return  m_callType == 5|| m_callType == 6;
	}
	public String getOwnAppAccount() {
		return m_ownAppAccount;
	}
	public void setOwnAppAccount(String m_ownAppAccount) {
		this.m_ownAppAccount = m_ownAppAccount;
	}
}
