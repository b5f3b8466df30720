/*
 * Keeps the app's contact list in step with the phone's address book. A single instance, created
 * once through initInstance, listens for the IMSDK_AUTH_DONE broadcast, which reloads at once, and
 * for changes under the contacts data URI, which are debounced. For those changes, each change
 * posts a message whose handler restarts a five-second timer, and the reload runs only when the
 * timer finishes. Every reload ends with an "imSdkrefresh_ui" broadcast inside the app package,
 * whether the load succeeded or failed.
 */
package com.obvonix.wowchat.base.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;

import com.obvonix.wowchat.contact.biz.ContactBSGetList;

import org.rallera.android.common.service.TaskService;
import org.rallera.base.util.LogUtil;

/**
 * 处理手机通讯录变化
 */
public class ContactUtil {
    public static final String IMSDK_AUTH_DONE="IMSDKAuthDone";
    private static ContactUtil instance = null;
    /**
     * Static flag that is true from the first handled change until the debounce timer fires;
     * callers read it through isContactDBIsWriting.
     */
    private static boolean contactDBIsWriting = false;
    private Context context = null;

    private ContactUtil(Context mContext){
        context = mContext;
        initReceiver();
    }

    /**
     * Only the first call builds the instance, and later calls keep the first context. Call it on
     * a thread that has a Looper, because both handlers bind to Looper.myLooper() while the object
     * is constructed. getInstance returns null before this call.
     */
    public static void initInstance(Context mContext){
        if(instance == null){
            instance = new ContactUtil(mContext);
        }
    }

    public static ContactUtil getInstance() {
        return instance;
    }

    /**
     * Field initializers run before the constructor body, so mObserver and observerHandler already
     * exist when this method registers them.
     */
    private void initReceiver() {
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                updateContact();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(IMSDK_AUTH_DONE);
        context.registerReceiver(broadcastReceiver, intentFilter);
        startContactChangeListener();
    }

    /**
     * 启动监听手机通讯录变化
     */
    public void startContactChangeListener(){
        // notifyForDescendants is true, so edits to any row under the data URI reach the observer.
        context.getContentResolver().registerContentObserver(ContactsContract.Data.CONTENT_URI,true, mObserver);
    }

    /**
     * 停止监听
     */
    public void stopContactChangeListener(){
        // Only the observer is removed; the IMSDK_AUTH_DONE receiver keeps triggering reloads.
        context.getContentResolver().unregisterContentObserver(mObserver);
    }

    /**
     * 更新联系人信息
     */
    public void loadContactInfo(){
        updateContact();
    }

    /**
     * The lock covers only building and starting the task, because the list load itself runs
     * asynchronously. Success and failure send the same refresh broadcast, so the UI is refreshed
     * either way.
     */
    private synchronized void updateContact(){
        ContactBSGetList getList = new ContactBSGetList(context);
        getList.setOnSuccessHandler(new TaskService.OnSuccessHandler() {

            @Override
            public void onSuccess(TaskService taskService, Object result) {
                LogUtil.d("refresh contact UI");
                //刷新UI
                Intent intent = new Intent();
                intent.setAction("imSdkrefresh_ui");
                // setPackage limits delivery to receivers inside this app.
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
        });
        getList.setOnFaultHandler(new TaskService.OnFaultHandler() {

            @Override
            public void onFault(TaskService taskService, Exception e) {
                LogUtil.e("getList error", e);

                //刷新UI
                Intent intent = new Intent();
                intent.setAction("imSdkrefresh_ui");
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
        });
        getList.asyncExecute();
    }


    public ContentObserver mObserver = new ContentObserver(new Handler(Looper.myLooper())) {
        public void onChange(boolean selfChange) {
            LogUtil.d("change contact here self change "+selfChange);
            sendMessage();
        }
    };


    private CountDownTimer timer = null;
    private int threadCount = 0;
    private int threadCountMax = 10;
    /**
     * Caps pending messages at threadCountMax. Each call spawns a thread that posts one message
     * and bumps threadCount, and the handler decrements it. If 15 changes arrive before the
     * handler runs, 10 messages are posted and 5 are dropped; any one message restarts the same
     * timer.
     */
    private synchronized void sendMessage(){

        if(threadCount < threadCountMax){
            threadCount ++;
            new Thread(){
                public void run() {
                    observerHandler.sendEmptyMessage(0);
                };
            }.start();
        }
    }

    private Handler observerHandler = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Locks on the instance so that the timer swap and the counter change do not
            // interleave with sendMessage.
            synchronized (ContactUtil.this) {
                contactDBIsWriting = true;
                // Cancelling the previous timer is what restarts the delay. Changes at 0 s and 3 s
                // produce one reload at 8 s, not two.
                if(timer!=null){
                    timer.cancel();
                    timer = null;
                }

                // 通讯录停止变化5秒后再更新
                timer = new CountDownTimer(5 * 1000, 500) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        contactDBIsWriting = false;

                        //更新联系人信息
                        updateContact();
                    }
                };
                threadCount --;
                timer.start();
            }
        }
    };

    public static boolean isContactDBIsWriting(){
        return contactDBIsWriting;
    }
}
