/*
 * Runs one person-to-person audio or video call on top of FreeppSDK. Concrete subclasses supply
 * the screen through the abstract hooks. The intent chooses the caller side (254) or the callee
 * side (255). A background lookup finds the contact, places the call when no call id exists yet,
 * and then builds a call record. Call-state broadcasts then drive the connected and ended
 * transitions. When the call ends, recordFinished turns the record's start time into a duration
 * and saves it. The activity then hangs up or finishes.
 */
package com.obvonix.wowchat.voip.freepp.controller.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Button;

import com.quarovex.freeppsdk.FreeppSDK;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.data.dao.ChatFrogDatabaseManager;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.base.util.ActionTipsManager;
import com.obvonix.wowchat.voip.VoipModule;
import com.obvonix.wowchat.voip.freepp.controller.activity.TalkingActivity;
import com.obvonix.wowchat.voip.freepp.data.info.VoipRecordInfo;

import org.rallera.android.common.service.TaskService;
import org.rallera.base.util.LogUtil;

/**
 * Subclasses must assign hangupButton before initData runs, because the callee path enables it
 * right away.
 */
public abstract class BaseMediaPersonalActivity extends BaseMediaActivity{
    protected String callerName;//对方名字
    protected FreePpContactInfo freePpContactInfo;
    protected String checkInfo;//外部查询的Info
    protected String callType;//用户查询类型

    protected Button hangupButton = null;
    private BaseMediaPersonalActivity.CallStatueReceiver receiver = null;
    /**
     * Static, so it holds the value from the most recently created call screen and is shared with
     * inAudioCall for every caller.
     */
    private static boolean audioTalking;
    /**
     * Stays null until the contact lookup succeeds. recordFinished and the connected handler skip
     * record work until then.
     */
    private VoipRecordInfo recordInfo = null;//用于创建记录的通话记录对象
    private long startTimeLong = -1;//发起通信时间
    private long endTimeLong = -1;//结束通信时间
    /**
     * Set when state 2 arrives. createRecordInfo copies it as the call start when the call
     * connected before the record existed.
     */
    private long talkingTimeLong = -1;//通信建立时间
    /**
     * Final, so every subclass gets the receiver registration and the audio flag before creation
     * continues.
     */
    @Override
    protected final void beforeCreateActivity() {
        super.beforeCreateActivity();
        //注册广播
        receiver = new BaseMediaPersonalActivity.CallStatueReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("imSdkComingCallStatue");
        intentFilter.addAction("IMSDKMissingCallAction");
        // On API 33 and above the receiver is registered as not exported, so only broadcasts from
        // this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }
        // True only for TalkingActivity itself; any other subclass counts as video.
        audioTalking = this.getClass().getName().equals(TalkingActivity.class.getName());
    }

    public static boolean inAudioCall()
    {
        return audioTalking;
    }

    /**
     * Final, so subclasses cannot skip reading the intent or starting the contact lookup.
     */
    @Override
    protected final void initData() {
        Intent it = getIntent();
        mode = it.getIntExtra("mode", 0);
        checkInfo = it.getStringExtra("callerInfo");
        callType = it.getStringExtra("callerMode");
        // With no callerMode extra, callerInfo is treated as an account.
        if(callType ==null)
        {
            callType= ActionTipsManager.CallType.ACCOUNT.name();
        }
        switch (mode) {
            // Caller side: callId stays empty here, so makeCall will place the call.
            case 254:
                initCallEvent();
                break;
            // Callee side: the SDK conversation id becomes callId, so makeCall only looks up the
            // contact and does not dial again.
            case 255:
                String converseId = it.getStringExtra("converseId");
                callId = converseId;
                initReceiverEvent();
                startTimeLong = System.currentTimeMillis();
                hangupButton.setEnabled(true);
                break;
            default:
                showToast(getString(R.string.imsdk_system_error));
                finish();
                return;
        }
        makeCall();
    }

    //挂断电话事件
    @Override
    protected final void hangUpCall() {
        // The SDK is asked to hang up only once a call id exists. hasHangup then chooses between
        // finishing now and playing the hangup sound first.
        if (!TextUtils.isEmpty(callId))
            FreeppSDK.getInstance().hangupCall(callId);
        if(hasHangup){
            finish();
        }else {
            playHangupVoice();
        }
    }
    //通话状态改变
    private void onCallStateEvent(String statue, int state, int reason) {
        // Only state 2 (connected) and state 4 (ended) are handled; other states only reach
        // callStatueHasChanged.
        switch (state) {
            case 2:
                stopPlaying();
                callHasConnected();
                if (audioTalking)
                {
                    needLightSensor();
                }

                talkingTimeLong = System.currentTimeMillis();
                connecting = true;
                // A callee's record is switched to answered when the call connects after the
                // record was made.
                if(mode == 255 && recordInfo != null)
                {
                    recordInfo.getRecordStatue().setStatueType("answered");
                }
                // callTime holds the start timestamp here. recordFinished later replaces it with
                // the elapsed time.
                if (recordInfo != null)
                    recordInfo.getRecordStatue().setCallTime(System.currentTimeMillis());//开始通话时间
                callHasTalking();
                break;
            case 4:
                endTimeLong = System.currentTimeMillis();
                recordFinished(reason);
                // Reason 1 shows the status text and hangs up through the SDK; every other reason
                // goes to hangUpFinish.
                if (reason == 1) {
                    showProgressDialog(statue, false);
                    hangUpCall();
                } else {
                    hangUpFinish(statue);
                }
                break;
            default:
                break;
        }
        callStatueHasChanged(statue);
    }



    @Override
    protected void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    //进行拨打电话事件
    private void makeCall() {

        // onBackground runs the lookup away from the UI thread. onSuccess or onFault then handle
        // the result.
        asynTaskService(new TaskListener() {
            @Override
            public Object onBackground() {
                if(callType.equals(ActionTipsManager.CallType.ACCOUNT.name()))
                {
                    freePpContactInfo = VoipModule.getInstance().getModuleNeed()
                            .getFreeppContactByFreePPAcount(checkInfo);
                }else if(callType.equals(ActionTipsManager.CallType.FREEPP.name()))
                {
                    freePpContactInfo = VoipModule.getInstance().getModuleNeed()
                            .getFreeppContactByFreePPId(checkInfo);
                }else if(callType.equals(ActionTipsManager.CallType.PHONE.name()))
                {
                    freePpContactInfo = VoipModule.getInstance().getModuleNeed()
                            .getFreeppContactByFreePPPhoneNumber(checkInfo);
                }
                // If callType matches none of the three names, the field keeps its earlier value,
                // which is still null on first use, so onSuccess reports that the user does not
                // exist.
                return  freePpContactInfo;
            }

            @Override
            public void onSuccess(TaskService task, Object object) {
                if (object == null) {
                    showProgressDialog(getString(R.string.user_not_exist), false);
                    hasHangup = true;
                    finish();
                    return;
                }

                // The call type passed to makeCall is 1 for audio and 2 for video.
                if (TextUtils.isEmpty(callId)) {
                    if (audioTalking) {
                        callId = FreeppSDK.getInstance().makeCall(freePpContactInfo.getPhoneNumberInfo().getFreePpId(), 1);
                    } else {
                        callId = FreeppSDK.getInstance().makeCall(freePpContactInfo.getPhoneNumberInfo().getFreePpId(), 2);
                    }
                     // Publishes the id to VoipModule so code elsewhere can refer to the active
                     // call.
                     VoipModule.getInstance().setCurrentCallId(callId);
                    isNeedHangup();

                    // Enabling of the hangup button is deferred through setUIHandler with a delay
                    // value of 1000.
                    setUIHandler(1000, new UIHandlerInterface() {
                        @Override
                        public void UIRunnable() {
                            hangupButton.setEnabled(true);
                        }
                    });
                    startTimeLong = System.currentTimeMillis();
                }

                // A nonzero SDK error code counts as a failure only when no call id came back.
                if (FreeppSDK.getInstance().getLastErrorCode() != 0 && TextUtils.isEmpty(callId)) {
                    showProgressDialog(getString(R.string.imsdk_callCreateError), false);
                    finish();
                    return;
                }
                // The record is made before the subclass fills in the contact UI, so a later ended
                // event can save it.
                createRecordInfo();
                initContactInfo();
            }

            @Override
            public void onFault(TaskService task, Exception object) {
                showProgressDialog(getString(R.string.imsdk_system_error), false);
                hasHangup = true;
                finish();
            }
        });
    }

    //创建通话记录
    private void createRecordInfo() {
        recordInfo = new VoipRecordInfo();
        String freePP = freePpContactInfo.getPhoneNumberInfo().getFreePpId();
        String account = freePpContactInfo.getAccount();
        String contactPhone = freePpContactInfo.getPhoneNumberInfo().getPhoneNumber();
        recordInfo.setFreePpId(freePP);
        recordInfo.setAccount(account);
        recordInfo.setContactPhone(contactPhone);
        VoipRecordInfo.RecordStatue recordStatue = new VoipRecordInfo.RecordStatue();
        long timeLong = System.currentTimeMillis();
        recordStatue.setTimeLong(timeLong);
        // Any mode other than 254 or 255 leaves the status type unset; initData finishes before
        // reaching here in that case.
        switch (mode) {
            case 254:
                recordStatue.setStatueType("call_out");
                break;
            case 255:
                // A call that connected before this record existed counts as answered.
                recordStatue.setStatueType(connecting ? "answered" : "missed");
                break;
        }
        // Otherwise callTime stays 0, which recordFinished reads as never connected.
        if (connecting)
            recordStatue.setCallTime(talkingTimeLong);
        recordInfo.setRecordStatue(recordStatue);
        // The call type is set after setRecordStatue, but it lands on the same object, so the
        // record still gets it.
        if (audioTalking) {
            //语音
            recordStatue.setCallType("audio_type");
        } else {
            recordStatue.setCallType("video_type");
        }
    }

    //通话状态广播接收
    private class CallStatueReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            String action = data.getAction();
            // For a missed call the record is closed with reason 0. hasHangup is set first, so
            // hangUpCall finishes at once without the hangup sound.
            if ("IMSDKMissingCallAction".equals(action)) {
                VoipModule.getInstance().sendMissCallNotification();
                recordFinished(0);
                hasHangup = true;
                hangUpCall();
            } else if ("imSdkComingCallStatue".equals(action)) {
                // The string extra is the status text shown to the user; the int extras carry the
                // state code and the reason code.
                int state = data.getIntExtra("current_statue", 0);
                String callStatue = data.getStringExtra("current_reason");
                int reason = data.getIntExtra("current_reason_state", 0);
                onCallStateEvent(callStatue, state, reason);
            }
        }
    }

    //通知：状态改变
    protected abstract void callStatueHasChanged(String callStatue);

    //初始化通话联系人
    protected abstract void initContactInfo();

    //通话建立时间
    protected abstract void callHasConnected();

    //通话正式开始
    protected abstract void callHasTalking();

    //初始化接听方电话
    protected abstract void initReceiverEvent();

    //初始化拨号方事件
    protected abstract void initCallEvent();
    //结束并保存通话记录
    private void recordFinished(int reason)
    {
        // Without a call id, or before the contact lookup has made the record, nothing is
        // recorded or counted.
        if (!TextUtils.isEmpty(callId) && recordInfo != null) {
            // Turns the start timestamp into a duration. For example, a start of 10,000 ms and an
            // end at 70,000 ms stores 60,000. A value of 0 (never connected) is left as 0.
            if(recordInfo.getRecordStatue().getCallTime()!=0)
            {
                recordInfo.getRecordStatue().setCallTime(System.currentTimeMillis() - recordInfo.getRecordStatue().getCallTime());//通话时长
            }
            // An outgoing call that never connected is saved as unanswered instead of call_out.
            if (!connecting && recordInfo.getRecordStatue().getStatueType().equals("call_out")) {
                //如果未接通
                recordInfo.getRecordStatue().setStatueType("unanswered");
            }
            recordInfo.getRecordStatue().setHangupReason(checkHangupReason(reason));

            try {
                // A failed insert is only logged; the call statistics below are still updated.
                ChatFrogDatabaseManager.CallRecord.insertContactRecord(recordInfo);
            } catch (Exception e) {
                LogUtil.e("insert imsdk_record error ", e);
            }
            VoipModule.getInstance().statisticsTotalNetCallTime(recordInfo, reason);
        }
    }
}
