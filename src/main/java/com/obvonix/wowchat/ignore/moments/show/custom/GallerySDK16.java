/*
 * Calls View.postOnAnimation, which needs API 16, so callers must check the SDK level first.
 */
package com.obvonix.wowchat.ignore.moments.show.custom;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class GallerySDK16 {

	public static void postOnAnimation(View view, Runnable animation) {
		view.postOnAnimation(animation);
	}
}
