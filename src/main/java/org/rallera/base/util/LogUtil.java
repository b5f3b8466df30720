/*
 * Sends debug and error messages to Android's Log under one static tag that setTag replaces for
 * all callers.
 */
package org.rallera.base.util;

import android.util.Log;

/**
 * 日志工具,所有日志使用同一个TAG输出
 */
public class LogUtil {
	private static String tag = "LogUtil";

	public static void setTag(String logTag) {
		tag = logTag;
	}

	public static void d(String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
