package com.quarovex.freeppsdk.util;

import android.os.Build;

/**
 * Device facts sent to the servers (os, ov, mf, md) and put in the User-Agent.
 */
public class SystemInfo {

	public static String getOsName() {
		return "Android";
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}
}
