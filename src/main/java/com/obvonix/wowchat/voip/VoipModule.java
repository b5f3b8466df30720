/*
 * Routes voice and video calls through one eagerly created singleton. initialize stores the
 * host-supplied VoipModuleNeed and builds the FreeCallManager that every call and event method
 * delegates to, so it has to run before those methods are used. Before initialization the outgoing
 * audio and video methods do nothing, while the call-event, notification and counter methods pass
 * straight through to the manager. makeMeetingCall chooses, by the number of contacts, between a
 * one-to-one call, a meeting screen and a limit warning. makeCallUseCallback opens the callback
 * waiting screen without needing the manager.
 */
package com.obvonix.wowchat.voip;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.controller.BaseActivity;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.voip.callback.controller.CallingWaitActivity;
import com.obvonix.wowchat.voip.freepp.biz.FreeCallManager;
import com.obvonix.wowchat.voip.freepp.controller.activity.MeetingCallingListServerActivity;
import com.obvonix.wowchat.voip.freepp.data.info.VoipRecordInfo;

import java.util.List;

import org.rallera.android.common.intent.IntentObjectPool;

public class VoipModule
{
    /**
     * String keys and action names shared with other VoIP classes; of these, only MODE,
     * CONTACT_LIST and CALLER_MOBILE are used in this class.
     */
    public static final String CALL_ID = "converseId";

    public final static String IMSDK_CLEAN_NUMBER_ACTION = "IMSDK_CLEAN_NUMBER_ACTION";
    public final static String IMSDK_MISSING_CALL_ACTION = "IMSDKMissingCallAction";
    public final static String IMSDK_MAIN_ACTIVITY_MISS_CALL = "IMSDKTurnToMainActivityActionMessage";
    public final static String FREE_PP_CONTACT = "freePPContact";
    public static final String IMSDK_COMING_CALL_STATUE = "imSdkComingCallStatue";
    public static final String IMSDK_MEETING_CALL_STATUE = "imSdkMeetingCallStatue";

    public static final String CURRENT_STATUE = "current_statue";
    public static final String CURRENT_REASON = "current_reason";
    public static final String CURRENT_REASON_STATE = "current_reason_state";
    public static final String HANGUP_LIST = "hangup_list";


    public static final String CALLER_MOBILE = "callerMobile";
    public static final String CALLER_MODE = "callerMode";
    public static final String MODE = "mode";
    public static final String CONTACT_LIST = "contactList";
    public static final String CALLER_INFO = "callerInfo";
    public static final String CALLER_NAME = "callerName";
    public static final String CALLER_FREE_PP_ID = "callerFreePpId";
    public static final String CALLER_ACCOUNT = "callerAccount";
    public static final String MEETING_ID = "meetingId";


    /**
     * Created at class load, so getInstance never returns null, but the FreeCallManager inside
     * stays null until initialize runs.
     */
    private static VoipModule ourInstance = new VoipModule();

    public static VoipModule getInstance()
    {
        return ourInstance;
    }

    /**
     * Static, so a later initialize call replaces the value seen through getModuleNeed and
     * statisticsTotalNetCallTime.
     */
    private static VoipModuleNeed moduleNeed;

    /**
     * Both fields are overwritten on every call, so calling it again discards the previous
     * FreeCallManager.
     */
    public void initialize(final Context context, VoipModuleNeed voipNeed)
    {
        moduleNeed = voipNeed;
        callManager = new FreeCallManager(context);
    }

    public VoipModuleNeed getModuleNeed()
    {
        return moduleNeed;
    }

    private FreeCallManager callManager;

    /**
     * Launches CallingWaitActivity with the number stored under CALLER_MOBILE through
     * IntentObjectPool; it does not touch callManager, so it works before initialize.
     */
    public void makeCallUseCallback(Context contxt, String currentPhoneNumber)
    {
        Intent it = new Intent(contxt,CallingWaitActivity.class);
        IntentObjectPool.putStringExtra(it, CALLER_MOBILE, currentPhoneNumber);
        contxt.startActivity(it);
    }

    /**
     * The six audio and video methods share one pattern: they forward to FreeCallManager only
     * after initialize and do nothing otherwise.
     */
    public void audioCallByAccount(String account, BaseActivity nowActivity)
    {
        if (callManager != null)
        {
            callManager.audioCallByAccount(account, nowActivity);
        }
    }

    public void audioCallByFreePpId(String freePpId, BaseActivity nowActivity)
    {
        if (callManager != null)
        {
            callManager.audioCallByFreePpId(freePpId, nowActivity);
        }
    }

    public void audioCallByPhone(String phone, BaseActivity nowActivity)
    {
        if (callManager != null)
        {
            callManager.audioCallByPhone(phone, nowActivity);
        }
    }

    public void videoCallByPhone(String phone, BaseActivity nowActivity)
    {
        if (callManager != null)
        {
            callManager.videoCallByPhone(phone, nowActivity);
        }
    }

    public void videoCallByAccount(String account, BaseActivity nowActivity)
    {
        if (callManager != null)
        {
            callManager.videoCallByAccount(account, nowActivity);
        }
    }

    public void videoCallByFreePpId(String freePpId, BaseActivity nowActivity)
    {
        if (callManager != null)
        {
            callManager.videoCallByFreePpId(freePpId, nowActivity);
        }
    }

    /**
     * Unlike the outgoing-call methods, the event, notification and counter methods below have no
     * null check, so initialize is a precondition for them.
     */
    public void onReceiveCallEvent(String callId, String callerId, String customInfo, int callMode, int phoneType)
    {
        callManager.onReceiveCallEvent(callId, callerId, customInfo, callMode, phoneType);
    }

    public void onCallStateEvent(String callId, int currentStatue, int currentReason)
    {
        callManager.onCallStateEvent(callId, currentStatue, currentReason);
    }

    public void onConferenceStateEvent(String conferenceId, String member, String callId, int currentStatue, int currentReason)
    {
        callManager.onConferenceStateEvent(conferenceId, member, callId, currentStatue, currentReason);
    }

    public void sendMissCallNotification()
    {
        callManager.sendMissCallNotification();
    }

    public void setCurrentCallId(String callId)
    {
        callManager.setCurrentCallId(callId);
    }

    public void cleanMissCount()
    {
        callManager.cleanMissCount();
    }

    /**
     * Takes the call type and duration from the record's status and hands them, with the reason,
     * to the host's statistics hook.
     */
    public void statisticsTotalNetCallTime(VoipRecordInfo voipEntity, int reason)
    {
        moduleNeed.statisticsTotalNetCallTime(voipEntity.getRecordStatue().getCallType(),voipEntity.getRecordStatue().getCallTime(), reason);
    }

    /**
     * Branches on list size. One contact asks for confirmation and then places an ordinary audio
     * call to that contact's phone number. Two to maxMemberCount contacts open
     * MeetingCallingListServerActivity in mode 254, with the list passed through IntentObjectPool.
     * More than that shows a tip naming the limit. An empty list matches no branch and does
     * nothing; for example, 9 contacts against the limit of 8 only shows the tip.
     */
    public void makeMeetingCall(final BaseActivity context, final List<FreePpContactInfo> contactInfoList)
    {
        if (contactInfoList.size() == 1)
        {
            final FreePpContactInfo onlyContact = contactInfoList.get(0);
            context.showAlertDialog(null, context.getString(R.string.imsdk_meetingOnlyOneContact), context.getString(android.R.string.ok), context.getString(android.R.string.cancel), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Runs only from the listener passed after the OK and Cancel labels; the other
                    // listener slot gets null.
                    VoipModule.this.audioCallByPhone(onlyContact.getPhoneNumberInfo().getPhoneNumber(), context);
                }
            },null);
        }
        else if (contactInfoList.size() >= 2 && contactInfoList.size() <= maxMemberCount)
        {
            Intent it = new Intent(context,MeetingCallingListServerActivity.class);
            it.putExtra(MODE, 254);
            IntentObjectPool.putObjectExtra(it, CONTACT_LIST, contactInfoList);
            context.startActivity(it);
        }
        else if(contactInfoList.size() > maxMemberCount )
            context.showTipDialog(context.getString(R.string.imsdk_tips),context.getString(R.string.tipsMeetingCallMax,maxMemberCount));
    }

    /**
     * Upper bound on meeting members, used both in the branch tests and as the number shown in the
     * warning text.
     */
    private int maxMemberCount = 8;
}
