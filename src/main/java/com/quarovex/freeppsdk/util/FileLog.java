package com.quarovex.freeppsdk.util;

import android.util.Log;

/**
 * Log lines that the SDK keeps for diagnosis; written to the system log.
 */
public class FileLog {

	public static void log(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void log_w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}
}
