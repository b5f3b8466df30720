/*
 * Device entry extending BaseDevice with a plain mUseAec flag and its accessors.
 */
package com.quarovex.freeppmobile.device.adapter;

public class AecDevices extends BaseDevice{
    protected boolean mUseAec;

    public boolean isUseAec() {
        return mUseAec;
    }

    public void setUseAec(boolean mUseAec) {
        this.mUseAec = mUseAec;
    }

}
