package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.media.BaseShareContent;

/**
 * Stand-in for the UMeng SDK (outside code that is not served by a registry): 
 * share service. The content goes nowhere; openShare opens nothing.
 */
public class UMSocialService {
    public void setShareContent(String shareContent) {
    }

    public void setShareMedia(BaseShareContent shareMedia) {
    }

    public void openShare(Activity activity, boolean forceLogin) {
    }
}
