package com.umeng.socialize.sso;

/**
 * Stand-in for the UMeng SDK (outside code that is not served by a registry): 
 * a share platform handler; addToSocialSDK only marks it added.
 */
public class UMSsoHandler {
    private boolean added = false;

    public void addToSocialSDK() {
        added = true;
    }
}
