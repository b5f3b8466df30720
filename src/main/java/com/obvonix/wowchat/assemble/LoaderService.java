/*
 * Keep-alive service that also boots the app's feature modules and the Freepp SDK, and receives
 * the SDK's events as its EventListener. onCreate registers a once-a-minute tick receiver and
 * initializes the contact, message, team and voip modules with callback objects that route each
 * module's needs to the others through their singletons. It then initializes the SDK and attempts
 * an automatic login. SDK events are forwarded to MessageModule, VoipModule or an app-local
 * broadcast. Like DeamonIntentService, it checks on each tick, on memory trim and on destroy
 * whether its partner runs and starts it if not.
 */
package com.obvonix.wowchat.assemble;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.quarovex.freeppsdk.EventListener;
import com.quarovex.freeppsdk.FreeppSDK;
import com.quarovex.freeppsdk.Message;
import com.obvonix.wowchat.IDaemonAidlInterface;
import com.obvonix.wowchat.base.controller.BaseActivity;
import com.obvonix.wowchat.base.data.dao.ChatFrogDatabaseManager;
import com.obvonix.wowchat.base.data.dao.ChatFrogDb;
import com.obvonix.wowchat.base.data.entity.ContactInfo;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.base.util.ActionTipsManager;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.contact.ContactModule;
import com.obvonix.wowchat.contact.ContactModuleNeed;
import com.obvonix.wowchat.message.MessageModule;
import com.obvonix.wowchat.message.MessageModuleNeed;
import com.obvonix.wowchat.message.data.entity.SessionGroupContactEntity;
import com.obvonix.wowchat.statistics.UMengModule;
import com.obvonix.wowchat.team.TeamModule;
import com.obvonix.wowchat.team.TeamModuleNeed;
import com.obvonix.wowchat.team.entity.DepartmentInfo;
import com.obvonix.wowchat.uc.biz.UcenterEvent;
import com.obvonix.wowchat.voip.VoipModule;
import com.obvonix.wowchat.voip.VoipModuleNeed;
import com.obvonix.wowchat.voip.freepp.data.info.VoipRecordInfo;

import java.util.ArrayList;
import java.util.List;

import org.rallera.base.util.LogUtil;

/**
 * 保活service （与DeamonIntentService互相检查并重启对方，同时初始化各模块和FreeppSDK）
 */
public class LoaderService extends IntentService implements EventListener {

    /**
     * App key handed to FreeppSDK.initialize together with this service as the listener.
     */
    private static final String FREE_CODE = "YOUR_FREEPP_APP_KEY";
    /**
     * Host passed to the SDK as its "rootcs" parameter; initFreeppSdk assigns it again before use.
     */
    private String FREEPP_HOST = "sdk.messenger.example";

    public LoaderService() {
        super("FreePpLifeService");
    }

    /**
     * Runs the binder stub in-process, which starts DeamonIntentService when it is missing from
     * the running-service list.
     */
    private void restartService() {

        try {
            strongService.serviceNeedRestart();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns START_STICKY without calling the IntentService implementation, so onHandleIntent
     * never receives intents and the service keeps running instead of stopping after its work; the
     * system is asked to recreate it after its process is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return START_STICKY;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Every trim level, including mild ones, triggers the partner check.
        restartService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the tick receiver registered in onCreate, then makes sure the daemon service
        // is running before this one goes away.
        unregisterReceiver(clickVisitor);

        restartService();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }

    /**
     * Returned from onBind and also called directly; starts DeamonIntentService if the
     * running-service list lacks it.
     */
    private IDaemonAidlInterface strongService =
            new IDaemonAidlInterface.Stub() {
                @Override
                public void serviceNeedRestart() throws RemoteException {
                    LogUtil.d("in aidl here " + LoaderService.class.getName());
                    boolean isRunning = isServiceWork(LoaderService.this, DeamonIntentService.class.getName());
                    if (!isRunning) {
                        startService(new Intent(LoaderService.this, DeamonIntentService.class));
                    }

                }
            };

    @Override
    public IBinder onBind(Intent intent) {
        return (IBinder) strongService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(getClass().getName(), "on create");

        // ACTION_TIME_TICK arrives once a minute and only to receivers registered in code, which
        // gives a periodic partner check.
        clickVisitor = new ClockTickVisitor();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(clickVisitor, intentFilter);
        //init needed module
        initContactModule();
        initMessageModule();
        initTeamModule();
        initVoipModule();
        // The four modules are set up before the SDK, whose events this service forwards to
        // MessageModule and VoipModule; their callback objects reach one another through
        // singletons when called.
        initFreeppSdk();
        // Runs last because its failure path calls FreeppSDK.resetCurrentAccount on the SDK
        // initialized just above.
        autoLogin();

    }

    private ClockTickVisitor clickVisitor;

    private void initFreeppSdk() {
        FREEPP_HOST = "sdk.messenger.example";

        LogUtil.d("----------------------<<<<<<init start>>>>>>>-----------------------------");
        // Registers this service as the EventListener, so the on...Event methods below receive the
        // SDK's events; the host parameter is set only after initialize.
        FreeppSDK.getInstance().initialize(this, FREE_CODE, this);
        FreeppSDK.getInstance().setParameter("rootcs", FREEPP_HOST);
        LogUtil.d("----------------------<<<<<<init end>>>>>>>-----------------------------" + FREEPP_HOST);

        LogUtil.d("okhttp Request FreeppSdk url = " + FREEPP_HOST);
    }

    private void autoLogin() {
        // Re-login is attempted only when a saved account exists; TextUtils.isEmpty treats null
        // and "" alike, and either marks the user as logged out without starting a logon.
        final String username = AppCommonUtil.UserInformation.getAccount();
        if (!TextUtils.isEmpty(username)) {
            UcenterEvent logonEvent = new UcenterEvent(this);
            logonEvent.setLogonResultListener(new UcenterEvent.LogonResultListener() {
                @Override
                public void logonSuccess(Object o) {
                    UcenterEvent.setHasLogin(true);
                }

                @Override
                public void fault(Exception ex) {
                    // A failed re-login both clears the flag and resets the SDK's current account,
                    // while success only sets the flag.
                    UcenterEvent.setHasLogin(false);
                    FreeppSDK.getInstance().resetCurrentAccount(false);
                }
            });
            logonEvent.reLogon(username);
        } else {
            UcenterEvent.setHasLogin(false);
        }
    }

    private void initVoipModule() {
        // The voip module gets contacts, call records and the database from ContactModule,
        // ChatFrogDatabaseManager and ChatFrogDb, and reports call time to UMeng.
        VoipModule.getInstance().initialize(this, new VoipModuleNeed() {

            @Override
            public List<ContactInfo> reloadAllContactInfo() {
                return ContactModule.getInstance().reloadAllContactInfo();
            }

            @Override
            public void statisticsTotalNetCallTime(String userId, Long totalTime, int callType) {
                UMengModule.getInstance().statisticsNetCallTime(userId, totalTime, callType);
            }

            @Override
            public SQLiteDatabase getSQLiteDatabase() {
                return ChatFrogDb.getInstance().getSqlDateBase();
            }

            // Lookups by id go through the contact data provider, while lookups by account and by
            // phone use ContactModule methods directly.
            @Override
            public FreePpContactInfo getFreeppContactByFreePPId(String freePpId) {
                return ContactModule.getInstance().getDataProvider().getFreePpContactByFreePpId(freePpId);
            }

            @Override
            public FreePpContactInfo getFreeppContactByFreePPAcount(String account) {
                return ContactModule.getInstance().getFreePpContactByAccount(account);
            }

            @Override
            public FreePpContactInfo getFreeppContactByFreePPPhoneNumber(String freepp) {
                return ContactModule.getInstance().getFreePpContactByPhone(freepp);
            }

            @Override
            public ContactInfo getContactInfoByPhoneNumber(String phoneNumberString) {
                return ContactModule.getInstance().getDataProvider().getContactInfoByPhoneNumber(phoneNumberString);
            }

            @Override
            public List<ContactInfo> searchContactByKey(String phoneNumberString) {
                return ContactModule.getInstance().searchContactByKey(phoneNumberString);
            }

            @Override
            public List<ContactInfo> getAllContacts() {
                return ContactModule.getInstance().getDataProvider().getAllContacts();
            }

            @Override
            public List<FreePpContactInfo> getAllFreePpInfo() {
                return ContactModule.getInstance().getAllFreePpInfo();
            }

            @Override
            public List<VoipRecordInfo> getAllFreeContactRecord() {
                return ChatFrogDatabaseManager.CallRecord.getAllFreeContactRecord();
            }
        });
    }

    private void initTeamModule() {
        // Team actions are routed to VoipModule for calls and to MessageModule for chats; a team
        // meeting uses both.
        TeamModule.getInstance().initialize(this, new TeamModuleNeed() {
            @Override
            public List<FreePpContactInfo> getContactOnePersonOneNumberGetFromDB() {
                return ContactModule.getInstance().getContactOnePersonOneNumberGetFromDB();
            }

            @Override
            public void makeAudioCallByPhone(String phone, BaseActivity context) {
                VoipModule.getInstance().audioCallByPhone(phone, context);
            }

            @Override
            public void makeVideoCallByPhone(String phone, BaseActivity context) {
                VoipModule.getInstance().videoCallByPhone(phone, context);
            }

            @Override
            public void sendMessageToPerson(BaseActivity context, FreePpContactInfo contactInfo) {
                MessageModule.getInstance().enterMessageListActivity(context, contactInfo);
            }

            @Override
            public void sendMessageToGroup(BaseActivity context, String groupId) {
                MessageModule.getInstance().enterGroupMessage(context, groupId);
            }

            @Override
            public void makeTeamMeetingCall(BaseActivity context, String conferenceName, List<FreePpContactInfo> otherUserNameList) {
                // Posts a meeting message before placing the call; the text is a Chinese label,
                // the number of other users and a unit, so a list of three gives "会议通话3人".
                MessageModule.getInstance().sendMeetingMessage(conferenceName, "会议通话" + otherUserNameList.size() + "人");
                VoipModule.getInstance().makeMeetingCall(context, otherUserNameList);
            }
        });
    }

    private void initMessageModule() {
        // Message-module callbacks: calls go to VoipModule, contact lookups to ContactModule,
        // group info to TeamModule and the database comes from ChatFrogDb.
        MessageModule.getInstance().initialize(this, new MessageModuleNeed() {


            @Override
            public void makeAudioCallByFreePpId(BaseActivity context, String... otherFreePpId) {
                // Only one-to-one calls are placed; zero or several ids do nothing.
                if (otherFreePpId.length == 1) {
                    VoipModule.getInstance().audioCallByFreePpId(otherFreePpId[0], context);
                }
            }

            @Override
            public void makeVideoCallByFreePpId(BaseActivity context, String... otherFreePpId) {
                if (otherFreePpId.length == 1) {
                    VoipModule.getInstance().videoCallByFreePpId(otherFreePpId[0], context);
                }
            }

            // synchronized locks this anonymous callback object, so concurrent lookups through it
            // run one at a time.
            @Override
            public synchronized FreePpContactInfo getFreeppContactInfoByFreeppId(String freeppId) {
                return ContactModule.getInstance().getDataProvider().getFreePpContactByFreePpId(freeppId);
            }

            @Override
            public SQLiteDatabase getSQLiteDatabase() {
                return ChatFrogDb.getInstance().getSqlDateBase();
            }

            @Override
            public List<FreePpContactInfo> getAllFreePpContactInfo() {
                return ContactModule.getInstance().getAllFreePpInfo();
            }


            @Override
            public List<SessionGroupContactEntity> setSessionTeamInfor(String... otherFreePpId) {
                // The ids are passed as group ids; matching departments are converted to
                // session-group entities, and a null result becomes an empty list.
                List<DepartmentInfo> departmentInfo = TeamModule.getInstance().searchDepartmentByGroupId(otherFreePpId);
                return chengeDepartmentToSessionGroup(departmentInfo);
            }

            @Override
            public List<FreePpContactInfo> getFreeppContactInfoByFreeppIds(String... otherFreePpId) {
                return ContactModule.getInstance().getFreePpContactByFreePpId(otherFreePpId);
            }


        });


    }

    private void initContactModule() {
        // Contact-module callbacks: the database comes from ChatFrogDb, calls go through
        // VoipModule and opening a conversation goes through MessageModule.
        ContactModule.getInstance().initialize(this, new ContactModuleNeed() {
            @Override
            public SQLiteDatabase getSQLiteDatabase() {
                return ChatFrogDb.getInstance().getSqlDateBase();
            }

            @Override
            public void makeAudioCallByPhone(String phone, BaseActivity context) {
                VoipModule.getInstance().audioCallByPhone(phone, context);
            }

            @Override
            public void makeVideoCallByPhone(String phone, BaseActivity context) {
                VoipModule.getInstance().videoCallByPhone(phone, context);
            }

            @Override
            public void enterSessionListActivity(Context context, FreePpContactInfo contactInfo) {
                MessageModule.getInstance().enterMessageListActivity(context, contactInfo);
            }
        });
    }

    /**
     * Forwards the send result to MessageModule first, then reports statistics only for messages
     * with a local record; the logged error code is read from the SDK when the event arrives.
     */
    @Override
    public final void onSendMessageEvent(String msgId, int sendResult) {
        LogUtil.d("send message event id " + msgId + " result is " + sendResult + " error code is " + FreeppSDK.getInstance().getLastErrorCode());
        MessageModule.getInstance().receiveSendingMessageResult(msgId, sendResult);
        if (MessageModule.getInstance().getDataProvider().isMessageHasRecord(msgId)) {
            String sessionType = "";
            String messageType = MessageModule.getInstance().getDataProvider().checkMessageType(msgId).getMessageType();
            String sessionId = MessageModule.getInstance().getDataProvider().checkMessageType(msgId).getMessageSessionId();
            // An empty session id skips the session lookup and leaves sessionType as "", so the
            // report below is skipped too; statistics need both a message type and a session type.
            if (!"".equals(sessionId)) {
                sessionType = MessageModule.getInstance().getDataProvider().checkSessionType(sessionId).getSessionType();
            }
            if (!"".equals(messageType) && !"".equals(sessionType)) {
                UMengModule.getInstance().statisticsMessageAndDispatch(messageType, sessionType, sendResult);
            }
        }
    }


    @Override
    public final void onUploadMessageAttachmentProgressEvent(String msgId, int percent) {
        MessageModule.getInstance().uploadMessageAttachmentProgress(msgId, percent);

    }

    /**
     * Incoming messages are handed to MessageModule unchanged.
     */
    @Override
    public void onReceiveMessageEvent(Message msg) {
        MessageModule.getInstance().onReceiveMessage(msg);

    }

    @Override
    public final void onDownloadMessageAttachmentEvent(String msgId, int result) {
        LogUtil.d("message id is " + msgId + " result is " + result);
        MessageModule.getInstance().downloadAttachmentResult(msgId, result);
    }

    @Override
    public final void onDownloadMessageAttachmentProgressEvent(String msgId, int percent) {
        MessageModule.getInstance().downloadMessageAttachmentProgress(msgId, percent);
    }

    /**
     * Call and conference events are passed to VoipModule with all arguments unchanged.
     */
    @Override
    public final void
    onReceiveCallEvent(final String callID, final String from,
                       final String to, final int callType, final int hasVideo) {
        VoipModule.getInstance().onReceiveCallEvent(callID, from, to, callType, hasVideo);

    }

    @Override
    public final void onCallStateEvent(final String callID, int state, final int reason) {
        VoipModule.getInstance().onCallStateEvent(callID, state, reason);
    }

    @Override
    public final void
    onConferenceStateEvent(final String callID, final String speaker,
                           final String member, int result, int role) {
        VoipModule.getInstance().onConferenceStateEvent(callID, speaker, member, result, role);
    }

    @Override
    public final void onSystemEvent(int event) {
        LogUtil.d("onSystemEvent " + event);
        // Every system event is rebroadcast with IMSDK_FREE_PP_SYSTEM_ACTION as both action and
        // extra key, carrying the event code as an int. setPackage limits delivery to this app,
        // and any system event also clears the login flag.
        Intent intent = new Intent(ChatApplication.IMSDK_FREE_PP_SYSTEM_ACTION);
        intent.setPackage(getPackageName());
        intent.putExtra(ChatApplication.IMSDK_FREE_PP_SYSTEM_ACTION, event);
        ActionTipsManager.getInstance().sendBroadCast(intent);
        UcenterEvent.setHasLogin(false);
    }

    /**
     * Remote video and PTT channel events are accepted and ignored.
     */
    @Override
    public void onRemoteVideoStateEvent(String userName, int result) {

    }

    @Override
    public void onPTTChannelStateEvent(int result, int channelType, String channelName,
                                       int channelID) {

    }

    /**
     * Maps each DepartmentInfo to a SessionGroupContactEntity, copying the group id, the
     * department name as group name and the department logo as group logo; null input gives an
     * empty list, never null.
     */
    private List<SessionGroupContactEntity> chengeDepartmentToSessionGroup(List<DepartmentInfo> listInfo) {
        List<SessionGroupContactEntity> listEntity = new ArrayList<>();
        if (listInfo != null) {
            for (DepartmentInfo info : listInfo) {
                SessionGroupContactEntity entity = new SessionGroupContactEntity();
                entity.setGroupId(info.getGroupId());
                entity.setGroupName(info.getDepartmentName());
                entity.setGroupLogo(info.getDepartmentLogo());
                listEntity.add(entity);
            }
        }
        return listEntity;
    }

    /**
     * 判断某个服务是否正在运行的方法
     *
     * @return true代表正在运行，false代表服务没有正在运行
     */
    private boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myAM = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by fully qualified class name among at most 40 running services returned by
        // ActivityManager; a service outside those 40 counts as not running.
        List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(40);
        if (myList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {
            String mName = myList.get(i).service.getClassName();
            if (mName.equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

    /**
     * On each minute tick, starts DeamonIntentService if it is not in the running-service list.
     */
    private class ClockTickVisitor extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("================ tick here =====================");

            boolean isRunning = isServiceWork(context, DeamonIntentService.class.getName());
            if (!isRunning) {
                startService(new Intent(context, DeamonIntentService.class));
            }
        }
    }
}
