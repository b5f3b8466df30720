/*
 * Holds call-history data as Serializable objects. setRecordStatue sets the current RecordStatue
 * and also appends it to recordLine, which builds an ordered history. addMeetingRecord collects
 * the per-member entries of a meeting. RecordStatue carries the timestamp, the day and clock
 * strings derived from it, the call length and the hangup reason. CallType and CallStatue supply
 * string constants.
 */
package com.obvonix.wowchat.voip.freepp.data.info;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;

public class VoipRecordInfo implements Serializable {
	private String contactName = null, contactAvatar = null, freePpId = null,
			account = null, contactPhone = null;
	private RecordStatue recordStatue = null;
	/**
	 * Null until the first addRecordLine call; entries are kept in the order added, oldest first.
	 */
	private LinkedList<RecordStatue> recordLine = null;
	/**
	 * Null until addMeetingRecord is first called, so callers reading it must expect null for a
	 * record with no members.
	 */
	private ArrayList<VoipRecordInfo> meetingRecordList = null;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getContactAvatar() {
		return contactAvatar;
	}

	public void setContactAvatar(String contactAvatar) {
		this.contactAvatar = contactAvatar;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getFreePpId() {
		return freePpId;
	}

	public void setFreePpId(String freePpId) {
		this.freePpId = freePpId;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public RecordStatue getRecordStatue() {
		return recordStatue;
	}

	/**
	 * Every call also appends to recordLine, so setting the same status twice adds it twice.
	 * recordStatue itself always holds the latest value.
	 */
	public void setRecordStatue(RecordStatue recordStatue) {
		this.recordStatue = recordStatue;
		addRecordLine(recordStatue);
	}

	public LinkedList<RecordStatue> getRecordLine() {
		return recordLine;
	}

	public void addRecordLine(RecordStatue recordStatue) {
		if (null == recordLine) {
			recordLine = new LinkedList<RecordStatue>();
		}
		recordLine.addLast(recordStatue);
	}

	public ArrayList<VoipRecordInfo> getMeetingRecordList() {
		return meetingRecordList;
	}

	public void addMeetingRecord(VoipRecordInfo recordStatue) {
		if (null == meetingRecordList) {
			meetingRecordList = new ArrayList<>();
		}
		meetingRecordList.add(recordStatue);
	}

	public static class RecordStatue implements Serializable {
		/**
		 * -1 marks a timestamp that was never set; contactDay and contactTime stay null until
		 * setTimeLong runs.
		 */
		private long timeLong = -1;
		private String callType = null, statueType = null, contactDay = null, contactTime = null;
		private long callTime = 0;
		private CallHangupReason hangupReason;

		public RecordStatue() {

		}

		public CallHangupReason getHangupReason() {
			return hangupReason;
		}

		/**
		 * Reads the integer as an ordinal of CallHangupReason, so 2 becomes imsdk_hangup_busy.
		 * Numbers outside 0 to 8 leave the field as it was, which is null if it was never set.
		 */
		public void setHangupReason(int hangupReason) {
			if (hangupReason == CallHangupReason.imsdk_hangup_normal.ordinal()) {
				this.hangupReason = CallHangupReason.imsdk_hangup_normal;
			} else if (hangupReason == CallHangupReason.imsdk_hangup_unanswered.ordinal()) {
				this.hangupReason = CallHangupReason.imsdk_hangup_unanswered;
			} else if (hangupReason == CallHangupReason.imsdk_hangup_busy
					.ordinal()) {
				this.hangupReason = CallHangupReason.imsdk_hangup_busy;
			} else if (hangupReason == CallHangupReason.imsdk_hangup_offline
					.ordinal()) {
				this.hangupReason = CallHangupReason.imsdk_hangup_offline;
			} else if (hangupReason == CallHangupReason.imsdk_hangup_network_error
					.ordinal()) {
				this.hangupReason = CallHangupReason.imsdk_hangup_network_error;
			} else if (hangupReason == CallHangupReason.imsdk_hangup_service_busy
					.ordinal()) {
				this.hangupReason = CallHangupReason.imsdk_hangup_service_busy;
			} else if (hangupReason == CallHangupReason.imsdk_hangup_canceled
					.ordinal()) {
				this.hangupReason = CallHangupReason.imsdk_hangup_canceled;
			} else if (hangupReason == CallHangupReason.imsdk_hangup_unknown_error
					.ordinal()) {
				this.hangupReason = CallHangupReason.imsdk_hangup_unknown_error;
			} else if (hangupReason == CallHangupReason.imsdk_hangup_missed
					.ordinal()) {
				this.hangupReason = CallHangupReason.imsdk_hangup_missed;
			}
		}

		public String getCallType() {
			return callType;
		}

		public long getTimeLong() {
			return timeLong;
		}

		public void setTimeLong(long timeLong) {
			this.timeLong = timeLong;
			// Reads timeLong as epoch milliseconds and formats it in the device's default time
			// zone. Both strings are recomputed on each call, which keeps them in step with
			// timeLong.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			contactDay = formatter.format(timeLong);
			formatter = new SimpleDateFormat("HH:mm:ss");
			contactTime = formatter.format(timeLong);
		}

		public void setCallType(String callType) {
			this.callType = callType;
		}

		public String getStatueType() {
			return statueType;
		}

		public void setStatueType(String statueType) {
			this.statueType = statueType;
		}

		public long getCallTime() {
			return callTime;
		}

		public void setCallTime(long callTime) {
			this.callTime = callTime;
		}

		public String getContactDay() {
			return contactDay;
		}

		public String getContactTime() {
			return contactTime;
		}
	}

	/**
	 * String constants naming kinds of call; as interface fields they are implicitly public static
	 * final.
	 */
	public interface CallType {
		String AUDIO_TYPE = "audio_type";
		String VIDEO_TYPE = "video_type";
		String MEETING_TYPE = "meeting_type";
	}

	public interface CallStatue {
		String MISSING = "missed";
		String CALL_OUT = "call_out";
		String ANSWER = "answered";
		String UNANSWERED = "unanswered";
	}
}
