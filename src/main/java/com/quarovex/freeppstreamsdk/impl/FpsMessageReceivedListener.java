package com.quarovex.freeppstreamsdk.impl;

/**
 * Receives each push (MQTT) message as its UTF-8 payload.
 */
public interface FpsMessageReceivedListener {
	void onReceivedMessage(String msg, boolean isRetain);
}
