package com.umeng.update;

/**
 * Stand-in for the UMeng SDK (outside code that is not served by a registry): 
 * update check callback.
 */
public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
