package com.umeng.socialize.sso;

/**
 * Stand-in for the UMeng SDK (outside code that is not served by a registry): 
 * a share platform handler; addToSocialSDK does nothing.
 */
public class UMSsoHandler {
    public void addToSocialSDK() {
    }
}
