package com.quarovex.freeppstreamsdk.impl;

/**
 * Marker for the call-signalling HTTP API (carried out by CallHttpKit).
 */
public interface HttpApi {
}
