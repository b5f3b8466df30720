package com.quarovex.freeppmobile.jni;

import android.hardware.Camera;

/**
 * Camera information for the video engine: the number of cameras and the capture size and frame
 * rate asked for. Callers pass plain ints, so the answer is only the count.
 */
public class VideoCaptureDeviceInfoAndroid {

	/**
	 * Returns the number of cameras on the device (0 when none can be read). The arguments are the
	 * size and frame rate the caller will configure.
	 */
	public static int getCamerInfo(int width, int height, int frameRate) {
		try {
			return Camera.getNumberOfCameras();
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
