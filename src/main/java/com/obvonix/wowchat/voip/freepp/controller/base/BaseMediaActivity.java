/*
 * Base screen for VoIP calls that plays ring, ringback and hangup tones, wakes the screen over the
 * lock screen, blanks it with the proximity sensor and reacts to system phone calls.
 * beforeCreateActivity records the speaker and audio mode for later restore, notes whether a
 * system call is already active and registers a telephony listener. A system call that rings while
 * a call here is connected puts that call on hold; otherwise the subclass's hangUpCall ends it.
 * Hangup goes through hangUpFinish to playHangupVoice, which finishes the activity once the tone
 * completes. Pausing posts notification id 1, which resume and destroy cancel.
 */
package com.obvonix.wowchat.voip.freepp.controller.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.quarovex.freeppsdk.FreeppSDK;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.controller.BaseActivity;
import com.obvonix.wowchat.base.util.ResFileUtil;
import com.obvonix.wowchat.voip.VoipModule;
import com.obvonix.wowchat.voip.freepp.controller.activity.TalkingActivity;
import com.obvonix.wowchat.voip.freepp.controller.activity.VideoActivity;
import com.obvonix.wowchat.voip.freepp.data.info.CallHangupReason;

import java.io.IOException;

import org.rallera.base.util.LogUtil;

/**
 * 呼入、呼出、视频、音频
 */
public abstract class BaseMediaActivity extends BaseActivity {

    /**
     * Values for mode: CALL_MODE marks the calling side; checkHangupReason and the phone listener
     * treat any other value as the receiving side.
     */
    public static final int CALL_MODE = 254;
    public static final int RINGING_MODE = 255;
    //是否需要被挂断
    private boolean needHangup;
    //用来说明是否界面已经挂断了
    protected boolean hasHangup;
    //是否正在通话，用来规范化菜单操作
    protected boolean connecting;
    //当前通话的callID，外面所有的操作都需要callID
    protected String callId;
    //当前播放器
    private final String defaultHangup = "imsdk_hangup";
    /**
     * Raw resource names, resolved to a URI through ResFileUtil.getRawResUri when played.
     */
    private final String defaultOutCall = "imsdk_ringing";
    private final String defaultComingCall = "imsdk_coming_call";
    /**
     * stopPlaying releases this player and sets it to null; startPlaying creates a new one when it
     * is null.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    // 铃声是否正在播放
    private boolean isPlaying = false;
    //震动器
    private Vibrator vibrator;
    //音频管理器
    private AudioManager audioManager;
    //拨打电话是扬声器
    private boolean defaultSpeakerEnable;
    //当前扬声器状态
    protected boolean currentSpeakEnable;
    //记录当前电话状态
    protected int mode;
    /**
     * A proximity reading of 0 counts as near, and holding the proximity wake lock turns the
     * screen off; any other reading releases it. Reference counting is switched off first so one
     * release frees the lock.
     */
    private SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] its = event.values;
            if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                if (its[0] == 0.0) {// 贴近手机
                    LogUtil.d("hands up in calling activity");
                    if (!localWakeLock.isHeld())
                        localWakeLock.acquire();
                } else {// 远离手机
                    LogUtil.d("hands moved in calling activity");
                    if (localWakeLock.isHeld()) {
                        localWakeLock.setReferenceCounted(false);
                        localWakeLock.release();
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

    };
    // 是否系统正忙
    private boolean systemPhoneInBusy;
    // 原有声音状态
    private int phoneAudioMode;
    private PowerManager localPowerManager;
    private PowerManager.WakeLock localWakeLock;
    private TelephonyManager phoneManager;
    private PhoneStateListener phoneStateListener;
    // 传感器管理器
    private SensorManager sensorManager;
    // 光传感器
    private Sensor sensorLight;
    //是否需要监听距离传感
    private boolean needLightSensor;
    //是否显示在屏幕上
    protected static boolean isShown = false;

    /**
     * Static so other code can ask whether any call screen is up; it is set true at creation and
     * false in onDestroy.
     */
    public static boolean isShown() {
        return isShown;
    }

    @Override
    protected boolean backEvent() {
        return true;
    }

    @Override
    protected void beforeCreateActivity() {
        phoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Captured before anything changes audio, so onDestroy can restore the speaker and
        // stopPlaying can restore the audio mode.
        defaultSpeakerEnable = audioManager.isSpeakerphoneOn();
        phoneAudioMode = audioManager.getMode();
        // A system call that is ringing or off hook at creation suppresses all tones here and
        // makes isNeedHangup and playHangupVoice end the call or finish at once.
        if (phoneManager.getCallState() != TelephonyManager.CALL_STATE_IDLE)
            systemPhoneInBusy = true;
        // The wake and lock-screen flags are skipped while a system call is active.
        if (!systemPhoneInBusy) {
            // 添加flag保持到对方
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
        setPhoneStateChangedListener();
        isShown = true;
    }

    @Override
    protected void systemAlert(Intent intent) {

    }

    // 停止播放
    protected void stopPlaying() {
        // Cleared first so isPlaying reports false even when no player exists. The audio mode is
        // restored only when a player is present, and the vibrator is cancelled in either case.
        isPlaying = false;
        if (mediaPlayer != null) {
            audioManager.setMode(phoneAudioMode);
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // 停止震动
        if (vibrator != null)
            vibrator.cancel();
    }

    // 播放来电
    protected void playComingCall() {
        // Tones are skipped once a hangup is pending or a system call is active.
        if (!needHangup && !systemPhoneInBusy) {
            startPlaying(AudioManager.MODE_RINGTONE, defaultComingCall);
        }
    }

    // 播放去电
    protected void playCallOut() {
        if (!needHangup && !systemPhoneInBusy) {
            startPlaying(AudioManager.MODE_IN_CALL, defaultOutCall);
        }
    }

    // 播放视频去电
    protected void playVideoCallOut() {
        // Uses MODE_RINGTONE, where the audio outgoing tone in playCallOut uses MODE_IN_CALL.
        if (!needHangup && !systemPhoneInBusy) {
            // 视频用此类型
            startPlaying(AudioManager.MODE_RINGTONE, defaultOutCall);
        }
    }

    private void startPlaying(int mode, String fileName) {
        startPlaying(mode, fileName, null);
    }

    /**
     * stopPlaying runs first, so any earlier tone and vibration end and mediaPlayer is null by the
     * time a new player is created below.
     */
    private void startPlaying(int mode, String fileName, MediaPlayer.OnCompletionListener listener) {
        stopPlaying();
        isPlaying = true;
        // With the shakeMode preference on, the pattern waits 1000 ms, then alternates 2000 ms on
        // and 2000 ms off; repeat index 0 loops it from the start until cancel.
        boolean vibrator = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("shakeMode", false);
        if (vibrator) {
            this.vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            this.vibrator.vibrate(new long[]{1000, 2000, 2000, 2000, 2000}, 0);
        }
        audioManager.setMode(mode);
        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(context, ResFileUtil.getRawResUri(context, fileName));
            // Ring tones have no listener and loop until stopped; the hangup tone plays once so
            // its completion listener can fire.
            mediaPlayer.setLooping(listener == null);
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(listener);
        } catch (IOException e) {
            LogUtil.e("mediaPlayer error", e);
        }
    }

    protected void setSpeakerphoneOn(boolean onOrOff) {
        // Both branches yield onOrOff, so currentSpeakEnable always ends equal to the last
        // requested state.
        currentSpeakEnable = onOrOff == defaultSpeakerEnable ? defaultSpeakerEnable : onOrOff;
        audioManager.setSpeakerphoneOn(onOrOff);
    }

    protected boolean isPlaying() {
        return isPlaying;
    }

    /**
     * sensorManager is set only in initLightSensor together with localWakeLock, so the check also
     * guards the wake lock. A failed release is logged so teardown goes on.
     */
    private void unregisterListener() {
        if (sensorManager != null) { // 注销传感器监听
            sensorManager.unregisterListener(listener, sensorLight);
            if (localWakeLock.isHeld())
                try {
                    localWakeLock.release();
                } catch (Throwable e) {
                    LogUtil.e("", e);
                }
        }
    }

    /**
     * Teardown order: stop tones, drop the sensor and wake lock, stop phone-state callbacks, clear
     * the shared call id, restore the starting speaker state, then cancel notification 1.
     */
    @Override
    protected void onDestroy() {
        // 停止掉通话铃声
        stopPlaying();
        // 关闭后停止掉光线传感器
        unregisterListener();
        if (phoneStateListener != null)
            phoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        // 通话结束后初始化
        isShown = false;
        // 通话结束后置空数据，便于昨晚其他操作
        VoipModule.getInstance().setCurrentCallId("");
        // 恢复系统的通话铃声状态
        setSpeakerphoneOn(defaultSpeakerEnable);
        if (mNM != null)
            mNM.cancel(1);
        super.onDestroy();
        LogUtil.d("activity here is finish in Destroy ");
    }

    /**
     * Opt-in for subclasses: the flag lets onResume register the sensor again after onPause has
     * removed it.
     */
    protected void needLightSensor() {
        needLightSensor = true;
        initLightSensor();
    }

    // 初始化光线传感器，用来打开关闭屏幕
    private void initLightSensor() {
        // Each call builds a new wake lock and registers the listener again, pairing with
        // unregisterListener in onPause.
        if (needLightSensor) {
            localPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            localWakeLock = localPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower");
            sensorLight = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            sensorManager.registerListener(listener, sensorLight,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * A tone plays only on the first hangup, since playHangupVoice sets hasHangup; the progress
     * dialog with the reason text shows on every call.
     */
    protected void hangUpFinish(String huangupReason) {
        if (!hasHangup) {
            // 挂断结束播放挂断，结束后退出界面
            stopPlaying();
            playHangupVoice();
        }
        showProgressDialog(huangupReason, false);
    }

    /**
     * Called from the phone-state listener and isNeedHangup to end the current call.
     */
    protected abstract void hangUpCall();

    /**
     * Maps an SDK reason code to a CallHangupReason ordinal. Example: code 0 with mode CALL_MODE
     * and not connecting gives imsdk_hangup_canceled, while the receiving side gets
     * imsdk_hangup_missed. Codes 2 and 3 both give busy, 4 and 7 both give unanswered, and 5, 8 to
     * 10 and any other code give unknown error.
     */
    protected int checkHangupReason(int reason) {
        CallHangupReason hangupReason;
        switch (reason) {
            case 0:// 通话成功，正常挂断
                if (mode == CALL_MODE) {
                    if (connecting)
                        hangupReason = CallHangupReason.imsdk_hangup_normal;
                    else
                        hangupReason = CallHangupReason.imsdk_hangup_canceled;
                } else {
                    if (connecting)
                        hangupReason = CallHangupReason.imsdk_hangup_normal;
                    else
                        hangupReason = CallHangupReason.imsdk_hangup_missed;
                }
                break;
            case 1:// 接收方不在线
                hangupReason = CallHangupReason.imsdk_hangup_offline;
                break;
            case 2:
                hangupReason = CallHangupReason.imsdk_hangup_busy;
                break;
            case 3:// 接受方拒绝接听
                hangupReason = CallHangupReason.imsdk_hangup_busy;
                break;
            case 4:
                hangupReason = CallHangupReason.imsdk_hangup_unanswered;
                break;
            case 6:
                hangupReason = CallHangupReason.imsdk_hangup_network_error;
                break;
            case 7:// 电话无人接听
                hangupReason = CallHangupReason.imsdk_hangup_unanswered;
                break;
            case 11:// 系统服务忙
                hangupReason = CallHangupReason.imsdk_hangup_service_busy;
                break;
            default:
                hangupReason = CallHangupReason.imsdk_hangup_unknown_error;
                break;
        }
        // The ordinal depends on the declaration order of CallHangupReason.
        return hangupReason.ordinal();
    }

    private void setPhoneStateChangedListener() {
        // Kept in a field so onDestroy can stop it with LISTEN_NONE.
        phoneManager.listen(phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                LogUtil.d("phone state changed here " + state);
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:// 电话进来的时候
                        if (mode == CALL_MODE)
                            freePpCallOut();
                        else
                            freePpIncomingCall();
                        break;
                    // When the system call ends, a connected call is resumed, since holdCall value
                    // 0 releases the hold set with 1.
                    case TelephonyManager.CALL_STATE_IDLE:
                        // 系统电话结束，需要把通话解除hold状态
                        if (!TextUtils.isEmpty(callId) && connecting) {
                            FreeppSDK.getInstance().holdCall(callId, 0);
                            // holdCall has already set currentSpeakEnable to the starting state,
                            // so that is the state applied here.
                            setSpeakerphoneOn(currentSpeakEnable);
                        }
                        break;

                }
            }
        }, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * With no callId the call is not yet set up, so only needHangup is set; isNeedHangup later
     * ends it and playHangupVoice finishes without a tone.
     */
    private void freePpCallOut() {
        LogUtil.d("phone state changed here in call out");
        // 去电话要hold住
        if (TextUtils.isEmpty(callId)) {
            needHangup = true;// 啥事情都不干，直接finish掉
        } else {
            if (connecting) {
                holdCall();
            } else {
                hangUpCall();
            }
        }
    }

    /**
     * Switches the speaker back to its starting state while the system call has the audio.
     */
    private void holdCall() {
        if (!TextUtils.isEmpty(callId)) {
            FreeppSDK.getInstance().holdCall(callId, 1);
            setSpeakerphoneOn(defaultSpeakerEnable);
        }
    }

    /**
     * A system call already active at creation always ends this call; otherwise a connected call
     * is held and an unconnected one is ended.
     */
    private void freePpIncomingCall() {
        // 来电话就需要系统挂断
        if (systemPhoneInBusy) {
            hangUpCall();
        } else {
            if (connecting) {
                holdCall();
            } else {
                hangUpCall();
            }
        }
    }

    /**
     * Subclasses call this to act on a hangup that was flagged before a callId existed or because
     * a system call was active.
     */
    protected void isNeedHangup() {
        if (needHangup || systemPhoneInBusy) {
            // 尝试挂断
            hangUpCall();
        }
    }

    /**
     * The SDK result 0 counts as success; an empty callId or any other result shows a server error
     * toast and finishes.
     */
    protected void answerCall() {
        int result = 0;
        if (!TextUtils.isEmpty(callId))
            result = FreeppSDK.getInstance().answerCall(callId);
        if (TextUtils.isEmpty(callId) || result != 0) {
            showToast(getString(R.string.tipsServerError));
            finish();
        }
    }

    protected synchronized void playHangupVoice() {
        // These cases finish at once without a tone and leave hasHangup unset.
        if (needHangup || systemPhoneInBusy) {
            finish();
            return;
        }
        hasHangup = true;
        int defaultMode = AudioManager.MODE_IN_CALL;
        // With the speaker on the tone plays in MODE_RINGTONE, otherwise in MODE_IN_CALL.
        if (currentSpeakEnable)
            defaultMode = AudioManager.MODE_RINGTONE;
        startPlaying(defaultMode, defaultHangup, new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
    }

    /**
     * The SDK takes 1 to mute and 0 to unmute.
     */
    protected void muteCall(boolean mute) {
        if (mute)
            FreeppSDK.getInstance().muteCall(callId, 1);
        else
            FreeppSDK.getInstance().muteCall(callId, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 恢复的时候需要清楚掉没有关掉的通知
        if (mNM != null)
            mNM.cancel(1);
        initLightSensor();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // A notice is posted only while the call has not been hung up; the sensor is always
        // unregistered while hidden.
        if (!hasHangup)
            createNotice();
        unregisterListener();
    }

    /**
     * Set only by createNotice, so before the first pause there is nothing for the cancel calls to
     * clear.
     */
    private NotificationManager mNM = null;

    /**
     * The text depends on the concrete subclass, and tapping the notice opens this same activity
     * class. Id 1 is shared with the cancel calls in onResume and onDestroy.
     */
    private void createNotice() {
        String content;
        if (this instanceof TalkingActivity)
            content = getString(R.string.tipsNoticeCallBackAudio);
        else if (this instanceof VideoActivity)
            content = getString(R.string.tipsNoticeCallBackVideo);
        else
            content = getString(R.string.tipsNoticeCallBackMeeting);
        // 取得NotificationManager
        mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.app_icon);

        Notification.Builder builder = new Notification.Builder(this);

        Intent it = new Intent(context, this.getClass());
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, it, 0);
        builder.setContentIntent(contentIntent);
        builder.setLargeIcon(icon).setSmallIcon(R.drawable.app_icon);
        builder.setTicker(content);
        builder.setContentTitle(content);
        builder.setContentText(getString(R.string.tipsNoticeCallInBackContent));
        Notification notification = builder.getNotification();
        mNM.notify(1, notification);
    }

}
