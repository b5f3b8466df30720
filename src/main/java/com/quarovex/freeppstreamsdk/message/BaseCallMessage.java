/*
 * Base for call messages: adds a call id to the creation time kept by Message and makes each
 * subclass give its type code and JSON text.
 */
package com.quarovex.freeppstreamsdk.message;

import com.quarovex.freeppsdk.Message;

public abstract class BaseCallMessage extends Message {

	private String m_callId;

	public BaseCallMessage(long createTime) {

		super(createTime);
	}

	public void setCallId(String callId) {

		m_callId = callId;
	}

	public String getCallId() {

		return m_callId;
	}

	abstract public String getType();

	abstract public String getJson();
}
