package com.quarovex.freeppsdk;

/**
 * The SDK's callbacks to the app. Results are converted SDK codes (0 = ok).
 */
public interface EventListener {

	void onSendMessageEvent(String msgId, int result);

	void onUploadMessageAttachmentProgressEvent(String msgId, int percent);

	void onReceiveMessageEvent(Message msg);

	void onDownloadMessageAttachmentEvent(String msgId, int result);

	void onDownloadMessageAttachmentProgressEvent(String msgId, int percent);

	/** kind 1 = incoming call, 2 = missed or refused. */
	void onReceiveCallEvent(String callId, String callerFreeppId, String callerName, int media, int kind);

	/** state 1 connecting, 2 talking, 3 hold (reason 0 hold / 1 resume), 4 ended (reason = cause). */
	void onCallStateEvent(String callId, int state, int reason);

	void onConferenceStateEvent(String conferenceId, String callId, String memberId, int state, int reason);

	/** 1 = the binding is no longer valid, 2 = banned or logged in elsewhere. */
	void onSystemEvent(int event);

	void onRemoteVideoStateEvent(String callId, int state);

	void onPTTChannelStateEvent(int result, int channelType, String channelName, int channelId);
}
