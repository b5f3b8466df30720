/*
 * Keep-alive service paired with LoaderService: each checks whether the other is running and
 * starts it if not. The check runs once a minute through a receiver for ACTION_TIME_TICK
 * registered in onCreate. It also runs on low memory and on destroy through the binder stub's
 * serviceNeedRestart. The receiver is unregistered in onDestroy, the reverse of its registration.
 */
package com.obvonix.wowchat.assemble;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.obvonix.wowchat.IDaemonAidlInterface;

import java.util.List;

import org.rallera.base.util.LogUtil;

/**
 * 保活service （与LoaderService互相检查并重启对方）
 */
public class DeamonIntentService extends IntentService {

    public DeamonIntentService() {
        super("protical service");
    }

    /**
     * Returns START_STICKY without calling the IntentService implementation, so intents never
     * reach onHandleIntent and the service is not stopped after handling them; START_STICKY asks
     * the system to recreate it if its process is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(getClass().getName(), "start command  ======= " + getClass().getName());
        return START_STICKY;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }

    /**
     * Binder stub returned by onBind and also called directly in-process; it only starts
     * LoaderService when the running-service list lacks it.
     */
    private IDaemonAidlInterface strongService =
            new IDaemonAidlInterface.Stub() {
                @Override
                public void serviceNeedRestart() throws RemoteException {
                    LogUtil.d("in aidl here " + DeamonIntentService.class.getName());
                    boolean isRunning = isServiceWork(DeamonIntentService.this, LoaderService.class.getName());
                    if (!isRunning) {
                        startService(new Intent(DeamonIntentService.this, LoaderService.class));
                    }

                }
            };

    @Override
    public IBinder onBind(Intent intent) {
        // The cast holds because the generated AIDL Stub extends Binder.
        return (IBinder) strongService;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LogUtil.d("service has start " + getClass().getName());
        // ACTION_TIME_TICK is delivered once a minute and only to receivers registered in code, so
        // registration happens here rather than in the manifest.
        clickVisitor = new ClockTickVisitor();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(clickVisitor, intentFilter);

    }

    private ClockTickVisitor clickVisitor;

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("service has stopped " + getClass().getName());
        unregisterReceiver(clickVisitor);

        try {
            // Called in-process, so the stub runs synchronously and starts LoaderService if needed
            // before this service goes away.
            strongService.serviceNeedRestart();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断某个服务是否正在运行的方法
     *
     * @return true代表正在运行，false代表服务没有正在运行
     */
    private boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        // Matches by fully qualified class name against at most 40 running services from
        // ActivityManager; a service beyond that limit reads as not running.
        ActivityManager myAM = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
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

    private class ClockTickVisitor extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("================ tick here =====================");
            boolean isRunning = isServiceWork(context, LoaderService.class.getName());
            if (!isRunning) {
                startService(new Intent(context, LoaderService.class));
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        restartService();
    }

    private void restartService() {
        try {
            strongService.serviceNeedRestart();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
