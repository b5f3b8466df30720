/*
 * Holds an NCL push as filled by PushMessage.build: call name from srcm, plus src, rs, call id and
 * a call type that defaults to -1 when absent. getJson returns null, so the message has no JSON
 * form of its own.
 */
package com.quarovex.freeppstreamsdk.message;

public class NCLMessage extends PushMessage {

	/** 呼入 */
	public static final String TYPE = "NCL";
	private String m_callName;
	private String m_src;
	private String m_rs;
	private int m_callType;

	public NCLMessage(long createTime) {
		super(createTime);
	}

	public String getSrc() {

		return m_src;
	}

	public void setSrc(String src) {

		m_src = src;
	}

	public String getRs() {

		return m_rs;
	}

	public void setRs(String rs) {

		m_rs = rs;
	}

	@Override
	public String getJson() {

		return null;
	}

	public int getCallType() {
		return m_callType;
	}

	public void setCallType(int callType) {
		this.m_callType = callType;
	}

	@Override
	public String getType() {
		
		return TYPE;
	}

	public String getCallName() {

		return m_callName;
	}

	public void setCallName(String callName) {

		m_callName = callName;
	}
}
