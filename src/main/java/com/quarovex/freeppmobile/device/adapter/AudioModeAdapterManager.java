package com.quarovex.freeppmobile.device.adapter;

import android.media.AudioManager;

/**
 * Gives the audio mode the call engine uses on this device. No device needs another mode here, so
 * the one entry holds MODE_IN_COMMUNICATION.
 */
public class AudioModeAdapterManager {
    private static AudioModeAdapterManager s_instance;

    private final AudioModeDevice mDevice = new AudioModeDevice();

    private AudioModeAdapterManager() {
        mDevice.setAudioMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    public static synchronized AudioModeAdapterManager getInstance() {
        if (s_instance == null) {
            s_instance = new AudioModeAdapterManager();
        }
        return s_instance;
    }

    public int getAudioMode() {
        return mDevice.getAudioMode();
    }
}
