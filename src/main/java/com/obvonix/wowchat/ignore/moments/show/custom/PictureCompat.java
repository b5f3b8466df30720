/*
 * Posts a Runnable to a view: from API 14 straight onto the view's message queue, below that after
 * SIXTY_FPS_INTERVAL, which integer division makes 16 ms.
 */
package com.obvonix.wowchat.ignore.moments.show.custom;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class PictureCompat {

    private static final int SIXTY_FPS_INTERVAL = 1000 / 60;

    public static void postOnAnimation(View view, Runnable runnable) {
        if (Build.VERSION.SDK_INT >= 14) {
            PictureSDK14.postOnAnimation(view, runnable);
        } else {
            view.postDelayed(runnable, SIXTY_FPS_INTERVAL);
        }
    }

    public static class PictureSDK14 {
        public static void postOnAnimation(View view, Runnable r) {
            view.post(r);
        }
    }
}
