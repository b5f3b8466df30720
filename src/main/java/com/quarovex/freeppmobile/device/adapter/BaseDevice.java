package com.quarovex.freeppmobile.device.adapter;

/**
 * Common base of the device entries (AecDevices, AudioModeDevice) that the adapters hold.
 */
public class BaseDevice {
}
