package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the UMeng SDK (outside code that is not served by a registry): 
 * analytics. Events are counted locally and sent nowhere.
 */
public class MobclickAgent {
    private static boolean debugMode = false;
    private static int eventCount = 0;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onKillProcess(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
        eventCount++;
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        eventCount++;
    }
}
