package com.umeng.socialize.utils;

/**
 * Stand-in for the UMeng SDK (outside code that is not served by a registry): 
 * social share log switch.
 */
public class Log {
    public static boolean LOG = false;
}
