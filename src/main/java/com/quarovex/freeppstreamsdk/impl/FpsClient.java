package com.quarovex.freeppstreamsdk.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.quarovex.freeppsdk.util.Print;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * MQTT连接包装类
 *
 */
class FpsClient implements MqttCallback {
	public static final String TAG = "FpsClient";
	/**
	 * 订阅topic使用的qos
	 */
	private final static int FPS_QOS = 2;        
	
    /**
     * Limits how many alarm-scheduled retries follow a failed reconnect: with 2, at most two more
     * attempts are scheduled, then the counter resets to 0 and no alarm is set.
     */
    private final static int MAX_RETRY_TIMES = 2;
	
    /**
     * Appended to the client id to form the subscribed topic, so client id abc subscribes to
     * abc/ipphone.
     */
    private final static String TOPIC_SUFFIX = "/ipphone";

    /** 连接超时时间(秒) */
    private static final int CONN_TIMEOUT = 15;
    /** 心跳间隔(秒) */
    private static final int KEEP_ALIVE = 1200;

	/** 实际与MQTT服务器建立连接的实例对象. */
	private MqttClient m_mqttClient = null;
    /**
     * The single receiver of decoded payloads; while it is null, retained messages are still
     * cleared, but nothing is passed on.
     */
    private FpsMessageReceivedListener m_listener;
    /**
     * Options shared by every connect and reconnect: a 1200-second keep-alive, a 15-second connect
     * timeout and a clean session, so the broker keeps no subscription between connections.
     */
    private MqttConnectOptions m_connOpts = null;

    /**连接需要的连接地址*/
    private String m_host = null;
    /**连接需要的连接id*/
    private String m_clientId = null;
    /**接收广播的topic*/
    private String m_topic = null;
    /**
     * Counts consecutive failed reconnect attempts; it is reset to 0 on success or once the limit
     * is reached.
     */
    private  int m_retryCount = 0;

	/**
	 * Sets up the connection options and a broadcast PendingIntent for ACTION_FPS_RECONNECT,
	 * limited to this app's package, which the reconnect alarm fires; FreePPSDKContext must
	 * already hold a context because the package name is read from it.
	 */
	public FpsClient(Context context) {
		m_connOpts = new MqttConnectOptions();
		m_connOpts.setKeepAliveInterval(KEEP_ALIVE);
		m_connOpts.setConnectionTimeout(CONN_TIMEOUT);
        m_connOpts.setCleanSession(true);
        m_alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        
        Intent intent = new Intent(PushService.ACTION_FPS_RECONNECT);
        intent.setPackage(FreePPSDKContext.getContext().getPackageName());
        m_reconnectPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
	}
    
    public void initData(String ip, String port, String clientId){
		this.m_clientId = clientId;
		
		StringBuffer buf = new StringBuffer();
        buf.append("tcp://").append(ip).append(":").append(port);
        m_host = buf.toString();
		m_topic = m_clientId + TOPIC_SUFFIX;
		Print.i(TAG, ip+":"+port+"----"+clientId);
    }
    
	/**
	 * 
	 * @param listener 客户端消息监听
	 */
	public void setMessageReciverListener(FpsMessageReceivedListener listener) {
		this.m_listener = listener;
	}
	
	/**
	 * 对比现在的连接信息与新传过来的连接信息是否一致
	 * @param ip
	 * @param port
	 * @param clientId
	 * @return 一致返回false，不一致返回true
	 */
	public boolean isConnectInfroChanged(String ip, String port, String clientId){
		StringBuffer buf = new StringBuffer();
        buf.append("tcp://").append(ip).append(":").append(port);
        
        if(buf.toString().equals(m_host) && clientId.equals(m_clientId)){
        	return false;
        }else{
        	return true;
        }
	}
	
	/**
	 *connect
	 */
	public boolean connect() {
	    Print.i(TAG, "host = " + this.m_host + ", mTopic = " + this.m_topic);
	    Print.i(TAG, "connect");

		try {
			if (m_mqttClient != null) {
				try {
					if (m_mqttClient.isConnected()) m_mqttClient.disconnect(1000L);
					m_mqttClient.close();
				} catch (MqttException closeEx) {
					Print.i(TAG, "close previous client failed", closeEx);
				}
			}
			m_mqttClient =  new MqttClient(this.m_host, this.m_clientId,null);
			// Registers this object so connectionLost and messageArrived are called for the new
			// client.
			m_mqttClient.setCallback(this);
			
			if (FreePPSDKContext.isNetworkAvaliable()) {
                Print.i(TAG, "start connect 1"); 
                m_mqttClient.connect(this.m_connOpts);
                Print.i(TAG, "start subscibe 2"); 
                // The subscription has to be repeated after every connect, because the clean
                // session drops it on the broker.
                m_mqttClient.subscribe(this.m_topic,FPS_QOS);
                Print.i(TAG, "connect success ！！");
                return true;
            } else {
                pendingReconnect();
                Print.i(TAG, "NetWork is unavailable,so connect do nothing just pendingReconnect.");
            }
			
		} catch (MqttException ex) {
			Print.w(TAG, "Connect failed", ex);
			
			if(ex != null && ex.getCause() != null){
				Print.i(TAG, "connect failed, mqtt exception" + ex.getCause().toString());
			}else{
				Print.i(TAG, "connect failed, mqtt exception");
			}
			this.disconnect();	
			Print.i(TAG, "connect failed, pendingReconnect.");
			this.pendingReconnect();
		}
		
		return false;
	}

	/**
	 *reconnect
	 */
	public boolean reconnect() {
        Print.i(TAG, "reconnect");
        Print.i(TAG, "host = " + this.m_host + ", mTopic = " + this.m_topic);
		boolean bReconnect = false;
		try {
            //检测网路是否可用
            if (FreePPSDKContext.isNetworkAvaliable()) {
                Print.i(TAG, "----1. reconnect, connect"); 
                 m_mqttClient.connect(this.m_connOpts);
                 Print.i(TAG, "----2. reconnect, subscribe"); 
                 m_mqttClient.subscribe(this.m_topic,FPS_QOS);
                 Print.i(TAG, "----3. reconnect, success");
                 bReconnect = true;
                 m_retryCount = 0;
                 
            } else {
                Print.i(TAG, "NetWork is unavailable,so reconnect do nothing just pendingReconnect.");
                if (m_retryCount < MAX_RETRY_TIMES) {
                    m_retryCount++;
                    Print.i(TAG, "reconnect failed,try reconnect count = " + m_retryCount); 
                    pendingReconnect();
                }else{
                    Print.i(TAG, "reconnect failed,not try reconnect because trycount = " + m_retryCount); 
                    m_retryCount = 0;                   
                }
            }
		} catch (MqttException ex) {
			Print.w(TAG,"Reconnect failed", ex);
			
			if(ex != null && ex.getCause() != null){
				Print.i(TAG, "reconnect failed, mqtt exception " + ex.getCause().toString());
			}else{
				Print.i(TAG, "reconnect failed, mqtt exception");
			}
			// disconnect cancels the alarm, so the retry branch below is the only thing that can
			// re-arm it.
			this.disconnect();
            if (m_retryCount < MAX_RETRY_TIMES) {
                m_retryCount++;
                Print.i(TAG, "reconnect failed,try reconnect count = " + m_retryCount); 
                pendingReconnect();
            }else{
                Print.i(TAG, "reconnect failed,not try reconnect because trycount = " + m_retryCount); 
                m_retryCount = 0;                   
            }
		}
		
		return bReconnect;
	}
	
	/**
	 * 判断当前mqtt是否连接,每次连接之前需要调用此方法来判断是否已经连接
	 * @return
	 */
	public boolean isConnect(){
		if(m_mqttClient != null){
			return m_mqttClient.isConnected();
		}else{
			return false;
		}
	}
	
	private PendingIntent m_reconnectPendingIntent;
	/**
	 * The delay, 10 000 ms, between a failure and the scheduled reconnect broadcast.
	 */
	private static final long  RECONNECT_TIME =  10 * 1000;
	/**
     * ReConnect alarm manager. 定时器管理
     */
    private AlarmManager 					m_alarmManager;
	/**
	 * A one-shot wakeup alarm on the elapsed-realtime clock; called at uptime 50 000 ms, it fires
	 * at 60 000 ms.
	 */
	private void startHeartbeat(){
		Print.i(TAG, "Start reconnect alarm, timeout = " + RECONNECT_TIME);
		long triggerAtTime = SystemClock.elapsedRealtime() + RECONNECT_TIME;		
		m_alarmManager.set( AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime,
				m_reconnectPendingIntent);
	}
	private void stopHeartbeat(){
		m_alarmManager.cancel(m_reconnectPendingIntent);
	}
	
	/**
	 * Cancels before setting, so at most one reconnect alarm is pending, and each call moves it to
	 * ten seconds after the latest call.
	 */
	public void pendingReconnect(){
		this.stopHeartbeat();
		this.startHeartbeat();
	}
	
	/**
	 * disconnect
	 */
	public void disconnect() {
        Print.i(TAG, "disconnect");
		if(this.isConnect()){
			try {
				m_mqttClient.disconnect(1000L);
			} catch (MqttException ex) {
				Print.i(TAG, "Disconnect failed", ex);
				Print.i(TAG, "disconnect failed, mqtt exception");
			}
		}
		this.stopHeartbeat();
	}

	/**
	 * Ping.
	 * @return true for succeed, false for failed.
	 */
	public boolean ping() {
	    Print.i(TAG, "ping");
	    boolean bPing = false;


		if (! FreePPSDKContext.isNetworkAvaliable()) {
		    Print.i(TAG, "NetWork is unavailable, so ping do nothing return.");
		    return  bPing;
		}

	    if (!this.isConnect()) {
	        Print.i(TAG, "ping failed, mqtt client was not connected, so reconnect.");
	        this.reconnect();
	        return bPing;
	    }

	    try {
			if (!m_mqttClient.isConnected()) throw new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED);
			Print.i(TAG,"ping success!!");
		    bPing = true;
		} catch (MqttException ex) {
		    Print.w(TAG,"Ping failed", ex);
		    if(ex != null && ex.getCause() != null){
		        Print.i(TAG, "ping failed, mqtt exception " + ex.getCause().toString());
		    }else{
		        Print.i(TAG, "ping failed, mqtt exception");
		    }
		    this.pendingReconnect();
		}
		return bPing;
	}
	
	@Override
	public void connectionLost(Throwable cause) {
		// Only arms the ten-second reconnect alarm; the reconnect itself happens when that
		// broadcast is handled.
		Print.i(TAG, "Connection lost:" + cause.getMessage());
		this.pendingReconnect();	
	}
	
	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}
	
	@Override
	public void messageArrived(String topic, MqttMessage message) throws Exception {
		// Publishing an empty retained message to the same topic clears the broker's stored copy,
		// so the message is not delivered again on the next subscribe.
		if (message.isRetained()) {
			MqttMessage emptyMsg = new MqttMessage(new byte[0]);
			emptyMsg.setQos(0);
			emptyMsg.setRetained(true);
			m_mqttClient.publish(topic, emptyMsg);
		}
		
	    Print.i(TAG, "message arrived.");
		if (null != m_listener) {
			// The retained flag is passed on with the decoded text so the listener can tell stored
			// messages from live ones.
			String msg = new String(message.getPayload(),"UTF-8"); 
            Print.i(TAG, "msg arrived " + msg + "--isRetained = " + message.isRetained()); 
			m_listener.onReceivedMessage(msg, message.isRetained());
		}
	}
	
}
