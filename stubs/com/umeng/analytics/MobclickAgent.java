package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the UMeng SDK (outside code that is not served by a registry): 
 * analytics. Events are sent nowhere.
 */
public class MobclickAgent {
    public static void setDebugMode(boolean debug) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onKillProcess(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
    }
}
