/*
 * Ways a call can end, matched from integers by their position in this declaration order.
 */
package com.obvonix.wowchat.voip.freepp.data.info;

public enum CallHangupReason {
	imsdk_hangup_normal, imsdk_hangup_unanswered, imsdk_hangup_busy, imsdk_hangup_offline, imsdk_hangup_network_error, imsdk_hangup_service_busy, imsdk_hangup_canceled, imsdk_hangup_unknown_error, imsdk_hangup_missed
}
