/*
 * Records usage events through the MobclickAgent analytics SDK. Each counter method sends one
 * event ID, and two dispatchers turn a message send result or an ended call into the right set of
 * events. statisticsMessageAndDispatch stores the message type in a field and then calls
 * statisticsMessage once for the total and once for the outcome, so that field links the two
 * calls. dispatchCallAndStatistics counts the call, adds duration and success events when the call
 * had time, and adds a failure event for certain hang-up reasons.
 */
package com.obvonix.wowchat.statistics.biz;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import org.rallera.base.util.LogUtil;

/**
 * 统计模块
 *
 */
@SuppressWarnings("unused")
public class UMengStatistics
{
	/**
	 * 上下文
	 */
	private Context mContext;

	/**
	 * Message type of the last dispatch; it is empty until then, and while empty statisticsMessage
	 * records nothing.
	 */
	private String mMessageType = "";

	/**
	 * 构造方法
	 * 
	 * @param mContext
	 */
	public UMengStatistics(Context mContext)
	{
		// Every event call passes this context; UMengModule supplies the application context.
		this.mContext = mContext;
	}

	public void onKillProcess()
	{
		LogUtil.d("UMeng onKillProcess");
		MobclickAgent.onKillProcess(mContext);
	}

	/**
	 * 设置debug模式
	 * 
	 * @param flag
	 */
	public void setDebugMode(boolean flag)
	{
		LogUtil.d("UMeng setDebugMode");
		MobclickAgent.setDebugMode(flag);
	}

	public void onResume()
	{
		// Forwards to the SDK's session tracking; onPause is its counterpart.
		MobclickAgent.onResume(mContext);
		LogUtil.d("UMeng onResume");
	}

	/**
	 * pause
	 */
	public void onPause()
	{
		MobclickAgent.onPause(mContext);
		LogUtil.d("UMeng onPause");
	}

	/**
	 * 总用户数（安装数）
	 */
	public void totalUser()
	{
		LogUtil.d("UMengStatistics totalUser OK");
		// A plain count event; the ID string comes from UMengCostant.
		MobclickAgent.onEvent(mContext, UMengCostant.TOTAL_USER);
	}

	/**
	 * 一对一语音通话时长统计
	 */
	public void timeAudioNetCall(int duration)
	{
		LogUtil.d("UMengStatistics timeAudioNetCall OK");
		// No attribute map is passed (null); the duration given by the caller becomes the event's
		// numeric value.
		MobclickAgent.onEventValue(mContext, UMengCostant.TIME_AUDIO_NET_CALL, null, duration);
	}

	/**
	 * 一对一视频通话时长统计
	 */
	public void timeVedioNetCall(int duration)
	{
		LogUtil.d("UMengStatistics timeVedioNetCall OK");
		MobclickAgent.onEventValue(mContext, UMengCostant.TIME_VIDEO_NET_CALL, null, duration);
	}

	/**
	 * 发送文件次数
	 */
	public void totalFile()
	{
		LogUtil.d("UMengStatistics totalFile OK");
		// The file, image, message and voice counters each come as total, failure and success, and
		// statisticsMessage picks among them by message type and action.
		MobclickAgent.onEvent(mContext, UMengCostant.TOTAL_FILE);
	}

	/**
	 * 发送文件失败
	 */
	public void totalFileFailure()
	{
		LogUtil.d("UMengStatistics totalFileFailure OK");
		MobclickAgent.onEvent(mContext, UMengCostant.TOTAL_FILE_FAILURE);
	}

	/**
	 * 发送文件成功
	 */
	public void totalFileSuccess()
	{
		LogUtil.d("UMengStatistics totalFileSuccess OK");
		MobclickAgent.onEvent(mContext, UMengCostant.TOTAL_FILE_SUCCESS);
	}

	public void totalImage()
	{
		LogUtil.d("UMengStatistics totalImage OK");
		MobclickAgent.onEvent(mContext, UMengCostant.TOTAL_IMAGE);
	}

	public void totalImageFailure()
	{
		LogUtil.d("UMengStatistics totalImageFailure OK");
		MobclickAgent.onEvent(mContext, UMengCostant.TOTAL_IMAGE_FAILURE);
	}

	public void totalImageSuccess()
	{
		LogUtil.d("UMengStatistics totalImageSuccess OK");
		MobclickAgent.onEvent(mContext, UMengCostant.TOTAL_IMAGE_SUCCESS);
	}

	/**
	 * 发送一对一消息数
	 */
	public void totalMessage()
	{
		LogUtil.d("UMengStatistics totalMessage OK");
		MobclickAgent.onEvent(mContext, UMengCostant.TOTAL_MESSAGE);
	}

	/**
	 * 发送一对一消息失败数
	 */
	public void totalMessageFailure()
	{
		LogUtil.d("UMengStatistics totalMessageFailure OK");
		MobclickAgent.onEvent(mContext, UMengCostant.TOTAL_MESSAGE_FAILURE);
	}

	public void totalMessageSuccess()
	{
		LogUtil.d("UMengStatistics totalMessageSuccess OK");
		MobclickAgent.onEvent(mContext, UMengCostant.TOTAL_MESSGE_SUCCESS);
	}

	/**
	 * 一对一呼叫数
	 */
	public void totalNetCall()
	{
		LogUtil.d("UMengStatistics totalNetCall OK");
		MobclickAgent.onEvent(mContext, UMengCostant.TOTAL_NET_CALL);
	}

	/**
	 * 一对一呼叫失败数
	 */
	public void totalNetCallFailure()
	{
		LogUtil.d("UMengStatistics totalNetCallFailure OK");
		MobclickAgent.onEvent(mContext, UMengCostant.TOTAL_NET_CALL_FAILURE);
	}

	/**
	 * 一对一呼叫成功数
	 */
	public void totalNetCallSuccess()
	{
		LogUtil.d("UMengStatistics totalNetCallSuccess OK");
		MobclickAgent.onEvent(mContext, UMengCostant.TOTAL_NET_CALL_SUCCESS);
	}

	/**
	 * 一对一发送语音次数
	 */
	public void totalVoice()
	{
		LogUtil.d("UMengStatistics totalVoice OK");
		MobclickAgent.onEvent(mContext, UMengCostant.TOTAL_VOICE);
	}

	/**
	 * 一对一发送语音失败数
	 */
	public void totalVoiceFailure()
	{
		LogUtil.d("UMengStatistics totalVoiceFailure OK");
		MobclickAgent.onEvent(mContext, UMengCostant.TOTAL_VOICE_FAILURE);
	}

	/**
	 * 一对一发送语音成功数
	 */
	public void totalVoiceSuccess()
	{
		LogUtil.d("UMengStatistics totalVoiceSuccess OK");
		MobclickAgent.onEvent(mContext, UMengCostant.TOTAL_VOICE_SUCCESS);
	}

	public void totalAuthTeam()
	{
		MobclickAgent.onEvent(mContext, UMengCostant.TOTAL_AUTH_TEAM);
	}

	public void totalTeam()
	{
		MobclickAgent.onEvent(mContext, UMengCostant.TOTAL_TEAM);
	}

	/**
	 * 讨论组发起呼叫数
	 */
	public void totalTeamCall()
	{
		MobclickAgent.onEvent(mContext, UMengCostant.TOTAL_TEAM_CALL);
	}

	/**
	 * 讨论组发起呼叫失败数
	 */
	public void totalTeamCallFailure()
	{
		MobclickAgent.onEvent(mContext, UMengCostant.TOTAL_TEAM_CALL_FAILURE);
	}

	/**
	 * 讨论组接收呼叫数
	 */
	public void totalTeamCallMember()
	{
		MobclickAgent.onEvent(mContext, UMengCostant.TOTAL_TEAM_CALL_MEMBER);
	}

	/**
	 * 讨论组发起呼叫成功数
	 */
	public void totalTeamCallSuccess()
	{
		MobclickAgent.onEvent(mContext, UMengCostant.TOTAL_TEAM_CALL_SUCCESS);
	}

	/**
	 * 讨论组发送文件
	 */
	public void totalTeamFile()
	{
		MobclickAgent.onEvent(mContext, UMengCostant.TOTAL_TEAM_FILE);
	}

	/**
	 * 讨论组发送文件失败数
	 */
	public void totalTeamFileFailure()
	{
		MobclickAgent.onEvent(mContext, UMengCostant.TOTAL_TEAM_FILE_FAILURE);
	}

	/**
	 * 讨论组发送文件成功数
	 */
	public void totalTeamFileSuccess()
	{
		MobclickAgent.onEvent(mContext, UMengCostant.TOTAL_TEAM_FILE_SUCCESS);
	}

	/**
	 * 讨论组发送图片数
	 */
	public void totalTeamImage()
	{
		MobclickAgent.onEvent(mContext, UMengCostant.TOTAL_TEAM_IMAGE);
	}

	/**
	 * 讨论组发送图片失败数
	 */
	public void totalTeamImageFailure()
	{
		MobclickAgent.onEvent(mContext, UMengCostant.TOTAL_TEAM_IMAGE_FAILURE);
	}

	/**
	 * 讨论组发送图片成功数
	 */
	public void totalTeamImageSuccess()
	{
		MobclickAgent.onEvent(mContext, UMengCostant.TOTAL_TEAM_IMAGE_SUCCESS);
	}

	/**
	 * 讨论组发送消息数
	 */
	public void totalTeamMessage()
	{
		MobclickAgent.onEvent(mContext, UMengCostant.TOTAL_TEAM_MESSAGE);
	}

	/**
	 * 讨论组发送消息失败数
	 */
	public void totalTeamMessageFailure()
	{
		MobclickAgent.onEvent(mContext, UMengCostant.TOTAL_TEAM_MESSAGE_FAILURE);
	}

	/**
	 * 讨论组发送消息成功数
	 */
	public void totalTeamMessageSuccess()
	{
		MobclickAgent.onEvent(mContext, UMengCostant.TOTAL_TEAM_MESSAGE_SUCCESS);
	}

	/**
	 * 讨论组发送语音次数
	 */
	public void totalTeamVoice()
	{
		MobclickAgent.onEvent(mContext, UMengCostant.TOTAL_TEAM_VOICE);
	}

	/**
	 * 讨论组发送语音失败次数
	 */
	public void totalTeamVoiceFailure()
	{
		MobclickAgent.onEvent(mContext, UMengCostant.TOTAL_TEAM_VOICE_FAILURE);
	}

	/**
	 * 讨论组发送语音成功数
	 */
	public void totalTeamVoiceSuccess()
	{
		MobclickAgent.onEvent(mContext, UMengCostant.TOTAL_TEAM_VOICE_SUCCESS);
	}

	/**
	 * Only sessionType "one_type" records anything; result 0 is success and any other value is
	 * failure. Example: ("sound", "one_type", 0) sends totalVoice then totalVoiceSuccess, and the
	 * same call with result 3 sends totalVoice then totalVoiceFailure. The type is stored before
	 * the check, so even a skipped session leaves it as the current type.
	 */
	public void statisticsMessageAndDispatch(String messageType, String sessionType, int result)
	{
		mMessageType = messageType;
		LogUtil.d("UMengStatistics sessionType = " + sessionType);
		LogUtil.d("UMengStatistics mMessageType = " + mMessageType);
		// equals is called on sessionType, so a null sessionType throws here.
		if (sessionType.equals("one_type"))
		{
			statisticsMessage(UMengCostant.ONE);
			if (result == 0)
			{
				statisticsMessage(UMengCostant.ONE_SUCCESS);
			} else
			{
				statisticsMessage(UMengCostant.ONE_FAILURE);
			}
		}
	}

	/**
	 * 统计消息
	 * 
	 * @param action
	 */
	public void statisticsMessage(String action)
	{
		// Each type block tests all three actions separately. An action that matches none, or a
		// type other than text, sound, file or image, sends nothing.
		if (!"".equals(mMessageType))
		{
			/**
			 * 统计文本消息
			 */
			if (mMessageType.equals("text"))
			{
				if (action.equals(UMengCostant.ONE))
				{
					totalMessage();
				}
				if (action.equals(UMengCostant.ONE_SUCCESS))
				{
					totalMessageSuccess();
				}
				if (action.equals(UMengCostant.ONE_FAILURE))
				{
					totalMessageFailure();
				}
			}
			/**
			 * 统计语音消息
			 */
			if (mMessageType.equals("sound"))
			{
				if (action.equals(UMengCostant.ONE))
				{
					totalVoice();
				}
				if (action.equals(UMengCostant.ONE_SUCCESS))
				{
					totalVoiceSuccess();
				}
				if (action.equals(UMengCostant.ONE_FAILURE))
				{
					totalVoiceFailure();
				}
			}
			/**
			 * 统计文件消息
			 */
			if (mMessageType.equals("file"))
			{
				if (action.equals(UMengCostant.ONE))
				{
					totalFile();
				}
				if (action.equals(UMengCostant.ONE_SUCCESS))
				{
					totalFileSuccess();
				}
				if (action.equals(UMengCostant.ONE_FAILURE))
				{
					totalFileFailure();
				}
			}
			/**
			 * 统计图片消息
			 */
			if (mMessageType.equals("image"))
			{
				if (action.equals(UMengCostant.ONE))
				{
					totalImage();
				}
				if (action.equals(UMengCostant.ONE_SUCCESS))
				{
					totalImageSuccess();
				}
				if (action.equals(UMengCostant.ONE_FAILURE))
				{
					totalImageFailure();
				}
			}
		}
	}

	/**
	 * 分发呼叫事件并记录相关信息
	 * 
	 * @param callType
	 * @param time
	 * @param reason
	 */
	public void dispatchCallAndStatistics(String callType, Long time, int reason)
	{
		// Counted first for every call, whatever its type, time or reason.
		totalNetCall();
		LogUtil.d("UMengStatistics recordInfo Statue = " + callType);
		LogUtil.d("UMengStatistics recordInfo call time = " + time);
		// Any callType other than the audio and video IDs still gets the total and the hang-up
		// check, but no duration or success event.
		if (callType.equals(UMengCostant.AUDIO_TYPE))
		{
			statisticsAudioCall(time);
		}
		if (callType.equals(UMengCostant.VIDEO_TYPE))
		{
			statisticsVideoCall(time);
		}
		// Runs regardless of the duration check, so a call with time and a failure reason records
		// both success and failure.
		checkHangupReason(reason);
	}

	/**
	 * 统计语音
	 * 
	 * @param time
	 */
	private void statisticsAudioCall(Long time)
	{
		// A null or non-positive time sends neither the duration nor the success event. Example:
		// 45 sends timeAudioNetCall(45) and totalNetCallSuccess, while 0 or null sends nothing.
		if (time != null)
		{
			if (time > 0)
			{
				// intValue keeps only the low 32 bits, so a time above Integer.MAX_VALUE arrives
				// as a different number.
				timeAudioNetCall(time.intValue());
				totalNetCallSuccess();
			}
		}
	}

	/**
	 * 统计视频
	 * 
	 * @param time
	 */
	private void statisticsVideoCall(Long time)
	{
		if (time != null)
		{
			if (time > 0)
			{
				// Same rule as the audio path: a positive time sends the video duration and a
				// success event.
				timeVedioNetCall(time.intValue());
				totalNetCallSuccess();
			}
		}
	}

	/**
	 * 检测挂断原因
	 * 
	 * @param hangupReason
	 */
	private void checkHangupReason(int hangupReason)
	{
		boolean isFailure = false;
		// Reasons 6, 10 and 11 count as a failure and send totalNetCallFailure; any other reason
		// sends nothing more.
		switch (hangupReason)
		{
            case 6:
                isFailure = true;
                break;
            case 10:
                isFailure = true;
                break;
            case 11:
                isFailure = true;
                break;
		}
        if (isFailure)
        {
            totalNetCallFailure();
        }
	}

	public void onCallStateEvent(String callId, int state, int reason)
	{
	}

	public void onReceiveCallEvent(String callId, String callerId, String callerName, int media, int callType)
	{

	}
}
