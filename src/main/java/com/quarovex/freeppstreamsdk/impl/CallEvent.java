/*
 * Carries one call-related event through the call logic as a type code plus whichever fields that
 * type uses. Each static factory fixes the type and fills only its own fields. Other fields keep
 * Java defaults, except the reject reason, which starts as NORMAL. The create method turns pushed
 * NCL, RCL and RCK messages into push events, and the other factories build events from the IAX
 * layer, the UI and HTTP results. Getters read the fields back, and a few setters can change the
 * hangup reason, via, caller number and caller name afterwards.
 */
package com.quarovex.freeppstreamsdk.impl;

import com.quarovex.freeppstreamsdk.message.BaseCallMessage;
import com.quarovex.freeppstreamsdk.message.NCLMessage;
import com.quarovex.freeppstreamsdk.message.RCKMessage;
import com.quarovex.freeppstreamsdk.message.RCLMessage;

public class CallEvent { 
	public static final String TAG = CallEvent.class.getSimpleName();
	/**
	 * Type codes are grouped by source: 11-19 IAX, 21-23 push and timeout, 27-38 UI, 52-56 HTTP,
	 * conference and ring back. createIaxVideoControl and createCallEvent store whatever int they
	 * are given.
	 */
	public static final int TYPE_IAX_REG = 11;
	public static final int TYPE_IAX_ANSWER = 12;
	/**
	 * 来电
	 */
	public static final int TYPE_IAX_INCOMING = 13;
	/**
	 * 挂断来电或者拨出电话
	 */
	public static final int TYPE_IAX_HANGUP = 14;
	public static final int TYPE_IAX_HOLD = 15;
	public static final int TYPE_IAX_VIDEO_INIT = 16;
	public static final int TYPE_IAX_REMOTE_VIDEO_START = 17;
	public static final int TYPE_IAX_REMOTE_VIDEO_STOP = 18; 
	public static final int TYPE_IAX_REMOTE_VIDEO_NODEC = 19; 
	
	/**
	 * 来电,设置呼叫类型
	 */
	public static final int TYPE_PUSH_INCOMING = 21;
	/**
	 * 挂断来电,设置挂断原因
	 */
	public static final int TYPE_PUSH_HANGUP = 22;
	public static final int TYPE_TIMEOUT_HANGUP = 23;
	
	/**
	 * 退出订阅者会议
	 */
	public static final int TYPE_UI_SUBSCRIBER= 27;
	public static final int TYPE_UI_CONFERENCE_VIDEO = 28;
	public static final int TYPE_UI_SUBCONFERENCE = 29;
	public static final int TYPE_UI_DIAL = 30;
	public static final int TYPE_UI_ANSWER=31;
    /**
     * 通用的挂断电话界面事件,服务器会议和发布中会议也是此
     */
	public static final int TYPE_UI_HANGUP = 32;
	public static final int TYPE_UI_HOLD = 33;
	public static final int TYPE_UI_MUTE = 34;
	public static final int TYPE_UI_SPEARKER = 35;
	public static final int TYPE_UI_SWITCH_CAMERA = 36;
	public static final int TYPE_UI_ENABLE_PREVIEW = 37;
	//点击拨打引起的事件，发送到服务器，服务器判断呼叫类型再设置过来
	public static final int TYPE_UI_OUTBOUND = 38;
	/**
	 * 通过http 发起拨出电话
	 */
	public static final int TYPE_HTTP_DIAL = 52;
	/**
	 * 通过http 返回对方的被叫接口
	 */
	public static final int TYPE_HTTP_QUERY_CALLEE_RING = 53;
	/**
	 * 通过http 返回对方的rs 
	 */
	public static final int TYPE_HTTP_FINDING_CALLING = 54;
	/**
	 * QCS 登录成功事件
	 */
	public static final int TYPE_CONFERENCE_QCS = 55;
	/**
	 * 主播给订阅者发送回铃声
	 */
	public static final int TYPE_RING_BACK = 56;
	
	
	/**
	 * Zero matches none of the type codes, so an event whose type was never set reads as unknown.
	 */
	private int m_type = 0; 
	private int m_registerId;
	/**
	 * Only the RCK branch of create and the three HTTP factories replace this default.
	 */
	private RejectReason m_rejectReason = RejectReason.NORMAL; 
	private String m_callId;
	/**
	 * 对于被叫iax 来说，此字段是type
	 */
	private int m_callType;
	/**
	 * Set only by the IAX register result and the HTTP dial and finding-call factories; false for
	 * every other event.
	 */
	private boolean isSucess;
	private String m_ownAppAccount;
	private String m_ownFreeppId;
	private int m_hangupReason;
	//QCS 需要使用
	private String m_rsServer;
	private int m_callfrom;
	private int m_callto;
	private long m_qcsTime;
	private int m_videoConferenceMode;
	private String m_callName;
	private String m_rsPort;
	/**
	 * IAX call number, filled by the IAX factories and createRingBack; zero when not set.
	 */
	private int m_callNo;
	private int m_mute;
	/**
	 * Int hold value from the UI hold event, separate from the boolean isHold below, which only
	 * createIaxHold fills.
	 */
	private int m_hold;
	private int m_camera;
	private String m_pubid;
	private String m_callFreeppId;
	private String m_callServer;
	private boolean isPreview;
	private boolean isSpeakerOn;
	private boolean isHold;
	private String m_via;//所属运营商
	private String m_callerNumber;
	private String m_callerName;
	/**
	 * No call id is set here; the event carries only the callee id, call type, caller number and
	 * both own identities.
	 */
	public static CallEvent createDialEvent(String freepId,
			int callType, String ownFreeppId,String ownAppAccount,String callerNumber) {
		CallEvent event = new CallEvent();
		event.m_type = TYPE_UI_DIAL;
		event.m_callFreeppId = freepId;
		event.m_callType = callType;
		event.m_ownFreeppId = ownFreeppId;
		event.m_ownAppAccount = ownAppAccount;
        event.m_callerNumber = callerNumber;
		return event;
	}
	/**
	 * Unlike createDialEvent, this also records the via value and the caller name.
	 */
	public static CallEvent createOutBountDialEvent(String via,String feeppid,int type,String ownfreepid,String ownaccount,String phone,String callername){
		CallEvent event = new CallEvent();
		event.m_type = TYPE_UI_OUTBOUND;
		event.m_via = via;
		event.m_callFreeppId = feeppid;
		event.m_callType = type;
		event.m_ownFreeppId = ownfreepid;
		event.m_ownAppAccount = ownaccount;
		event.m_callerNumber = phone;
		event.m_callerName = callername;
	    return event;
	}
	public static CallEvent createIaxHangup (int callno) {
		CallEvent event = new CallEvent();
		event.m_type = TYPE_IAX_HANGUP;
		event.m_callNo = callno;
		return event;
	}
	public static CallEvent createIaxNewCall (String callId,int callno) {
		CallEvent event = new CallEvent();
		event.m_type = TYPE_IAX_INCOMING;
		event.m_callNo = callno;
		event.m_callId = callId;
		return event;
	}
	public static CallEvent createRingBack(String uuid,int callno){
		CallEvent event = new CallEvent();
		event.m_type = TYPE_RING_BACK;
		event.m_callNo = callno;
		event.m_callId = uuid;
		return event;
	}
	/**
	 * The type is stored unchecked, so nothing limits it to the video codes 16-19.
	 */
	public static CallEvent createIaxVideoControl (int type, int callno) {
		CallEvent event = new CallEvent();
		event.m_type = type;
		event.m_callNo = callno;
		return event;
	}
	public static CallEvent createIaxHold(boolean hold,int callno) {		
		CallEvent event = new CallEvent();
		event.m_type = TYPE_IAX_HOLD;
		event.m_callNo = callno;
		event.isHold = hold;
		return event;
	}
	public static CallEvent createIaxAnswer(int callno) {		
		CallEvent event = new CallEvent();
		event.m_type = TYPE_IAX_ANSWER;
		event.m_callNo = callno;
		return event;
	}
	public static CallEvent createIAXRegisterResult(int regID, boolean sucess) {
		CallEvent event = new CallEvent();
		event.m_type = TYPE_IAX_REG;
		event.m_registerId = regID;
		event.isSucess = sucess;
		return event;
	}
	/**
	 * Maps a pushed message by its type string. NCL becomes TYPE_PUSH_INCOMING with caller id, rs,
	 * call id, name and call type. RCL and RCK both become TYPE_PUSH_HANGUP. For any other type
	 * string, m_type stays 0, but the event still returns carrying the own ids. A null message or
	 * a null type throws NullPointerException.
	 */
	public static CallEvent create(BaseCallMessage message,String freepid,String acaccount) {
		CallEvent event = new CallEvent();
		event.m_ownFreeppId = freepid;
		event.m_ownAppAccount = acaccount;
		String type = message.getType();
		if (type.equals("NCL")) {
			NCLMessage nclMsg = (NCLMessage)message;
			event.m_type = TYPE_PUSH_INCOMING;
			event.m_callFreeppId = nclMsg.getSrc();
			event.m_callServer = nclMsg.getRs();
			event.m_callId = nclMsg.getCallId();
			event.m_callName = nclMsg.getCallName();
			event.m_callType = nclMsg.getCallType();
		} else if (type.equals("RCL")) {
			RCLMessage rclMsg = (RCLMessage)message;
			event.m_type = TYPE_PUSH_HANGUP;
			event.m_callId = rclMsg.getCallId();
			event.m_callType = rclMsg.getCallType();
			// An RCL message carries the sender's app account in srcm, which is stored here as the
			// call name.
			event.m_callName = rclMsg.getSrcm();
			event.m_callFreeppId = rclMsg.getSrc();
		} else if (type.equals("RCK")) {
			RCKMessage rckMsg = (RCKMessage)message;
			event.m_type = TYPE_PUSH_HANGUP;
			event.m_callId = rckMsg.getCallId();
			event.m_callType = rckMsg.getCallType();
			// A cause of 2 maps to IN_FREEPP_CALL. Any other cause, for example 1 or 3, maps to
			// REJECT.
			if (2 == rckMsg.getCause()) {
				event.m_rejectReason = RejectReason.IN_FREEPP_CALL;
			} else {
				event.m_rejectReason = RejectReason.REJECT;
			}
		}
		
		return event;
	}
	public static CallEvent createUiHangup(String callId, int hangupReason) {
		CallEvent event = new CallEvent();
		event.m_type = TYPE_UI_HANGUP;
		event.m_callId = callId;
		event.m_hangupReason = hangupReason;
		return event;
	}
	public static CallEvent createUiMute(String callId, int mute) {
		CallEvent event = new CallEvent();
		event.m_type = TYPE_UI_MUTE;
		event.m_callId = callId;
		event.m_mute = mute;
		return event;
	}
	
	public static CallEvent createUiSwitchCamera(int camera) {
		CallEvent event = new CallEvent();
		event.m_type = TYPE_UI_SWITCH_CAMERA;
		event.m_camera = camera;
		return event;
	}
	
	public static CallEvent createUiSubscriber(int callfrom,int callto) {
		CallEvent event = new CallEvent();
		event.m_type = TYPE_UI_SUBSCRIBER;
		event.m_callfrom = callfrom;
		event.m_callto = callto;
		return event;
	}
	
	public static CallEvent createUiSubConference(String pubid,int videoMode) {
		CallEvent event = new CallEvent();
		event.m_type = TYPE_UI_SUBCONFERENCE;
		event.m_pubid = pubid;
		event.m_videoConferenceMode = videoMode;
		return event;
	}
	
	public static CallEvent createUiConferenceVideo() {
		CallEvent event = new CallEvent();
		event.m_type = TYPE_UI_CONFERENCE_VIDEO;
		return event;
	}
	
	public static CallEvent createUiEnablePreview(boolean preview) {
		CallEvent event = new CallEvent();
		event.m_type = TYPE_UI_ENABLE_PREVIEW;
		event.isPreview = preview;
		return event;
	}
	
	/**
	 * The rid value reuses m_registerId, so getRegisterId returns it for QCS events.
	 */
	public static CallEvent createQCSEvent(long time,int rid) {
		CallEvent event = new CallEvent();
		event.m_type = TYPE_CONFERENCE_QCS;
		event.m_qcsTime = time;
		event.m_registerId = rid;
		return event;
	}
	
	public static CallEvent createUiHold(String callId, int hold) {
		CallEvent event = new CallEvent();
		event.m_type = TYPE_UI_HOLD;
		event.m_callId = callId;
		event.m_hold = hold;
		return event;
	}
	public static CallEvent createUiAnswer(String callId) {
		CallEvent event = new CallEvent();
		event.m_type = TYPE_UI_ANSWER;
		event.m_callId = callId;
		return event;
	}
	public static CallEvent createHttpDialEvent(boolean isSucess,RejectReason reason) {
		CallEvent event = new CallEvent();
		event.m_type = TYPE_HTTP_DIAL;
		event.m_rejectReason = reason;
		event.isSucess = isSucess;
		return event;
	}
	public static CallEvent createFindingCallEvent(boolean isSucess,RejectReason reason,String  rs,String port) {
		CallEvent event = new CallEvent();
		event.m_type = TYPE_HTTP_FINDING_CALLING;
		event.m_rejectReason = reason;
		event.isSucess = isSucess;
		event.m_rsServer = rs;
		event.m_rsPort = port;
		return event;
	}
	/**
	 * Only the type is set, so every other field keeps its default.
	 */
	public static CallEvent createCallEvent(int type) {
		CallEvent event = new CallEvent();
		event.m_type = type;
		return event;
	}
	
	public static CallEvent creatQueryCalleeRingEvent(RejectReason reason) {
		CallEvent event = new CallEvent();
		event.m_type = TYPE_HTTP_QUERY_CALLEE_RING;
		event.m_rejectReason = reason;
		return event;
	}
	
	public static CallEvent createSpeakerOnEvent(boolean isOn) {
		CallEvent event = new CallEvent();
		event.m_type = TYPE_UI_SPEARKER;
		event.isSpeakerOn = isOn;
		return event;
	}
	public int getType() {
		return m_type;
	} 
	/**
	 * Filled only from an NCL push message; null for every other event.
	 */
	public String getCallerRs() {
		return m_callServer;
	} 
	public String getCallId() {
		return m_callId;
	}
	public RejectReason getRejectReason() {
		return m_rejectReason;
	}
	public String getCallFreeppId() {
		return m_callFreeppId;
	}
	public int getCallType() {
		return m_callType;
	}
	/**
	 * Meaningful only for register, HTTP dial and finding-call events.
	 */
	public boolean isSucess() {
		return isSucess;
	}
	public String getCallName() {
		return m_callName;
	}
	public int getCallNo() {
		return m_callNo;
	}
	public int getMute() {
		return m_mute;
	}
	public int getHold(){
		return m_hold;
	}
	/**
	 * Boolean hold state from the IAX hold event, distinct from getHold, which returns the UI int
	 * value.
	 */
	public boolean isHold(){
		return isHold;
	}
	public boolean isSpeakerOn(){
		return isSpeakerOn;
	}
	public int getRegisterId() {
		return m_registerId;
	}
	public int getCamera () {
		return m_camera;
	}
	public String getPubID() {
		return m_pubid;
	}
	public boolean getPreview() {
		return isPreview;
	}
	public String getOwnAppAccount() {
		return m_ownAppAccount;
	}
	public String getOwnFreeppId() {
		return m_ownFreeppId;
	}
	public int getHangupReason() {
		return m_hangupReason;
	}
	/**
	 * The hangup reason can be changed after creation, so a consumer can override the value a
	 * factory set.
	 */
	public void setHangupReason(int reason) {
		m_hangupReason = reason;
	}
	public String getRsServer() {
		return m_rsServer;
	}
	public long getQCSTime() {
		return m_qcsTime;
	}
	public String getRsPort() {
		return m_rsPort;
	}
	public int getCallfrom() {
		return m_callfrom;
	}
	public int getCallto () {
		return m_callto;
	}
	public int getVideoConferenceMode() {
		return m_videoConferenceMode;
	}
	public String getVia() {
		return m_via;
	}
	public void setVia( String via) {
		this.m_via = via;
	}
	public String getCallerNumber() {
		return m_callerNumber;
	}
	public void setCallerNumber(final String number) {
		m_callerNumber = number;
	}
	public String getCallerName() {
		return m_callerName;
	}
	public void setCallerName(final String param) {
		m_callerName = param;
	}	
}
