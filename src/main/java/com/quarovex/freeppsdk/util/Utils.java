package com.quarovex.freeppsdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.quarovex.freeppstreamsdk.impl.FreePPSDKContext;

/**
 * Small checks used by the SDK.
 */
public class Utils {

	/** True when at least one value is given and none is null or empty. */
	public static boolean notEmpty(String... values) {
		if (values == null || values.length == 0) {
			return false;
		}
		for (String v : values) {
			if (TextUtils.isEmpty(v)) {
				return false;
			}
		}
		return true;
	}

	public static boolean isNetworkAvaliable(Context context) {
		return FreePPSDKContext.isNetworkAvaliable();
	}
}
