package com.umeng.socialize.sso;

/**
 * Stand-in for the UMeng SDK (outside code that is not served by a registry): 
 * e-mail share platform.
 */
public class EmailHandler extends UMSsoHandler {
}
