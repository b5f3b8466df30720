package com.quarovex.freeppsdk;

import android.content.Context;
import android.view.View;

import com.quarovex.freeppstreamsdk.impl.FreeppStreamSDKImpl;

import java.util.List;
import java.util.Map;

/**
 * The SDK's public entry point: the IM calls (carried out by FreeppSDKImpl) and the call API
 * (carried out by FreeppStreamSDKImpl). The app reaches the SDK only through getInstance().
 */
public abstract class FreeppSDK {

	public static FreeppSDK getInstance() {
		return FreeppStreamSDKImpl.getInstanceInternalUse();
	}

	public abstract boolean initialize(Context c, String appKey, EventListener listener);

	public abstract String bindAppAccount(String appAccount, String callerNumber, String callerName);

	public abstract Map<String, String> queryFreePPIDByAppAccount(String... appAccounts);

	public abstract Map<String, String> queryAppAccountByFreePPID(String... freeppIds);

	public abstract int setParameter(String key, String value);

	public abstract String getParameter(String key);

	public abstract void clearMessage(String messageID);

	public abstract String createGroupChat(String groupName, String[] memberArray);

	public abstract String sendMessage(String destID, String mimeType, String textContent, String filePath, String messageId);

	public abstract String sendGroupMessage(String destGroupID, String mimeType, String textContent, String filePath, String messageId);

	public abstract int joinGroupChat(String groupID, String[] members);

	public abstract int leaveGroupChat(String groupID, String[] members);

	public abstract int reportMessageStatus(String sendId, String msgId, int status);

	public abstract Group getGroupChatInfo(String groupID);

	public abstract List<Group> getGroupChatInfoList();

	public abstract int downloadMessageAttachment(String messageID, int isThumbnail, String filePath);

	public abstract int getLastErrorCode();

	public abstract void resetCurrentAccount(boolean logout);

	/** mediaType 1 audio, 2 video; returns the call id, or null on error. */
	public abstract String makeCall(String freeppId, int mediaType);

	public abstract int answerCall(String callId);

	public abstract int hangupCall(String callId);

	/** mute 1 mutes, 0 unmutes. */
	public abstract int muteCall(String callId, int mute);

	/** hold 1 holds, 0 resumes. */
	public abstract int holdCall(String callId, int hold);

	/** Returns the call id of the conference call, or null on error. */
	public abstract String joinConference(String[] freeppIds, int mediaType, String conferenceId, String[] accounts, String extra);

	public abstract int hangupConference(String callId);

	/** -1 turns the camera off, 0 back, 1 front. */
	public abstract int setCamera(int camera);

	public abstract View getVideoRemoteDisplay();

	public abstract View getVideoLocalDisplay();

	public abstract int enablePreview(boolean enable);
}
