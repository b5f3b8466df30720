package com.umeng.socialize.media;

/**
 * Stand-in for the UMeng SDK (outside code that is not served by a registry): 
 * share content of one platform (never sent).
 */
public class BaseShareContent {
    public void setShareContent(String shareContent) {
    }

    public void setTitle(String title) {
    }

    public void setTargetUrl(String targetUrl) {
    }
}
