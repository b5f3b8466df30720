/*
 * Holds a parsed MLG push, filled by PushMessage.build from srcm, src, callid and calltype. It
 * keeps its own call id field behind the overridden accessors, and getJson returns null, so this
 * type has no JSON form.
 */
package com.quarovex.freeppstreamsdk.message;

public class MLGMessage extends PushMessage {

	public static final String TYPE = "MLG";
	private String m_callName;
	private String m_freeppId;
	private String m_callId;
	private int m_callType;

	public MLGMessage(long createTime) {

		super(createTime);
	}

	@Override
	public String getType() {

		return TYPE;
	}

	@Override
	public String getJson() {

		return null;
	}

	public String getFreeppId() {

		return m_freeppId;
	}

	public void setFreeppId(String freeppId) {

		m_freeppId = freeppId;
	}

	public String getCallName() {

		return m_callName;
	}

	public void setCallName(String callName) {

		m_callName = callName;
	}

	@Override
	public String getCallId() {

		return m_callId;
	}

	@Override
	public void setCallId(String callId) {

		m_callId = callId;
	}

	public int getCallType() {
		return m_callType;
	}

	public void setCallType(int callType) {
		this.m_callType = callType;
	}
}
