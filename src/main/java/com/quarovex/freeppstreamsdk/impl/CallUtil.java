/*
 * Sends the two call rejection messages through CallHttpKit, each addressed to the peer's freepp
 * id and passing null as the last argument. RCK carries the call id, a cause and the call type.
 * RCL carries the call id, our own ids, the call type and a send time in seconds.
 */
package com.quarovex.freeppstreamsdk.impl;

import com.quarovex.freeppmobile.call.CallHttpKit;
import com.quarovex.freeppstreamsdk.message.RCKMessage;
import com.quarovex.freeppstreamsdk.message.RCLMessage;

public class CallUtil {

	public static void pushRCKRejectMessage(String callId, String callFreeppId, int cause, int callType) {
	    final RCKMessage rckMsg = RCKMessage.create(callId, cause);
	    // The call type is set after create because create takes only the call id and cause.
	    rckMsg.setCallType(callType);
	    // rck 的消息发送到对方的freeppid
	    CallHttpKit.getInstance().sendMessage(callFreeppId, rckMsg, null);
	}
	
	public static void pushRCLRejectMessage(String callId, String callFreeppId,String ownFreeppId,String ownAppAccount,int callType) {
	    // Current time is converted from milliseconds to whole seconds, for example 12,345 ms
	    // becomes 12.
	    final RCLMessage rclMsg = new RCLMessage(System.currentTimeMillis() / 1000);
	    rclMsg.setCallId(callId);
	    rclMsg.setSrc(ownFreeppId);
	    rclMsg.setSrcm(ownAppAccount);
	    rclMsg.setCallType(callType);
	    // rcl 的消息发送到对方的freeppid
	    CallHttpKit.getInstance().sendMessage(callFreeppId, rclMsg, null);
	}
}
