/*
 * Holds account fields: password, FreePP id, app account, and the caller number and name of the
 * current identity. Each is set and read independently, with no validation.
 */
package com.quarovex.freeppstreamsdk.impl;

/**
 * Freepp 通信的所有帐号信息
 * 
 * 
 */
public class SDKAccount {

	private String m_password;
	private String m_freeppID;

	private String m_appAccount;
 
	/** Freepp 当前的身份的number */
	private String m_callerNumber;
	/** Freepp 当前的身份的name */
	private String m_callerName;

	/**
	 * Every getter returns whatever was last set, or null until then.
	 */
	public String getPassword() {
		return m_password;
	}

	public void setPassword(String password) {
		this.m_password = password;
	}

	public String getFreeppID() {
		return m_freeppID;
	}

	public void setFreeppID(String freeppID) {
		this.m_freeppID = freeppID;
	}

	public String getAppAccount() {
		return m_appAccount;
	}

	public void setAppAccount(String appAccount) {
		this.m_appAccount = appAccount;
	}

	public String getCallerNumber() {
		return m_callerNumber;
	}

	public void setCallerNumber(String callerNumber) {
		this.m_callerNumber = callerNumber;
	}

	public String getCallerName() {
		return m_callerName;
	}

	public void setCallerName(String callerName) {
		this.m_callerName = callerName;
	}

	/**
	 * 目前不做任何处理
	 */
	public void clear() {

	}

}
