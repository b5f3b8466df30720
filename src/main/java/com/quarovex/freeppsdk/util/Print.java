/*
 * Forwards SDK log calls to android.util.Log at the same level. The Object overloads turn the
 * message into text with String.valueOf, so a null message is logged as "null". The Throwable
 * overloads pass the message and exception straight through, so Log prints the stack trace too.
 */
package com.quarovex.freeppsdk.util;

import android.util.Log;

/**
 * The SDK's logging: a thin wrapper over android.util.Log that accepts any object as the message.
 */
public class Print {

	public static void v(String tag, Object msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, Object msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, Object msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, Object msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, Object msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg, Throwable t) {
		Log.i(tag, msg, t);
	}

	public static void w(String tag, String msg, Throwable t) {
		Log.w(tag, msg, t);
	}

	public static void e(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}
