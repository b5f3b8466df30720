/*
 * Base class for SDK messages, storing only a creation timestamp.
 */
package com.quarovex.freeppsdk;

public class Message {
	protected long m_createTime;
	public Message(long createTime){
		this.m_createTime = createTime;
	}
	public long getCreateTime(){
		return m_createTime;
	}
}
