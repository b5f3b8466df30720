package com.obvonix.wowchat.ignore.moments.show.custom;

import android.os.Build;
import android.view.View;

/**
 * Helper for posting animation steps on every API level.
 */
public class GalleryCompat {

	/**
	 * delay in milliseconds used before API 16
	 */
	private static final int SIXTY_FPS_INTERVAL = 1;

	/**
	 * Causes the Runnable r to be added to the action queue.
	 * On API 16 and higher it runs on the next animation frame,
	 * otherwise after a short delay.
	 *
	 * @param view which will post the animation
	 * @param animation to be posted
	 */
	public static void postOnAnimation(View view, Runnable animation) {
		// This check keeps GallerySDK16 from running below API 16.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			GallerySDK16.postOnAnimation(view, animation);
		} else {
			// Before API 16 the runnable is posted after 1 ms instead of on the next frame.
			view.postDelayed(animation, SIXTY_FPS_INTERVAL);
		}
	}
}
