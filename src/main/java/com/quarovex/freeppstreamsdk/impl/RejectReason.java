package com.quarovex.freeppstreamsdk.impl;

/**
 * Why a call could not be set up or was refused (carried by CallEvent).
 */
public enum RejectReason {
	NORMAL, REJECT, IN_FREEPP_CALL, SERVER_BUSY, UNFREEPP, USER_UNAVAILABLE, OFFLINE, NETWORK, NO_ANSWER, SYSTEM_ERR, MISSED_PARAMATER, NCL_SEND_ERR
}
