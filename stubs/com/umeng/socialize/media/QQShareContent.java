package com.umeng.socialize.media;

/**
 * Stand-in for the UMeng SDK (outside code that is not served by a registry): 
 * share content for one platform.
 */
public class QQShareContent extends BaseShareContent {
}
