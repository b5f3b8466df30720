package com.umeng.socialize.sso;

/**
 * Stand-in for the UMeng SDK (outside code that is not served by a registry): 
 * SMS share platform.
 */
public class SmsHandler extends UMSsoHandler {
}
