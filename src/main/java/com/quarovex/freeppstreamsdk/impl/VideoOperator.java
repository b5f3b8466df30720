/*
 * Drives call video through the native engine: it chooses a camera, probes it for the preview rate
 * and size nearest 15 fps and 176x144, passes those to the engine, and starts or stops encoding
 * and decoding per call. The camera index, rate, width and height are shared fields, so setCamera
 * needs to run before configVideo or configConferenceVideo for them to use probed values instead
 * of the defaults. Conference subscriptions go out as text commands over the call.
 */
package com.quarovex.freeppstreamsdk.impl;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceView;

import com.quarovex.freeppmobile.jni.FreePPJNI;
import com.quarovex.freeppmobile.jni.VideoCaptureDeviceInfoAndroid;
import com.quarovex.freeppsdk.util.Print;

import java.util.List;

@SuppressLint("NewApi")
public class VideoOperator {

	private static final String TAG = VideoOperator.class.getSimpleName();

	public final int CAMERA_BACK = 0;
	public final int CAMERA_FRONT = 1;
	public final int CAMERA_CLOSE = -1;

	private int m_currentCam = CAMERA_BACK;
	private int m_frameRate = 15;

	public int m_width = 176;
	public int m_height = 144;

	/**
	 * Direction codes given to StartVideo and StopVideo: input for the encoder, output for the
	 * decoder, both for the two together.
	 */
	public static final int DEV_VIDEO_INPUT = 4;
	public static final int DEV_VIDEO_OUTPUT = 3;
	public static final int DEV_VIDEO_BOTH = 5;

	private FreePPJNI m_videoEngine;

	public void setVideoEngine(FreePPJNI videoengine) {
		m_videoEngine = videoengine;
	}

	public VideoOperator(FreeppStreamSDKImpl impl) {
		m_videoEngine = impl.getEngin();
	}

	public boolean iSCanSupportSwitchCamera() {
		boolean ret = false;

		// Camera.getNumberOfCameras needs API level 9, so older devices are treated as having a
		// single camera.
		if (Build.VERSION.SDK_INT > 8) {
			// support switch camera
			ret = Camera.getNumberOfCameras() > 1 ? true : false;
		} else {
			ret = false;
		}

		return ret;
	}

	public void switchCamera(int iaxNo, int camera) {

		// On a device that cannot switch, the call does nothing and m_currentCam stays as it was.
		if (iSCanSupportSwitchCamera()) {
			if (CAMERA_FRONT == camera) {
				m_videoEngine.EnablePreview(true);
				m_videoEngine.SetCamera(iaxNo, CAMERA_FRONT);
				m_currentCam = CAMERA_FRONT;
			} else if (CAMERA_BACK == camera) {
				m_videoEngine.EnablePreview(true);
				m_videoEngine.SetCamera(iaxNo, CAMERA_BACK);
				m_currentCam = CAMERA_BACK;
			} else {
				m_videoEngine.EnablePreview(false);
				m_currentCam = CAMERA_CLOSE;
			}
		}
	}

	public void configVideo(int iaxNo) {

		if (iaxNo >= 0) {
			VideoCaptureDeviceInfoAndroid.getCamerInfo(m_width, m_height,
					m_frameRate);
			{
				Print.i(TAG, "mIaxNo = " + iaxNo + ", mWidth = " + m_width
						+ ", mHeight = " + m_height + ", FRAME_RATE = "
						+ m_frameRate);
				// Anything above 352x288 in pixel count is capped to exactly 352x288; for example
				// 640x480 is 307200 pixels, over 101376, so the engine gets 352x288.
				if (m_width * m_height > 352 * 288) {
					m_videoEngine.ConfigVideo(iaxNo, 352, 288, m_frameRate);
				} else {
					m_videoEngine.ConfigVideo(iaxNo, m_width, m_height,
							m_frameRate);
				}
			}
		}
	}

	/**
	 * Selects the camera by count, then probes it; iaxNo itself is not used.
	 */
	public void setCamera(int iaxNo) {

		getCameraInfo();
		computerCamerInfor();
	}

	public void setSubscriber(int callno, int isSubvideo) {

		m_videoEngine.ConferenceVideo(callno, isSubvideo);
	}

	public void subConferenceVideo(int iaxNo, boolean isCompere,
			String target_freeppid) {

		if (isCompere) {
			m_videoEngine.ConferenceVideo(iaxNo, -1);
		} else {
			// A non-compere asks for one participant's video with text such as SUV {"fi":"abc"}
			// for target abc.
			String msg = String.format("SUV {\"fi\":\"%s\"}", target_freeppid);
			if (iaxNo >= 0) {
				m_videoEngine.SendText(iaxNo, msg, 0);
			}
		}
	}

	public void subConferenceList(int iaxNo, String compare_freeppid, int status) {

		// For id abc and status 2 this builds LST {"fi":"abc","st":2}, sent only when iaxNo is not
		// negative.
		String msg = String.format("LST {\"fi\":\"%s\",\"st\":%d}",
				compare_freeppid, status);
		if (iaxNo >= 0) {
			m_videoEngine.SendText(iaxNo, msg, 0);
		}
	}

	public void listConference(int iaxNo, String compare_id) {
	}

	public void configConferenceVideo(int iaxNo) {

		VideoCaptureDeviceInfoAndroid.getCamerInfo(m_width, m_height,
				m_frameRate);
		// Same 352x288 cap as configVideo, but height is passed before width, so the engine
		// receives 288 then 352.
		if (m_width * m_height > 352 * 288) {
			m_videoEngine.ConfigConferenceVideo(iaxNo, 288, 352, m_frameRate);
		} else {
			m_videoEngine.ConfigConferenceVideo(iaxNo, m_height, m_width,
					m_frameRate);
		}
	}

	public void resetCamera(int iaxNo) {

		if (iaxNo >= 0) {
			Print.d(TAG, "resetCamera");
			m_videoEngine.SetCamera(iaxNo, m_currentCam);
		}
	}

	public void addRemoteView(int iaxNo, SurfaceView surface) {

		if (iaxNo >= 0)
			m_videoEngine.AddRemoteRenderer(iaxNo, surface);
	}

	public void computerCamerInfor() {

		Camera camera = null;
		try {
			// Opens the camera at index m_currentCam on API 9 and later; older levels open the
			// default camera.
			if (Build.VERSION.SDK_INT > 8) {
				camera = Camera.open(m_currentCam);
			} else {
				camera = Camera.open();
			}

			if (camera != null) {
				Camera.Parameters parameters = camera.getParameters();

				int base = 15;
				int differenceInCameraSupportedFrameRates = Integer.MAX_VALUE;
				List<Integer> supportedPreviewFrameRates = parameters
						.getSupportedPreviewFrameRates();
				// Picks the supported rate nearest 15, with a tie going to the lower rate: for 10,
				// 20 and 30 it keeps 10, since 20 is just as far but not below 15.
				for (Integer supportedPreviewFrameRate : supportedPreviewFrameRates) {
					if (Math.abs(supportedPreviewFrameRate - base) < differenceInCameraSupportedFrameRates) {
						differenceInCameraSupportedFrameRates = Math
								.abs(supportedPreviewFrameRate - base);
						m_frameRate = supportedPreviewFrameRate;
						continue;
					}

					if ((Math.abs(supportedPreviewFrameRate - base) == differenceInCameraSupportedFrameRates)
							&& (supportedPreviewFrameRate < base)) {
						m_frameRate = supportedPreviewFrameRate;
					}
				}

				// Rates above 15 are capped, so a camera offering only 24 and 30 yields 15.
				if (m_frameRate > 15)
					m_frameRate = 15;

				int resolution = 144 * 176;
				int difference = Integer.MAX_VALUE;
				List<Camera.Size> supportedPreviewSizes = parameters
						.getSupportedPreviewSizes();

				// Same nearest-match rule by pixel count against 176x144 (25344): given 160x120
				// (19200, off by 6144) and 240x160 (38400, off by 13056) it picks 160x120.
				for (Camera.Size supportedPreviewSize : supportedPreviewSizes) {

					Print.v(TAG, "width = " + supportedPreviewSize.width
							+ ", height = " + supportedPreviewSize.height);

					int re = supportedPreviewSize.width
							* supportedPreviewSize.height;
					if (Math.abs(re - resolution) < difference) {
						m_height = supportedPreviewSize.height;
						m_width = supportedPreviewSize.width;
						difference = Math.abs(re - resolution);
					} else if ((Math.abs(re - resolution) == difference)
							&& (re < resolution)) {
						m_height = supportedPreviewSize.height;
						m_width = supportedPreviewSize.width;
					}
				}
			} else {
				Print.e(TAG, "Camera is not found.");
			}

		} catch (Exception e) {
			// A failure leaves the fields as they were set so far, possibly a new rate with the
			// old size.
			e.printStackTrace();
		} finally {
			if (camera != null) {
				camera.release();
			}
		}
	}

	public int getCameraInfo() {

		int m_cameranum = 1;
		if (Build.VERSION.SDK_INT > 8) {
			m_cameranum = Camera.getNumberOfCameras();
		}
		// Any count other than one, including zero, selects index 1; the chosen index is both
		// stored and returned.
		if (m_cameranum == 1) {
			m_currentCam = 0; // 0 -- back camera
		} else {
			m_currentCam = 1; // 1 -- front camera
		}

		return m_currentCam;
	}

	public void startBothCoder(int iaxNo) {
		if (iaxNo >= 0) {
			m_videoEngine.StartVideo(iaxNo, DEV_VIDEO_BOTH);
		}
	}

	public void stopBothCoder(int iaxNo) {
		if (iaxNo >= 0) {
			m_videoEngine.StopVideo(iaxNo, DEV_VIDEO_BOTH);
		}
	}

	public void startEncoder(int iaxNo) {
		if (iaxNo >= 0) {
			m_videoEngine.StartVideo(iaxNo, DEV_VIDEO_INPUT);
		}
	}

	public void stopEncoder(int iaxNo) {
		if (iaxNo >= 0) {
			m_videoEngine.StopVideo(iaxNo, DEV_VIDEO_INPUT);
		}
	}

	public void startDecoder(int iaxNo) {
		if (iaxNo >= 0) {
			m_videoEngine.StartVideo(iaxNo, DEV_VIDEO_OUTPUT);
		}
	}

	public void stopDecoder(int iaxNo) {
		if (iaxNo >= 0) {
			m_videoEngine.StopVideo(iaxNo, DEV_VIDEO_OUTPUT);
		}
	}

	public void enablePreview(boolean isOn) {
		m_videoEngine.EnablePreview(isOn);
	}
}
