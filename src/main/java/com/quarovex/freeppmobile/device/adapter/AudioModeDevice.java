/*
 * Device entry extending BaseDevice with a plain integer audio mode and its accessors.
 */
package com.quarovex.freeppmobile.device.adapter;

public class AudioModeDevice extends BaseDevice{
    private int mAudioMode;

    public int getAudioMode() {
        return mAudioMode;
    }

    public void setAudioMode(int mAudioMode) {
        this.mAudioMode = mAudioMode;
    }

}
