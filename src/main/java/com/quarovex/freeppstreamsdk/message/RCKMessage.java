/*
 * Carries a call id, a cause code from the constants below and a call type. create builds one from
 * a call id and cause, and getJson writes it under the same field names that PushMessage.build
 * reads.
 */
package com.quarovex.freeppstreamsdk.message;

import org.json.JSONException;
import org.json.JSONObject;

public class RCKMessage extends PushMessage {

	/** 拒接 */
	public static final String TYPE = "RCK";
	public static final int CAUSE_REJECT = 1;
	public static final int CAUSE_IN_FREEPP_CALL = 2;
	public static final int CAUSE_IN_TIMEOUT = 3;
	public static final int CAUSE_IN_WAIT = 4;
	public static final int CAUSE_OTHER = 255;

	private int m_cause;
	private int m_callType;

	public RCKMessage(long createTime) {
		super(createTime);
	}

	@Override
	public String getJson() {

		JSONObject jo = new JSONObject();
		try {
			jo.put("type", TYPE);
			jo.put("callid", getCallId());
			jo.put("time", getCreateTime());
			// Cause is written as a string, so cause 1 becomes "cause":"1", while calltype is
			// written as a number.
			jo.put("cause", String.valueOf(getCause()));
			jo.put("calltype", getCallType());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jo.toString();
	}

	public int getCause() {

		return m_cause;
	}

	public void setCause(int cause) {

		m_cause = cause;
	}

	@Override
	public String getType() {
		
		return TYPE;
	}

	public static RCKMessage create(String callId, int cause) {

		// Creation time is in seconds, not milliseconds; the call type is left at its default of
		// 0.
		long createTime = System.currentTimeMillis() / 1000;
		RCKMessage message = new RCKMessage(createTime);
		message.setCallId(callId);
		message.setCause(cause);
		return message;
	}

	public int getCallType() {
		return m_callType;
	}

	public void setCallType(int callType) {
		this.m_callType = callType;
	}
}
