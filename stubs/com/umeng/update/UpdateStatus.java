package com.umeng.update;

/**
 * Stand-in for the UMeng SDK (outside code that is not served by a registry): 
 * update check result codes.
 */
public class UpdateStatus {
    public static final int Yes = 0;
    public static final int No = 1;
    public static final int NoneWifi = 2;
    public static final int Timeout = 3;
}
