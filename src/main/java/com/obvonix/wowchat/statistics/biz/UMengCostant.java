/*
 * Event IDs that UMengStatistics sends to MobclickAgent, plus keys its dispatch methods compare
 * against. The analytics service records the string values, so renaming a constant changes nothing
 * there, but changing a value starts a new event series.
 */
package com.obvonix.wowchat.statistics.biz;

/**
 * 统计参数规范
 * 
 * 
 */
public interface UMengCostant
{
	/**
	 * 通话类型
	 */
	public static final String AUDIO_TYPE = "audio_type";

	/**
	 * AUDIO_TYPE and VIDEO_TYPE are compared with the callType passed to dispatchCallAndStatistics
	 * to pick which duration event to send.
	 */
	public static final String VIDEO_TYPE = "video_type";

	public static final String MEETING_TYPE = "meeting_type";

	/**
	 * Sent by totalUser with no value, as a plain count.
	 */
	public static final String TOTAL_USER = "totalUser";

	/**
	 * Each family has a total, a failure and a success ID; for one message, statisticsMessage
	 * sends the total plus either the success or the failure ID.
	 */
	public static final String TOTAL_FILE = "totalFile";
	public static final String TOTAL_FILE_FAILURE = "totalFileFailure";
	public static final String TOTAL_FILE_SUCCESS = "totalFileSuccess";

	public static final String TOTAL_IMAGE = "totalImage";
	public static final String TOTAL_IMAGE_FAILURE = "totalImageFailure";
	public static final String TOTAL_IMAGE_SUCCESS = "totalImageSuccess";

	public static final String TOTAL_MESSAGE = "totalMessage";
	public static final String TOTAL_MESSAGE_FAILURE = "totalMessageFailure";
	public static final String TOTAL_MESSGE_SUCCESS = "totalMessageSuccess";

	/**
	 * dispatchCallAndStatistics counts the total for every call, the success ID only when the call
	 * reports a positive time, and the failure ID only for particular hang-up reasons.
	 */
	public static final String TOTAL_NET_CALL = "totalNetCall";
	public static final String TOTAL_NET_CALL_FAILURE = "totalNetCallFailure";

	public static final String TOTAL_NET_CALL_SUCCESS = "totalNetCallSuccess";
	public static final String TOTAL_VOICE = "totalVoice";
	public static final String TOTAL_VOICE_FAILURE = "totalVoiceFailure";

	public static final String TOTAL_VOICE_SUCCESS = "totalVoiceSuccess";
	public static final String TOTAL_AUTH_TEAM = "totalAuthTeam";
	/**
	 * 讨论组
	 */
	public static final String TOTAL_TEAM = "totalTeam";
	public static final String TOTAL_TEAM_CALL = "totalTeamCall";
	public static final String TOTAL_TEAM_CALL_FAILURE = "totalTeamCallFailure";

	public static final String TOTAL_TEAM_CALL_MEMBER = "totalTeamCallMember";

	public static final String TOTAL_TEAM_CALL_SUCCESS = "totalTeamCallSuccess";
	public static final String TOTAL_TEAM_FILE = "totalTeamFile";
	public static final String TOTAL_TEAM_FILE_FAILURE = "totalTeamFileFailure";
	public static final String TOTAL_TEAM_FILE_SUCCESS = "totalTeamFileSuccess";
	public static final String TOTAL_TEAM_IMAGE = "totalTeamImage";
	public static final String TOTAL_TEAM_IMAGE_FAILURE = "totalTeamImageFailure";
	public static final String TOTAL_TEAM_IMAGE_SUCCESS = "totalTeamImageSuccess";
	public static final String TOTAL_TEAM_MESSAGE = "totalTeamMessage";
	public static final String TOTAL_TEAM_MESSAGE_FAILURE = "totalTeamMessageFailure";

	public static final String TOTAL_TEAM_MESSAGE_SUCCESS = "totalTeamMessageSuccess";
	public static final String TOTAL_TEAM_VOICE = "totalTeamVoice";
	public static final String TOTAL_TEAM_VOICE_FAILURE = "totalTeamVoiceFailure";

	public static final String TOTAL_TEAM_VOICE_SUCCESS = "totalTeamVoiceSuccess";
	/**
	 * 网络呼叫
	 */
	public static final String TIME_AUDIO_NET_CALL = "timeAudioNetCall";

	public static final String TIME_TEAM_NET_CALL = "timeTeamNetCall";

	/**
	 * The audio and video duration IDs are sent with onEventValue, which carries the call time as
	 * the event's numeric value.
	 */
	public static final String TIME_VIDEO_NET_CALL = "timeVideoNetCall";
	/**
	 * 消息
	 */
	public static final String TEAM = "team";
	/**
	 * These are action keys, not event IDs: statisticsMessage maps ONE, ONE_SUCCESS and
	 * ONE_FAILURE to the event for the current message type.
	 */
	public static final String ONE = "one";
	public static final String TEAM_FAILURE = "team_failure";
	public static final String ONE_FAILURE = "one_failure";
	public static final String TEAM_SUCCESS = "team_success";
	public static final String ONE_SUCCESS = "one_success";
}
