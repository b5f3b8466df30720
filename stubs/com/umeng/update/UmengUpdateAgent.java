package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the UMeng SDK (outside code that is not served by a registry): 
 * update. Every check answers "no update"; no dialog is shown.
 */
public class UmengUpdateAgent {
    private static UmengUpdateListener listener = null;

    public static void setUpdateAutoPopup(boolean popup) {
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void update(Context context) {
        check();
    }

    public static void forceUpdate(Context context) {
        check();
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
    }

    private static void check() {
        if (listener != null) {
            listener.onUpdateReturned(UpdateStatus.No, new UpdateResponse());
        }
    }
}
