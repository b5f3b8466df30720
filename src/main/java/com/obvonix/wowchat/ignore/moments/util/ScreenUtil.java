/*
 * Keeps the screen bright through one process-wide wake lock held by a lazily created singleton.
 * Both instance methods are synchronized on that singleton, so the create, acquire and release
 * checks can't interleave across threads. Freepp.context must already be set the first time
 * screenOn runs.
 */
package com.obvonix.wowchat.ignore.moments.util;

import android.content.Context;
import android.os.PowerManager;

import com.obvonix.wowchat.ignore.moments.Freepp;

/**
 * 录音、播放时保持屏幕常亮：screenOn取得唤醒锁，screenOff释放。
 */
public class ScreenUtil {

    private static ScreenUtil mInstance;

    private PowerManager.WakeLock wakeLock;

    /**
     * Synchronized so two threads calling this at the same time can't each create their own
     * instance.
     */
    public static synchronized ScreenUtil getInstance() {
        if (mInstance == null) {
            mInstance = new ScreenUtil();
        }
        return mInstance;
    }

    @SuppressWarnings("deprecation")
    public synchronized void screenOn() {
        // The lock is created only once and reused for every later screenOn.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) Freepp.context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "moments:screen");
            // The lock is not reference counted, so a single screenOff releases it no matter how
            // many times screenOn ran.
            wakeLock.setReferenceCounted(false);
        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public synchronized void screenOff() {
        // Calling this before any screenOn, or calling it twice, does nothing.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
