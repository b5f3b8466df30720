package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.media.BaseShareContent;

/**
 * Stand-in for the UMeng SDK (outside code that is not served by a registry): 
 * share service. It keeps the content; openShare opens nothing.
 */
public class UMSocialService {
    private String shareContent;
    private BaseShareContent shareMedia;

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareMedia(BaseShareContent shareMedia) {
        this.shareMedia = shareMedia;
    }

    public void openShare(Activity activity, boolean forceLogin) {
    }
}
