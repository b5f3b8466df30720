package com.umeng.socialize.sso;

import android.app.Activity;

/**
 * Stand-in for the UMeng SDK (outside code that is not served by a registry): 
 * QQ share platform.
 */
public class UMQQSsoHandler extends UMSsoHandler {
    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
    }
}
