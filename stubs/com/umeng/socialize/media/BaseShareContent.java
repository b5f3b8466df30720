package com.umeng.socialize.media;

/**
 * Stand-in for the UMeng SDK (outside code that is not served by a registry): 
 * share content of one platform (kept, never sent).
 */
public class BaseShareContent {
    private String shareContent;
    private String title;
    private String targetUrl;

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
