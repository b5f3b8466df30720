package com.umeng.socialize.sso;

import android.app.Activity;

/**
 * Stand-in for the UMeng SDK (outside code that is not served by a registry): 
 * QQ share platform.
 */
public class QZoneSsoHandler extends UMSsoHandler {
    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
    }
}
