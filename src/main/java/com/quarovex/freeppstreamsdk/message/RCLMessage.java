/*
 * Carries srcm, src, call id and call type; getJson writes these together with the type and
 * creation time under the names PushMessage.build reads back.
 */
package com.quarovex.freeppstreamsdk.message;

import org.json.JSONException;
import org.json.JSONObject;

public class RCLMessage extends PushMessage {

	/** 呼出 */
	public static final String TYPE = "RCL";

	private String m_srcm;
	private String m_src;
	private int m_callType;

	public RCLMessage(long createTime) {

		super(createTime);
	}

	@Override
	public String getJson() {

		JSONObject jo = new JSONObject();
		try {
			// If the call type was never set this writes 0, whereas build defaults a missing
			// calltype to 1.
			jo.put("type", TYPE);
			jo.put("callid", getCallId());
			jo.put("time", getCreateTime());
			jo.put("srcm", getSrcm());
			jo.put("src", getSrc());
			jo.put("calltype", getCallType());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jo.toString();
	}

	public String getSrcm() {

		return m_srcm;
	}

	public void setSrcm(String srcm) {

		m_srcm = srcm;
	}

	public String getSrc() {

		return m_src;
	}

	public void setSrc(String src) {

		m_src = src;
	}

	@Override
	public String getType() {
		
		return TYPE;
	}

	public int getCallType() {
		return m_callType;
	}

	public void setCallType(int callType) {
		this.m_callType = callType;
	}
}
