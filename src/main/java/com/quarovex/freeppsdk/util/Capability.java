package com.quarovex.freeppsdk.util;

/**
 * The client capability mask sent as "cb" at bind and profile check: bit 0 audio calls, bit 1
 * video calls.
 */
public class Capability {
	public static final int AUDIO = 1;
	public static final int VIDEO = 2;

	public static int getCapability() {
		return AUDIO | VIDEO;
	}
}
