/*
 * Connects FreeppSDK call events to the app's call screens and broadcasts, and starts outgoing
 * calls. Incoming call events open a calling screen chosen by media type. For missed meeting calls
 * it stores a call record and posts a missed-call notification instead. Call and conference state
 * events are forwarded as broadcasts through ActionTipsManager. currentCallId is set when an
 * incoming screen opens or through setCurrentCallId, and it decides which events belong to the
 * media screen already shown. missCount grows with each notification until cleanMissCount resets
 * it.
 */
package com.obvonix.wowchat.voip.freepp.biz;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.quarovex.freeppsdk.FreeppSDK;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.assemble.controller.activity.MainActivity;
import com.obvonix.wowchat.base.controller.BaseActivity;
import com.obvonix.wowchat.base.data.dao.ChatFrogDatabaseManager;
import com.obvonix.wowchat.base.util.ActionTipsManager;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.voip.freepp.controller.activity.MeetingCallingListServerActivity;
import com.obvonix.wowchat.voip.freepp.controller.activity.TalkingActivity;
import com.obvonix.wowchat.voip.freepp.controller.activity.VideoActivity;
import com.obvonix.wowchat.voip.freepp.controller.base.BaseMediaActivity;
import com.obvonix.wowchat.voip.freepp.data.info.CallHangupReason;
import com.obvonix.wowchat.voip.freepp.data.info.VoipRecordInfo;

import org.rallera.base.util.LogUtil;

public class FreeCallManager {
    private Context context;
    /**
     * A single fixed ID makes each new missed-call notification replace the previous one, and lets
     * cleanMissCount cancel it.
     */
    private static final int MISS_CALL_NOTIFICATION_ID = 0x00ff;

    private BaseActivity currentActivity = null;
    private int missCount = 0;
    private String currentCallId = null;

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * this manager; onReceiveCallEvent also uses it to post delayed hangups.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            currentActivity.dismissProgressDialog();

            // Codes 254 and 255 produce the same toast: the meeting-create error text followed by
            // the SDK's last error code.
            switch (msg.what) {
            case 254:
                currentActivity.showToast(context.getString(R.string.imsdk_meetingCreateError) + " " + FreeppSDK.getInstance().getLastErrorCode());
                break;
            case 255:
                currentActivity.showToast(context.getString(R.string.imsdk_meetingCreateError) + " " + FreeppSDK.getInstance().getLastErrorCode());
                break;
            }
        }
    };

    public FreeCallManager(Context context) {
        this.context = context;
    }

    public void onReceiveCallEvent(final String callId, String callerId, String callerName, int media, int callType) {
        LogUtil.d("call state onReceiverCall " + callType + " call id is " + callId + " media is " + media + " caller id is " + callerId + " call name is " + callerName);
        // A second incoming call (callType 1) with a different id, arriving while a media screen
        // shows the current call, is hung up after 1000 ms and goes no further.
        if (BaseMediaActivity.isShown() && !TextUtils.isEmpty(currentCallId) && !callId.equals(currentCallId) && callType == 1) {
            // in the video cmp activity,hangup the other phone
            this.handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    FreeppSDK.getInstance().hangupCall(callId);
                }
            }, 1000);

            LogUtil.d("hangup other phone error " + FreeppSDK.getInstance().getLastErrorCode());
            return;
        }

        // callType 1 opens an incoming-call screen; callType 2 is handled as a missed call; other
        // values do nothing.
        switch (callType) {
        case 1:
            // If a media screen is already shown, the incoming event opens nothing here; otherwise
            // this call becomes the current one before its screen starts.
            if (!BaseMediaActivity.isShown()) {
                currentCallId = callId;
                Intent it = new Intent();
                it.putExtra("converseId", callId);
                it.putExtra("callerFreePpId", callerId);
                // Incoming screens get mode 255, while every outgoing call method below passes
                // 254.
                it.putExtra("mode", 255);
                // Media 3 opens the meeting list screen keyed by callerName, media 1 the audio
                // screen and media 2 the video screen, both keyed by callerId.
                if (media == 3) {
                    it.putExtra("callerInfo", callerName);
                    it.setClass(context, MeetingCallingListServerActivity.class);
                } else if (media == 1) {
                    it.putExtra("callerMode", ActionTipsManager.CallType.FREEPP.name());
                    it.putExtra("callerInfo", callerId);
                    it.setClass(context, TalkingActivity.class);
                } else if (media == 2) {
                    it.putExtra("callerInfo", callerId);
                    it.putExtra("callerMode", ActionTipsManager.CallType.FREEPP.name());
                    it.setClass(context, VideoActivity.class);
                }

                // Starting an activity from a Context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(it);
            }
            break;
        case 2:
            if (media == 5) {
                // For a missed meeting call (media 5), builds an outer "missed" record holding one
                // nested "answered" meeting record for the same caller.
                VoipRecordInfo recordInfo = new VoipRecordInfo();
                recordInfo.setAccount(callerName);
                recordInfo.setFreePpId(callerId);
                // Drops the first three characters of callerName to get the contact phone; a
                // 13-character callerName yields its last 10 characters, and a name shorter than 3
                // characters throws StringIndexOutOfBoundsException.
                recordInfo.setContactPhone(callerName.substring(3));

                VoipRecordInfo.RecordStatue recordStatue = new VoipRecordInfo.RecordStatue();
                recordStatue.setStatueType("missed");
                recordStatue.setHangupReason(CallHangupReason.imsdk_hangup_missed.ordinal());
                recordStatue.setTimeLong(System.currentTimeMillis());
                recordStatue.setCallType("meeting_type");

                VoipRecordInfo.RecordStatue meetingStatue = new VoipRecordInfo.RecordStatue();
                meetingStatue.setTimeLong(System.currentTimeMillis());
                meetingStatue.setCallType("meeting_type");
                meetingStatue.setStatueType("answered");

                VoipRecordInfo voipRecordInfo = new VoipRecordInfo();
                // The nested meeting record keeps the full callerName, unlike the outer record's
                // trimmed phone.
                voipRecordInfo.setContactPhone(callerName);
                voipRecordInfo.setFreePpId(callerId);
                voipRecordInfo.setRecordStatue(meetingStatue);

                recordInfo.addMeetingRecord(voipRecordInfo);

                recordInfo.setRecordStatue(recordStatue);

                // An insert failure is only logged, so the notification below is still posted.
                try {
                    ChatFrogDatabaseManager.CallRecord.insertContactRecord(recordInfo);
                } catch (Exception e) {
                    LogUtil.e("insert record info error ", e);
                }

                sendMissCallNotification();
            }
            // This broadcast goes out for every callType 2 event, whatever the media value.
            Intent it = new Intent("IMSDKMissingCallAction");
            sendBroadcast(it);
            break;
        }
    }

    public void onCallStateEvent(String callId, int state, int reason) {
        LogUtil.d("call state here callId is " + callId + " state is " + state + " reason is " + reason + " current call id is +" + currentCallId);

        // Forwards the event when no media screen is shown or when it belongs to the current call;
        // events for other calls are dropped while a media screen is up.
        if (!BaseMediaActivity.isShown() || callId.equals(currentCallId)) {
            Intent it = new Intent("imSdkComingCallStatue");
            it.putExtra("converseId", callId);
            it.putExtra("current_statue", state);
            it.putExtra("current_reason_state", reason);
            // Adds a readable status string built by ActionTipsManager from the state and reason
            // codes.
            it.putExtra("current_reason", ActionTipsManager.getInstance().singleCallStatueString(state, reason));
            sendBroadcast(it);
        }
    }

    /**
     * Conference events are broadcast unfiltered, whatever screen is shown and whatever
     * currentCallId holds.
     */
    public void onConferenceStateEvent(String conferenceId, String callId, String callerId, int state, int reason) {
        LogUtil.d("call state conference id is " + conferenceId + " call id is " + callId + " caller id is " + callerId + " statue " + state + " reason " + reason);
        Intent it = new Intent("imSdkMeetingCallStatue");
        it.putExtra("meetingId", conferenceId);
        it.putExtra("converseId", callId);
        it.putExtra("callerFreePpId", callerId);
        it.putExtra("current_statue", state);
        it.putExtra("current_reason_state", reason);
        sendBroadcast(it);
    }

    /**
     * Every broadcast from this manager passes through ActionTipsManager.sendBroadCast.
     */
    private void sendBroadcast(Intent it) {
        ActionTipsManager.getInstance().sendBroadCast(it);
    }

    private void startActivity(Intent it) {
        context.startActivity(it);
    }

    // account call action
    public void audioCallByAccount(final String account, final BaseActivity nowActivity) {
        // Refuses to call the signed-in user's own account.
        if (AppCommonUtil.UserInformation.isCurrentUserAccount(account)) {
            nowActivity.showToast(R.string.canNotCallSelf);
        } else {
            Intent it = new Intent(context, TalkingActivity.class);
            // Account calls carry no callerMode extra, unlike the FreePP and phone calls.
            it.putExtra("mode", 254);
            it.putExtra("callerInfo", account);
            nowActivity.startActivity(it);
        }
    }

    // free pp call action
    public void audioCallByFreePpId(String freePpId, BaseActivity nowActivity) {
        callByFreePpId(freePpId, nowActivity, TalkingActivity.class);
    }

    public void videoCallByFreePpId(String freePpId, BaseActivity nowActivity) {
        callByFreePpId(freePpId, nowActivity, VideoActivity.class);
    }

    /**
     * Shared by the audio and video FreePP calls; targetClass alone decides which screen opens.
     */
    private void callByFreePpId(String freePpId, BaseActivity nowActivity, Class targetClass) {
        if (AppCommonUtil.UserInformation.isCurrentUserFreePpId(freePpId)) {
            nowActivity.showToast(R.string.canNotCallSelf);
        } else {
            Intent it = new Intent(context, targetClass);
            it.putExtra("mode", 254);
            it.putExtra("callerInfo", freePpId);
            it.putExtra("callerMode", ActionTipsManager.CallType.FREEPP.name());
            nowActivity.startActivity(it);
        }
    }

    // phone call action
    public void audioCallByPhone(final String phone, final BaseActivity nowActivity) {
        // The normalised number is used only for the self-call check; the screen receives the
        // phone string exactly as given.
        String phoneNumber = AppCommonUtil.MatchRule.mathPhoneNumber(phone);
        if (AppCommonUtil.UserInformation.isCurrentUserNumber(phoneNumber)) {
            nowActivity.showToast(R.string.canNotCallSelf);
        } else {
            Intent it = new Intent(context, TalkingActivity.class);
            it.putExtra("mode", 254);
            it.putExtra("callerInfo", phone);
            it.putExtra("callerMode", ActionTipsManager.CallType.PHONE.name());
            nowActivity.startActivity(it);
        }
    }

    /**
     * Unlike audioCallByPhone, this performs no self-call check before opening the video screen.
     */
    public void videoCallByPhone(String phone, BaseActivity nowActivity) {
        Intent it = new Intent(context, VideoActivity.class);
        it.putExtra("mode", 254);
        it.putExtra("callerInfo", phone);
        it.putExtra("callerMode", ActionTipsManager.CallType.PHONE.name());
        nowActivity.startActivity(it);
    }

    /**
     * Opens the video screen for an account with no self-call check and no callerMode extra.
     */
    public void videoCallByAccount(final String account, final BaseActivity nowActivity) {
        Intent it = new Intent(context, VideoActivity.class);
        it.putExtra("mode", 254);
        it.putExtra("callerInfo", account);
        nowActivity.startActivity(it);
    }

    /**
     * Lets a caller mark a call as current so its state events pass the filter in
     * onCallStateEvent.
     */
    public void setCurrentCallId(String currentCallId) {
        this.currentCallId = currentCallId;
    }

    public void sendMissCallNotification() {
        // The count is incremented before the text is built, so the first missed call reads 1, the
        // second 2, and so on.
        missCount++;

        Intent realIntent = new Intent(context, MainActivity.class);
        realIntent.setAction("IMSDKTurnToMainActivityActionMessage");
        realIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String text = context.getString(R.string.imsdk_miss_call_tip1, "" + missCount);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
        // A fixed request code of 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, updating it
        // each time rather than creating another.
        PendingIntent pi = PendingIntent.getActivity(context, 0, realIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(context);
        // Auto-cancel removes the notification once it is tapped; tapping opens MainActivity with
        // the missed-call action.
        builder.setAutoCancel(true).setContentIntent(pi).setLargeIcon(icon).setSmallIcon(R.drawable.notice_icon).setTicker(text).setWhen(System.currentTimeMillis()).setContentTitle(context.getString(R.string.imsdk_miss_call_title)).setContentText(text);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifying under the same ID replaces any existing missed-call notification with the
        // updated count.
        nm.notify(MISS_CALL_NOTIFICATION_ID, builder.getNotification());
    }

    /**
     * Resets the count so the next missed call starts again at 1, and removes the notification now
     * showing.
     */
    public void cleanMissCount() {
        missCount = 0;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(MISS_CALL_NOTIFICATION_ID);
    }
}
