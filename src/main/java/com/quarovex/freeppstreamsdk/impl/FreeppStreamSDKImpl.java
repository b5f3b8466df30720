/*
 * Routes every call-related input to a per-call StateMachine. App API calls run on the caller's
 * thread. Media-engine events and push call notices are posted to one HandlerThread and handled
 * there in order. Machines sit in a copy-on-write list and are found by call id, by engine call
 * number or by callee freepp id. Local conferences (ConferenceLocal) register with the relay first
 * and then send their HTTP request, while server conferences go through ConferenceService.
 * Failures detected here store -11 as the last error code and return -11 or null.
 */
package com.quarovex.freeppstreamsdk.impl;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.View;

import com.quarovex.freeppmobile.call.CallHttpKit;
import com.quarovex.freeppmobile.device.adapter.AudioModeAdapterManager;
import com.quarovex.freeppmobile.jni.FreePPJNI;
import com.quarovex.freeppmobile.jni.ViERenderer;
import com.quarovex.freeppsdk.EventListener;
import com.quarovex.freeppsdk.db.DBHelpUtil;
import com.quarovex.freeppsdk.util.Print;
import com.quarovex.freeppstreamsdk.message.MLGMessage;
import com.quarovex.freeppstreamsdk.message.PushMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * The concrete SDK behind FreeppSDK.getInstance(): the IM half comes from FreeppSDKImpl, the call
 * half is here. It owns the media engine (FreePPJNI), one StateMachine per call, the conference
 * participants and states, and turns UI calls, push notices (NCL, RCL, RCK, MLG) and engine events
 * into CallEvents for the right machine. Push and engine input is handled on one SDK thread.
 *
 * Engine events: StatusListener.onEvent(type, info), type = the CallEvent type, info a JSON object
 * ("no" call number, "reg"/"ok" for 11, "cid" call id for 13 and 56, "hold" for 15, "ms"/"rid"
 * for 55). The call id goes to the engine as the 4th argument of dail.
 */
public class FreeppStreamSDKImpl extends FreeppSDKImpl {
	private static final String TAG = FreeppStreamSDKImpl.class.getSimpleName();
	private static FreeppStreamSDKImpl INSTANCE;

	private final FreePPJNI m_engine;
	/**
	 * Set only when the engine initializes. A failed engine init leaves it false, so the next
	 * initialize() tries again.
	 */
	private boolean m_engineReady = false;
	/**
	 * Handler on the FreePPSDK_Call thread. Posting engine events and push notices here keeps them
	 * from running at the same time as each other.
	 */
	private final Handler m_callHandler;
	/**
	 * Copy-on-write, so loops over the machines on the call thread don't throw while the API
	 * thread adds or removes one. Each loop sees a snapshot.
	 */
	private final List<StateMachine> m_stateMachines = new CopyOnWriteArrayList<StateMachine>();
	private final List<Participant> m_participants = new CopyOnWriteArrayList<Participant>();
	private final Map<String, Integer> m_freeppState = Collections.synchronizedMap(new HashMap<String, Integer>());
	/**
	 * Freepp id whose conference video still waits to be subscribed. subConferenceVideo1 stores it
	 * when no video call is ready; empty means none.
	 */
	private volatile String m_subFreeppId = "";

	private FreeppStreamSDKImpl() {
		super();
		m_engine = new FreePPJNI();
		HandlerThread thread = new HandlerThread("FreePPSDK_Call");
		thread.start();
		m_callHandler = new Handler(thread.getLooper());
	}

	/**
	 * Creates the single instance lazily. It is synchronized so concurrent first calls can't build
	 * two engines and two call threads.
	 */
	public static synchronized FreeppStreamSDKImpl getInstanceInternalUse() {
		if (INSTANCE == null) {
			INSTANCE = new FreeppStreamSDKImpl();
		}
		return INSTANCE;
	}

	@Override
	public boolean initialize(Context c, String appKey, EventListener listener) {
		// the DB and PushService read this context, so it is set before anything touches them
		if (c != null) {
			FreePPSDKContext.setFreePPSDKContext(c);
		}
		boolean ok = super.initialize(c, appKey, listener);
		// The engine starts only after the IM half initializes successfully, and only once,
		// however often initialize is called.
		if (ok && !m_engineReady) {
			m_engineReady = m_engine.initialize(m_statusListener, c.getApplicationContext(), 0, 0);
		}
		return ok;
	}

	public FreePPJNI getEngin() {
		return m_engine;
	}

	// ---------------------------------------------------------------- call API

	@Override
	public String makeCall(String freeppId, int mediaType) {
		// Returns null without creating a machine when the account isn't bound or the callee id is
		// empty.
		if (!isAppAccountBound() || !notEmptyOrSetLastErrorCode(freeppId)) {
			return null;
		}
		// A direct call accepts only media types 1 and 2. Any other value fails with -11.
		if (mediaType != 1 && mediaType != 2) {
			setLastErrorCode(-11);
			return null;
		}
		StateMachine sm = createNewStateMachine();
		// The machine is listed before the dial is processed, so lookups made while dialing
		// already find it.
		m_stateMachines.add(sm);
		SDKAccount account = getSdkAccount();
		return sm.process(CallEvent.createDialEvent(freeppId, mediaType, account.getFreeppID(),
				account.getAppAccount(), account.getCallerNumber()));
	}

	@Override
	public int answerCall(String callId) {
		return toCall(callId, CallEvent.createUiAnswer(callId));
	}

	@Override
	public int hangupCall(String callId) {
		return toCall(callId, CallEvent.createUiHangup(callId, 1));
	}

	@Override
	public int muteCall(String callId, int mute) {
		return toCall(callId, CallEvent.createUiMute(callId, mute));
	}

	@Override
	public int holdCall(String callId, int hold) {
		return toCall(callId, CallEvent.createUiHold(callId, hold));
	}

	/**
	 * Clears the last error first, so a success leaves 0. An empty or unknown call id gives -11.
	 * The result is 0 whenever a machine is found, whatever the machine then does with the event.
	 */
	private int toCall(String callId, CallEvent event) {
		setLastErrorCode(0);
		StateMachine sm = TextUtils.isEmpty(callId) ? null : findStateMachineByCallId(callId);
		if (sm == null) {
			setLastErrorCode(-11);
			return -11;
		}
		sm.process(event);
		return 0;
	}

	@Override
	public String joinConference(String[] freeppIds, int mediaType, String conferenceId, String[] accounts, String extra) {
		if (!isAppAccountBound() || !notEmptyOrSetLastErrorCode(conferenceId)) {
			return null;
		}
		// Drops empty ids and the user's own id; for example, {"", own id, "b"} leaves {"b"}.
		List<String> ids = new ArrayList<String>();
		if (freeppIds != null) {
			for (String id : freeppIds) {
				if (!TextUtils.isEmpty(id) && !id.equals(getSdkAccount().getFreeppID())) {
					ids.add(id);
				}
			}
		}
		String[] dst = ids.toArray(new String[ids.size()]);
		// Types 5 and 6 go to a server conference and return its call id. Types 3 and 4 go to a
		// local conference and return conferenceId. An empty target list, any other type or a
		// failed meeting gives -11 and null.
		if (dst.length > 0 && (mediaType == 5 || mediaType == 6)) {
			if (ConferenceService.getInstance().meeting(conferenceId, dst, mediaType)) {
				return ConferenceService.getInstance().getCallID();
			}
		} else if (dst.length > 0 && (mediaType == 3 || mediaType == 4)) {
			if (ConferenceLocal.getInstance().meeting(conferenceId, dst, mediaType)) {
				return conferenceId;
			}
		}
		setLastErrorCode(-11);
		return null;
	}

	@Override
	public int hangupConference(String callId) {
		// A local conference is recognized by its conference id. It is ended by hanging up every
		// participant's machine with reason 0, then dropping the participants and the conference.
		if (ConferenceLocal.isExist() && !TextUtils.isEmpty(callId)
				&& callId.equals(ConferenceLocal.getInstance().getConferenceID())) {
			for (Participant p : m_participants) {
				StateMachine sm = p.getStateMachine();
				String id = sm.getCallId();
				// Participants whose machine has no call id yet are skipped.
				if (id != null) {
					sm.process(CallEvent.createUiHangup(id, 0));
				}
			}
			m_participants.clear();
			ConferenceLocal.getInstance().clear();
			return 0;
		}
		// Any other id is hung up as a single call. The server conference is cleared when the id
		// is its call id, even if no machine was found.
		int ret = toCall(callId, CallEvent.createUiHangup(callId, 0));
		if (ConferenceService.isExist() && TextUtils.equals(callId, ConferenceService.getInstance().getCallID())) {
			ConferenceService.getInstance().clear();
		}
		return ret;
	}

	@Override
	public int setCamera(int camera) {
		return toActiveCall(CallEvent.createUiSwitchCamera(camera));
	}

	@Override
	public int enablePreview(boolean enable) {
		return toActiveCall(CallEvent.createUiEnablePreview(enable));
	}

	/**
	 * Only the first machine not in IDLE gets the event. With no active machine it fails with -11.
	 */
	private int toActiveCall(CallEvent event) {
		setLastErrorCode(0);
		for (StateMachine sm : m_stateMachines) {
			if (sm.getCallStateMachineState() != State.IDLE) {
				sm.process(event);
				return 0;
			}
		}
		setLastErrorCode(-11);
		return -11;
	}

	@Override
	public View getVideoRemoteDisplay() {
		return ViERenderer.GetRemoteView();
	}

	@Override
	public View getVideoLocalDisplay() {
		return ViERenderer.GetLocalRenderer();
	}

	// ---------------------------------------------------------------- state machines

	public StateMachine createNewStateMachine() {
		// makeCall and onCallNotice add the returned machine to m_stateMachines themselves.
		StateMachine sm = new StateMachine(this);
		sm.createUiHandler(FreePPSDKContext.getContext());
		return sm;
	}

	public void addStateMachine(String callId, StateMachine sm) {
		// Adding a machine that is already listed does nothing.
		if (!m_stateMachines.contains(sm)) {
			m_stateMachines.add(sm);
		}
	}

	public void removeStateMachine(StateMachine sm) {
		m_stateMachines.remove(sm);
	}

	public void deleteStateMachine(StateMachine sm) {
		m_stateMachines.remove(sm);
	}

	public StateMachine findStateMachineByFreePPId(String freeppId) {
		for (StateMachine sm : m_stateMachines) {
			// Returns the first machine whose callee is freeppId. A null id matches none.
			if (freeppId != null && freeppId.equals(sm.getCallInfo().getCallFreeppId())) {
				return sm;
			}
		}
		return null;
	}

	/**
	 * callId must not be null. Callers check for an empty or null id before calling.
	 */
	private StateMachine findStateMachineByCallId(String callId) {
		for (StateMachine sm : m_stateMachines) {
			if (callId.equals(sm.getCallId())) {
				return sm;
			}
		}
		return null;
	}

	public List<Participant> getParaticipant() {
		// Returns the live list, not a copy, so changes made by callers act on the SDK's own
		// participants.
		return m_participants;
	}

	public void removeParaticipant(String freeppId) {
		// Removing during the loop doesn't throw, because the iterator walks a snapshot. Every
		// participant with that id is removed.
		for (Participant p : m_participants) {
			if (TextUtils.equals(freeppId, p.getFreeppId())) {
				m_participants.remove(p);
			}
		}
	}

	public Map<String, Integer> getFreeppState() {
		return m_freeppState;
	}

	public String getSubFreeppId() {
		return m_subFreeppId;
	}

	public void setSubFreeppId(String freeppId) {
		m_subFreeppId = freeppId;
	}

	/** Subscribes the running video conference to pubId's video; kept for later when none is ready. */
	public void subConferenceVideo1(String pubId) {
		// Subscribes through the first video call whose video is initialized. Otherwise the id
		// waits in m_subFreeppId.
		for (StateMachine sm : m_stateMachines) {
			if (sm.getCallStateMachineState() == State.VIDEO && sm.isVideoInit()) {
				sm.process(CallEvent.createUiSubConference(pubId, 1));
				return;
			}
		}
		m_subFreeppId = pubId;
	}

	// ---------------------------------------------------------------- engine

	/** Registers with the relay (rs_server:rs_port) as the own freepp id; returns the registration id. */
	public int startIaxRegister() {
		SDKAccount account = getSdkAccount();
		// Builds the relay address as host:port from the stored profile values rs_server and
		// rs_port.
		String server = DBHelpUtil.getProfileValue("rs_server") + ":" + DBHelpUtil.getProfileValue("rs_port");
		return m_engine.register(account.getFreeppID(), account.getPassword(), server, "");
	}

	public void stopIaxRegister(int registerId) {
		m_engine.unregister(registerId);
	}

	/** Calls back a caller through its relay; returns the engine's call number. */
	public int ppCallDail(String callId, String peerId, String peerRs) {
		// Both dial variants send the same credentials as "freeppId:password" and differ only in
		// the server they target.
		return m_engine.dail(peerId, peerRs, engineUser(), callId, "");
	}

	/** Joins a relay conference (or a forwarded call) on callServer; returns the engine's call number. */
	public int forwardPPCallDail(String callId, String peerId, String callServer) {
		return m_engine.dail(peerId, callServer, engineUser(), callId, "");
	}

	private String engineUser() {
		return getSdkAccount().getFreeppID() + ":" + getSdkAccount().getPassword();
	}

	public void hangUp(int callNo) {
		m_engine.hangup(callNo);
	}

	/** Puts the audio into call mode (key.audio.mode, else the device's mode) or back to normal. */
	public void setAudioMode(boolean inCall) {
		AudioManager am = (AudioManager) FreePPSDKContext.getContext().getSystemService(Context.AUDIO_SERVICE);
		// Leaving a call resets the mode to MODE_NORMAL. Entering one takes the adapter's mode
		// unless key.audio.mode parses as a number; for example, "3" gives mode 3.
		int mode = AudioManager.MODE_NORMAL;
		if (inCall) {
			mode = AudioModeAdapterManager.getInstance().getAudioMode();
			try {
				// A null or non-numeric value makes parseInt throw NumberFormatException, which
				// keeps the adapter's mode.
				mode = Integer.parseInt(getParameter("key.audio.mode"));
			} catch (NumberFormatException e) {
				// not set: the device's mode
			}
		}
		am.setMode(mode);
	}

	private final FreePPJNI.StatusListener m_statusListener = new FreePPJNI.StatusListener() {
		@Override
		public void onEvent(final int eventType, final String info) {
			// Engine callbacks arrive on the engine's thread. Re-posting them puts them in order
			// with push notices on the call thread.
			m_callHandler.post(new Runnable() {
				@Override
				public void run() {
					onEngineEvent(eventType, info);
				}
			});
		}

		@Override
		public void onNetQInfoEvent(int eventType, String info) {
			// Network quality reports are only logged.
			Print.d(TAG, "net quality " + eventType + " " + info);
		}
	};

	private void onEngineEvent(int type, String info) {
		JSONObject jo;
		// Info that can't be parsed drops the event. Missing fields read as no = -1 and cid =
		// null.
		try {
			jo = new JSONObject(info);
		} catch (Exception e) {
			Print.w(TAG, "bad engine event " + type + " " + info);
			return;
		}
		int no = jo.optInt("no", -1);
		String cid = jo.optString("cid", null);
		CallEvent event;
		switch (type) {
		// Registration results are matched by registration id, not by call number.
		case CallEvent.TYPE_IAX_REG:
			onRegisterResult(jo.optInt("reg", -1), jo.optBoolean("ok"));
			return;
		case CallEvent.TYPE_IAX_INCOMING: {
			// An incoming engine call must name a known call id. Otherwise the engine call is hung
			// up at once, so it isn't left open.
			StateMachine sm = cid == null ? null : findStateMachineByCallId(cid);
			if (sm == null) {
				Print.w(TAG, "no call for incoming engine call " + cid);
				m_engine.hangup(no);
			} else {
				sm.process(CallEvent.createIaxNewCall(cid, no));
			}
			return;
		}
		case CallEvent.TYPE_IAX_ANSWER:
			event = CallEvent.createIaxAnswer(no);
			break;
		case CallEvent.TYPE_IAX_HANGUP:
			event = CallEvent.createIaxHangup(no);
			break;
		case CallEvent.TYPE_IAX_HOLD:
			event = CallEvent.createIaxHold(jo.optBoolean("hold"), no);
			break;
		case CallEvent.TYPE_IAX_VIDEO_INIT:
		case CallEvent.TYPE_IAX_REMOTE_VIDEO_START:
		case CallEvent.TYPE_IAX_REMOTE_VIDEO_STOP:
		case CallEvent.TYPE_IAX_REMOTE_VIDEO_NODEC:
			event = CallEvent.createIaxVideoControl(type, no);
			break;
		case CallEvent.TYPE_CONFERENCE_QCS:
			event = CallEvent.createQCSEvent(jo.optLong("ms"), jo.optInt("rid"));
			break;
		case CallEvent.TYPE_RING_BACK:
			event = CallEvent.createRingBack(cid, no);
			break;
		default:
			Print.w(TAG, "unknown engine event " + type + " " + info);
			return;
		}
		// All other events go to the first non-idle machine whose stored call number equals no.
		for (StateMachine sm : m_stateMachines) {
			// every dial holds the machine's lock until its call number is stored, so it is set by then
			synchronized (sm) {
				if (sm.getCallInfo().getCallNo() == no && sm.getCallStateMachineState() != State.IDLE) {
					sm.process(event);
					return;
				}
			}
		}
		Print.w(TAG, "no call for engine event " + type + " " + info);
	}

	private void onRegisterResult(int regId, boolean ok) {
		// A local conference still registering with this id takes the result. On success, each
		// target machine moves straight to HTTP_DIALING and the conference request is sent with
		// the relay address. On failure, each machine gets the failure event and the conference is
		// cleared.
		if (ConferenceLocal.isExist() && ConferenceLocal.getInstance().getRegStatus() == ConferenceLocal.IAX_REGISTER_ING
				&& ConferenceLocal.getInstance().getRegID() == regId) {
			ConferenceLocal conf = ConferenceLocal.getInstance();
			for (String dst : conf.getDstIDs()) {
				StateMachine sm = findStateMachineByFreePPId(dst);
				if (sm != null && ok) {
					sm.switchState(State.HTTP_DIALING);
				} else if (sm != null) {
					sm.process(CallEvent.createIAXRegisterResult(regId, false));
				}
			}
			if (ok) {
				conf.setRegStatus(ConferenceLocal.IAX_REGISTER_COM);
				String host = DBHelpUtil.getProfileValue("rs_server") + ":" + DBHelpUtil.getProfileValue("rs_port");
				CallHttpKit.getInstance().conference(conf.getConferenceID(), conf.getDstIDs().toArray(new String[] {}),
						conf.getDstCallIDs().toArray(new String[] {}), host, conf.getCallType(), conf);
			} else {
				conf.clear();
			}
			return;
		}
		// Otherwise the result goes to the machine in REGISTERING that holds this registration id.
		for (StateMachine sm : m_stateMachines) {
			synchronized (sm) {
				if (sm.getCallInfo().getRegisterID() == regId && sm.getCallStateMachineState() == State.REGISTERING) {
					sm.process(CallEvent.createIAXRegisterResult(regId, ok));
					return;
				}
			}
		}
		Print.w(TAG, "no call for registration " + regId);
		// When no machine takes the result, the registration is dropped from the engine.
		m_engine.unregister(regId);
	}

	// ---------------------------------------------------------------- push

	/**
	 * Call notices (NCL, RCL, RCK, MLG) come as the push payload itself; any other push means that
	 * messages wait on the server, which the IM half fetches.
	 */
	@Override
	public void onReceivedMessage(final String msg, boolean isRetain) {
		// A null result means the payload isn't a call notice. It then goes to the IM half on the
		// current thread.
		final PushMessage message = PushMessage.build(msg);
		if (message == null) {
			super.onReceivedMessage(msg, isRetain);
			return;
		}
		m_callHandler.post(new Runnable() {
			@Override
			public void run() {
				onCallNotice(message);
			}
		});
	}

	private void onCallNotice(PushMessage message) {
		if (!isAppAccountBound()) {
			return;
		}
		// MLG notices bypass the state machines and go straight to the app's listener.
		if (message instanceof MLGMessage) {
			MLGMessage mlg = (MLGMessage) message;
			EventListener l = getFreeppSdkEventListener();
			if (l != null) {
				l.onReceiveCallEvent(mlg.getCallId(), mlg.getFreeppId(), mlg.getCallName(), 5, 2);
			}
			return;
		}
		CallEvent event = CallEvent.create(message, getSdkAccount().getFreeppID(), getSdkAccount().getAppAccount());
		// A notice without a call id can't be tied to a call, so it is dropped.
		if (TextUtils.isEmpty(event.getCallId())) {
			Print.w(TAG, "call notice without call id " + message.getType());
			return;
		}
		StateMachine sm = findStateMachineByCallId(event.getCallId());
		if (event.getType() == CallEvent.TYPE_PUSH_INCOMING) {
			if (sm != null) {
				return; // the same notice again
			}
			// While any call is active, a new incoming notice goes to the first busy machine
			// instead of starting another call.
			for (StateMachine busy : m_stateMachines) {
				if (busy.getCallStateMachineState() != State.IDLE) {
					busy.process(event);
					return;
				}
			}
			sm = createNewStateMachine();
			m_stateMachines.add(sm);
			sm.process(event);
		} else if (event.getType() == CallEvent.TYPE_PUSH_HANGUP && sm != null) {
			// A hangup notice reaches only an existing machine. Other notice types, and hangups
			// for unknown call ids, are ignored.
			sm.process(event);
		}
	}
}
