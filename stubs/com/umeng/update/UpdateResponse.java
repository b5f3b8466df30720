package com.umeng.update;

/**
 * Stand-in for the UMeng SDK (outside code that is not served by a registry): 
 * the answer of an update check (this stand-in never has a newer version).
 */
public class UpdateResponse {
}
