package com.quarovex.freeppmobile.jni;

import android.content.Context;
import android.os.Process;

import com.quarovex.freeppsdk.util.Print;

/**
 * The package, class name and every native name and signature form the binding to the
 * VideoEngineJni library. Renaming or reordering parameters makes the call throw
 * UnsatisfiedLinkError.
 */
public class FreePPJNI {
	static {
		// Runs once when the class is first used. If the library cannot be loaded, class
		// initialization fails and no method here is usable.
		System.loadLibrary("VideoEngineJni");
	}

	/**
	 * The listener passed here is the receiver for onEvent and onNetQInfoEvent.
	 */
	public native boolean initialize(StatusListener callback, Context ctx,
			int ringtone, int volume);

	public native void shutdown();

	// The UI hang up the call
	public native void hangup(int callID);

	// The UI answer the call
	public native void answer(int callID);

	// The UI place a new call
	public native int dail(String number, String from, String password,
			String displayName, String icon);

	public native int GetJniVersion();

	public native void Select(int callID);

	public native void hold(int callID, int hold_flag);

	public native void mute(int callID, int mute_flag);

	// Register to an iax2 server
	public native int register(String username, String password, String server,
			String context);

	// unregister from the current iax2 server
	public native void unregister(int callID);

	public native void refreshNetwork();

	// Disable a module
	public native void DisableModule(int module);

	public native void sendDtmf(int callID, String dtmfList, int dtmfDuration);

	// Set auxiliary info related to the next call
	public native void setcallerid(String number, String firstname,
			String lastname);

	// retrieve the state information related to a specific call
	public native String getCallInfo(int callId);

	// Get Relay authentication token
	public native String getRelayToken(int callId);

	// Get the version of FreePP
	public native String getVersion();

	// Set codec format for call.
	public native int setCodecFormat(int callId, int codecs);

	// Get the codec used for call.
	public native String getCodec(int callId);

	// Set iax2 re-registration interval
	public native void setIaxRegInterval(int seconds);

	public native void SetIaxDebug(int enable);

	public native void SetEcMode(int ecMode);

	public native void ChangeNetStatus(int newStatus);

	// videoCall
	// video init
	public native int VideoInit(Object video);

	// TestVideo
	public native int TestVideo();

	// PreviewVideo
	public native int PreviewVideo(boolean enable, int codecType, int camId);

	// video layout
	public native int VideoLayout(int param);

	// call video
	public native int StartVideo(int callID, int direction);

	// conferenceVideo
	public native int ConferenceVideo(int confID, int direction);

	// remoteRender
	public native int AddRemoteRenderer(int channel, Object remoteRender);

	// remote remove
	public native int removeRemoteRenderer();

	// local surface
	public native int AddLocalSurface(int channel, Object remoteRender);

	// videoConfig
	public native int ConfigVideo(int channel, int width, int height,
			int fameRate);

	// conferenceVideoConfig
	public native int ConfigConferenceVideo(int confID, int width, int height,
			int fameRate);

	// call video close
	public native int StopVideo(int callID, int direction);

	public native int SetCamera(int direction, int type);

	// reconfig video
	public native int ReConfigVideo(int width, int height, int type,
			int fameRate);

	public native int SetRotation(int angle);

	public native int ConferenceRegister(int confID, String number);

	public native int ConferenceSub(int confID, String number);

	public native int Conference(int callID, int direction);

	// conferenceVideo add localpreview
	public native int EnablePreview(boolean enable);

	// text message
	public native int SendText(int callID, String param, int gral);

	// Ptt
	public native void PTTRequest(int callID);

	public native void PTTExit(int callID);

	public native void PTTRelease(int callID);

	public native int PTTConnect(int callID);

	// Get Network Quality
	public native int getNetLevel(int callID);

	public native int GetNetQualityInfo(int callID);

	public native int getVideoNetLevel(int callID);

	public native int TXRTCPStatistics(int callID);

	public native int RXRTCPStatistics(int callID);

	public native int PlayFileToMic(int callID, String fileName, int isLoop,
			int soundType, int flag);

	public native int StopFileToMic(int callID);

    public native int PlayLocalFile(int callID, String fileName, int isLoop);

    public native int StopLocalFile(int callID);
    
    public native String getNetStat(int callId);
    
    public native void SetVolumeScale(int callID, float scale);
    
    /**
     * The argument order must match the native side exactly, because nothing checks the many int
     * and float parameters by name.
     */
    public native void PPCallSetVEProcessProperty(int volPpCallIndex,
			int isUseVolIncre, int volumeIncre, float vad, int vqeAEC,
			int nsLevel, int vqeGainFlag, int isUseVolLimit, float volumeLimit,
			int msCompatible, int noiseCompress, int transmitCompatible,
			int isKillDcNoise, float zeroCheckLimit, float abnormalCheckLimit,
			int isUseDynamicThrh, float noiseCorrect, int type, int panFactor);
	
	/**
	 * Starts true so that the first call to setNativeThreadPriority does the work.
	 */
	static private boolean _doNativeThreadInited = true;

	// Only the first call adjusts the priority; later calls return 0.
	private static int setNativeThreadPriority() {
		// The flag is cleared before the attempt, so a failed attempt is not retried. Later calls
		// return 0 even after a failure.
		if (_doNativeThreadInited) {
			_doNativeThreadInited = false;
			try {
				// Affects only the calling thread, resetting it to the default priority level.
				Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
			} catch(Exception e) {
				Print.i("freeppVE", "Set native thread priority failed: " + e.getMessage());
				// A failure is only logged. The -1 is the sole signal to the caller.
				return -1;
			}
		}
		return 0;
	}

	public interface StatusListener {
		public static enum registrationResult {
			REGISTRATION_ACCEPT, 
			REGISTRATION_REJECT, 
			REGISTRATION_TIMEOUT
		}

		public static enum callStatus {
			CALL_FREE, 
			CALL_OUTGOING, 
			CALL_RINGIN, 
			CALL_RINGBACK, 
			CALL_ANSWERED
		}

		public static enum callType {
			OUTGOING_CALL, 
			INCOMING_CALL, 
			MISSED_CALL, 
			REJECTED_CALL
		}
		public static enum eventStatus {
			EVENT_REGISTRATION, 
			EVENT_STATE, 
			EVENT_MESSAGE, 
			EVENT_LOG, 
			EVENT_CONTROL
		}

		/**
		 * eventType comes as a plain int, not one of the enums below.
		 */
		public abstract void onEvent(int eventType, String info);
		
		public abstract void onNetQInfoEvent(int eventType, String info);
	}
	
	
}
