package com.quarovex.freeppstreamsdk.impl;

/**
 * The states of a call's StateMachine.
 */
public enum State {
	IDLE, REGISTERING, HTTP_DIALING, HTTP_PREPARE_CALL, READY, RINGBACK, RINGING, CONNECTING, TALKING, VIDEO, FINDING
}
