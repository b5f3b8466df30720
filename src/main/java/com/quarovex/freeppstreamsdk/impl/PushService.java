/*
 * Runs one process-wide MQTT push connection and passes incoming messages to every registered
 * listener. connect starts a handler thread, creates the FpsClient, and queues a connect. It also
 * registers a receiver for reconnect alarms, heartbeat alarms and connectivity changes, and starts
 * a repeating five-minute heartbeat alarm. Each broadcast becomes a handler message, so the
 * FpsClient work it triggers runs one step at a time on that thread while a partial wake lock is
 * held. disconnect undoes these steps, and isConnected, guarded by the instance monitor, records
 * whether they are in effect.
 */
package com.quarovex.freeppstreamsdk.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.quarovex.freeppsdk.db.DBHelpUtil;
import com.quarovex.freeppsdk.util.Print;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 后台信令服务Fps.<br/>
 * 使用Mqtt协议,从服务器接收消息.<br/>
 */
public class PushService implements FpsMessageReceivedListener{

	/**
	 * Created eagerly when the class loads, and the constructor reads FreePPSDKContext, so
	 * setFreePPSDKContext must run before PushService is first used.
	 */
	private static final PushService service = new PushService();
	private String TAG = getClass().getSimpleName();
	
	/**心跳的间隔*/
	private static final long INTERVAL = 5 * 60 * 1000;
	/**异步执行操作的队列*/
	private FpsHandler 			m_fpsHandler;
	/**异步执行操作的线程looper*/
	private Looper        		m_looper;
	/**FPS的消息监听器*/
	private final List<FpsMessageReceivedListener> m_listeners = new CopyOnWriteArrayList<FpsMessageReceivedListener>();
	/**
	 * True between connect and disconnect, meaning the thread, receiver and alarm are set up; it
	 * does not show whether the MQTT link is up.
	 */
	private boolean isConnected = false;

	/** Keep alive wake lock. 定时任务执行的时候的唤醒锁保证定时器可正常执行不会被休眠 */
	private PowerManager.WakeLock   sWakeLock;
	/** Heartbeat operation. 心跳启动的定时任务的延期锚定*/
	private PendingIntent           m_heartBeatOperation;	

    /** Definition for Mqtt action. */
    public static final String ACTION_FPS_RECONNECT = "action.fps.reconnect";
    public static final String ACTION_HEARBEAT="action.freepp.heartbeat";

	/**保存FPS IP、端口及clientId配置信息的KEY常量*/
	private static final String KEY_FPS_IP    = "key.fps.ip";
	private static final String KEY_FPS_PORT  = "key.fps.port";
	private static final String KEY_FREEPP_ID = "key.freepp.id";
    
	private PushService() {
		//Heartbeat wake lock.
		PowerManager powerManager = (PowerManager) FreePPSDKContext.getContext().getSystemService(
				Context.POWER_SERVICE);
		// Keeps the CPU running while a handler message is processed; wake locks are
		// reference-counted by default, so each acquire needs a matching release.
		sWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		//Heartbeat operation.
		Intent intent = new Intent(ACTION_HEARBEAT);
		intent.setPackage(FreePPSDKContext.getContext().getPackageName());
        m_heartBeatOperation = PendingIntent.getBroadcast(FreePPSDKContext.getContext(), 0,
        		intent, 0);
	}
	
	/**
	 * 注册FPS消息接收的监听器
	 * @param listener
	 */
	public void registerFpsMessageListener(FpsMessageReceivedListener listener){
		// Duplicates are ignored, and the copy-on-write list lets onReceivedMessage iterate while
		// other threads add or remove listeners.
		if(!m_listeners.contains(listener)){
			m_listeners.add(listener);
		}
	}
	
	/**
	 * 取消注册FPS消息接收的监听器
	 * @param listener
	 */
	public void unRegisterFpsMessageListener(FpsMessageReceivedListener listener){
		m_listeners.remove(listener);
	}
	
	/**
	 * 检查接入客户端的Profile,距离上次检查6小时以上才进行检查
	 */
	private void checkProfile() {
	    // The current time is stored before checkMyProfile is called, so a check that fails is not
	    // retried for six hours. A stored value that is not a number makes parseLong throw.
	    String oldCheckTimeStr = DBHelpUtil.getProfileValue("last_check_my_profile");
	    if (TextUtils.isEmpty(oldCheckTimeStr)) {
	        DBHelpUtil.insertOrUpdateProfile("last_check_my_profile",
	        		String.valueOf(System.currentTimeMillis()));
	        FreeppStreamSDKImpl.getInstanceInternalUse().checkMyProfile();
	        
	    } else {
	        long oldTime = Long.parseLong(oldCheckTimeStr);
	        // 21600000 ms is 6 × 60 × 60 × 1000; a last check at t is skipped at t + 5 h and
	        // repeated at t + 6 h, which also replaces the timestamp.
	        if ((System.currentTimeMillis() - oldTime) >= 21600000L) {
	            DBHelpUtil.insertOrUpdateProfile("last_check_my_profile",
	            		String.valueOf(System.currentTimeMillis()));
	            FreeppStreamSDKImpl.getInstanceInternalUse().checkMyProfile();
	        }
	    }
	}
	
	/**
	 * 当连接FPS的信息与之前的不一致时，需要断开原来的连接，重新连接新的FPS和接受新的topic的消息
	 * @param ip
	 * @param port
	 * @param freeppId
	 */
	public  synchronized void connectInfroChange(String ip, String port, String freeppId){
		//连接的FPS地址不同，则创建新的连接
		if(this.isConnected){
			// The handler runs these two messages in order, so the connect that follows sees the
			// new host and id. Before connect has run this does nothing, because the handler
			// thread does not exist yet.
			Message msg = Message.obtain();
	        msg.what = MSG_RECEIVER_FPS_INFOR_CHANGE_ACTION;
	        Bundle bundle = new Bundle();
	        bundle.putString(KEY_FPS_IP, ip);
	        bundle.putString(KEY_FPS_PORT, port);
	        bundle.putString(KEY_FREEPP_ID, freeppId);
	        msg.setData(bundle);
	        m_fpsHandler.sendMessage(msg);
	        m_fpsHandler.sendEmptyMessage(MSG_RECEIVER_FPS_CONNECT_ACTION);
		}
	}
	
	/**
	 * A second call while started is handled as a possible change of server or id, not as a
	 * restart.
	 */
	public synchronized void connect(String ip, String port, String freeppId) {
		if(this.isConnected){
			this.connectInfroChange(ip, port, freeppId);
		}else{
			/*
			 * 1, 启动线程
			 */
			this.isConnected = true;
			// Each start creates a new thread; disconnect quits its looper.
			HandlerThread thread = new HandlerThread("mqtt_handlerThread");
			thread.start();
			m_looper = thread.getLooper();		
			m_fpsHandler = new FpsHandler(m_looper);
	        
			/*
			 * 2, 初始化mqtt连接操作
			 */
			m_fpsClient = new FpsClient(FreePPSDKContext.getContext());
			m_fpsClient.setMessageReciverListener(this);
			m_fpsClient.initData(ip, port, freeppId);	
			
			/*
			 * 3, 建立mqtt连接，并订阅服务消息
			 */
			m_fpsHandler.sendEmptyMessage(MSG_RECEIVER_FPS_CONNECT_ACTION);
			
			/*
			 * 4, 注册系统广播消息
			 */
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ACTION_FPS_RECONNECT);
			intentFilter.addAction(ACTION_HEARBEAT);
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			// Registered on the application context, the same one disconnect unregisters from.
			FreePPSDKContext.getContext().registerReceiver(reciver, intentFilter);
			
			/*
			 * 5, 启动心跳
			 */
			this.startHeartbeat();
		}
	}
		
	public static PushService getInstance() {
		return service;
	}
	
	/**
	 * 取消MQTT连接,并释放相应的资源.<br/>
	 */
	public  synchronized void disconnect() {	
		// Steps run in this order: alarm, receiver, thread, then MQTT. Quitting the looper
		// discards queued messages such as a pending reconnect, and the MQTT disconnect runs on
		// the caller's thread.
		if(this.isConnected){
			this.isConnected= false;
			
			/**停止心跳*/
			this.stopHeartbeat();
			
			/**取消广播*/
			FreePPSDKContext.getContext().unregisterReceiver(reciver);
			
			/**关闭线程*/
			if(null != m_looper){
				m_looper.quit();
			}
			
			/**断开FPS mqtt*/
			if(null != m_fpsClient){
				m_fpsClient.disconnect();
			}
		}
	}
	
	/**
     * Retrieve message.
     * 
     * @param msg Raw data string.
     */
    private void retrieveMessage(String msg) {

    	// Sends the fixed string "NMN" to the listeners as a non-retained message after a
    	// successful connect or reconnect.
    	this.onReceivedMessage(msg, false);
    }
    
	/** Start keep alive timer. */
    private void startHeartbeat() {
        // An inexact repeating wakeup alarm, first firing 300 000 ms from now; the system may
        // batch it, so the intervals are approximate.
        AlarmManager alarmMgr = (AlarmManager) FreePPSDKContext.getContext().getSystemService(
                Context.ALARM_SERVICE);
        /**5分钟发一次心跳*/
        long firstTime = SystemClock.elapsedRealtime() + INTERVAL;

        alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
        		firstTime, INTERVAL, m_heartBeatOperation);
    }
    
    private void stopHeartbeat() {
        AlarmManager alarmMgr = (AlarmManager) FreePPSDKContext.getContext().getSystemService(
                Context.ALARM_SERVICE);

        // Matches the PendingIntent built in the constructor, so this cancels the alarm
        // startHeartbeat set.
        alarmMgr.cancel(m_heartBeatOperation);
    }
    
    /**保持线程，防止其被休眠*/
    private void wakeUpAcquire() {
        // Uses the same monitor as the synchronized connect and disconnect, so a handler message
        // waits here while either of them runs.
        synchronized (this) {
            if (null != sWakeLock) {
                sWakeLock.acquire();
            }
        }
    }

    /**释放线程，防止其被休眠*/
    private void wakeUpRelease(boolean isForce) {
        synchronized (this) {
            if (null != sWakeLock) {
                if (sWakeLock.isHeld()) {
                    sWakeLock.release();
                }
                // A forced release drops the lock object, after which acquire and release do
                // nothing.
                if (isForce) {
                    sWakeLock = null;
                }
            }
        }
    }

	/**
	 * Handler message codes; the heartbeat code also serves connectivity changes.
	 */
	private static final int MSG_RECEIVER_FPS_CONNECT_ACTION 			= 8001;
	private static final int MSG_RECEIVER_FPS_HEART_BEAT_TIME_OUT 		= 8002;
	private static final int MSG_RECEIVER_FPS_RECONNECT_ACTION			= 8003;
	private static final int MSG_RECEIVER_FPS_INFOR_CHANGE_ACTION		= 8005;
	/**用于发送FPS MQTT消息的client对象*/
	private FpsClient           m_fpsClient;
    /** MQTT broadcast receiver.*/
    private BroadcastReceiver reciver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            Print.i(TAG, "action = " + action);
            
            // Broadcasts arrive on the main thread, and each action, connectivity changes
            // included, is handed to the handler thread so the MQTT calls it causes do not run
            // there.
            if (ACTION_FPS_RECONNECT.equals(action)) {

            	m_fpsHandler.sendEmptyMessage(MSG_RECEIVER_FPS_RECONNECT_ACTION);

            } else if (ACTION_HEARBEAT.equals(action)) {
            	
            	m_fpsHandler.sendEmptyMessage(MSG_RECEIVER_FPS_HEART_BEAT_TIME_OUT);
            	
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                
                /**主动检测网络连接是否OK*/
            	m_fpsHandler.sendEmptyMessage(MSG_RECEIVER_FPS_HEART_BEAT_TIME_OUT);
            }
        }
    };	
    
    private class FpsHandler extends Handler{

        FpsHandler(Looper looper){
            super(looper);
        }
        
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Taken for every message and released in finally, so a case that throws does not
			// leave the device awake.
			PushService.this.wakeUpAcquire();
			
			try{
				switch (msg.what) {	
					// If already connected it only pings; otherwise connect builds a fresh client,
					// and only on success are listeners notified.
					case MSG_RECEIVER_FPS_CONNECT_ACTION:{
			            if(m_fpsClient != null){
	
			                /**已经连接成功，无需再次连接*/
			                if (m_fpsClient.isConnect()) {
			                	Print.i(TAG,"Reciver fps connect but fps is connected , " +
			                			"so just do one ping.");
			                	m_fpsClient.ping();
			                    break;
			                }
	            	
			                if(m_fpsClient.connect()){
			                	//连接成功，则获取消息
			                	PushService.this.retrieveMessage("NMN");
			                }
			            }
					}
	
					break;
					case MSG_RECEIVER_FPS_HEART_BEAT_TIME_OUT:{
				    	/* 
				    	 * 心跳成功则检查profile信息
				    	 */
	
				    	if(m_fpsClient != null){
	
			                // Heartbeat alarms and connectivity changes both end here. The profile
			                // check runs only when ping returns true; a disconnected client
			                // triggers a reconnect inside ping instead.
			                boolean pingResult = m_fpsClient.ping();
			                
			                if(pingResult){
			                	//保持心跳，并检查profile信息
			                	PushService.this.checkProfile();
			                }
			            }
					}
					break;
					case MSG_RECEIVER_FPS_RECONNECT_ACTION:{
			            if(m_fpsClient != null){
	
			                /**已经连接成功，无需再次连接*/
			                if (m_fpsClient.isConnect()) {
			                	Print.i(TAG,"Reciver fps reconnect ,but fps isconnected " +
			                			"so just ping once.");
			                	m_fpsClient.ping();
			                    break;
			                }
	            	
			                // reconnect reuses the current client and counts retries; listeners
			                // are notified only on success.
			                if(m_fpsClient.reconnect()){
			                	//重连成功，则获取消息
			                	PushService.this.retrieveMessage("NMN");
			                }
			            }
					}
					break;
				
		            //发现原来的服务器地址，端口及clientId，与新的地址不一致时，需要断开原来的连接，
		            //再重新进行连接
		            case MSG_RECEIVER_FPS_INFOR_CHANGE_ACTION:              
		                String fpsIp = msg.getData().getString(KEY_FPS_IP);
		                String fpsPort = msg.getData().getString(KEY_FPS_PORT);
		                String clientId = msg.getData().getString(KEY_FREEPP_ID);
		                // Only disconnects and stores the new target here; the connect message
		                // queued right after this one builds the new client. If the target is
		                // unchanged, that connect message just pings the existing link.
		                if(m_fpsClient.isConnectInfroChanged(fpsIp, fpsPort, clientId)){
			                m_fpsClient.disconnect();
			                m_fpsClient.initData(fpsIp, fpsPort, clientId);
		                }else{
		                	Print.i(TAG,"Reciver fps connect action, but connect infor is not " +
		                			"changed, so do nothing.");
		                }	
		            break;
		        }
			}finally{
				PushService.this.wakeUpRelease(false);		
			}

		}
    }
    
	/**
	 * FpsClient calls this from messageArrived, and retrieveMessage calls it from the handler
	 * thread; each registered listener gets every message, in registration order.
	 */
	@Override
	public void onReceivedMessage(String msg, boolean isRetain) {
		
        for (FpsMessageReceivedListener fpsMessageReceivedListener : m_listeners) {
        	fpsMessageReceivedListener.onReceivedMessage(msg, isRetain);
		}
	}
}
