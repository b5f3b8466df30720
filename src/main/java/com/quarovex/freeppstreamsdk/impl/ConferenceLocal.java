/*
 * Runs a multi-party call in which each invited ID gets its own call state machine, and then feeds
 * the server's answer back into those machines. meeting() filters the invited IDs against the
 * SDK's per-ID state map and builds, stores and links a state machine, call ID and Participant for
 * each ID. Then, depending on the IAX registration status, it either starts registration or sends
 * the conference HTTP request. threadCallback() receives that request's response and turns it into
 * one HTTP-dial event per pending ID. m_dstIDs and m_dstCallIDs are shared by both methods and
 * hold the pending IDs and their call IDs in matching order.
 */
package com.quarovex.freeppstreamsdk.impl;

import com.quarovex.freeppmobile.call.CallHttpKit;
import com.quarovex.freeppmobile.call.CallHttpTread;
import com.quarovex.freeppsdk.db.DBHelpUtil;
import com.quarovex.freeppsdk.http.ReqResponse;
import com.quarovex.freeppsdk.util.Print;
import com.quarovex.freeppsdk.util.RandomUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One process-wide instance is kept in SINGLE, and it implements the HTTP callback so the
 * conference request can pass itself as the receiver.
 */
public class ConferenceLocal implements CallHttpTread.CallHttpTreadCallback {
    /**
     * Values of m_regStatus are not started, registration requested and registration complete.
     * meeting() moves INIT to ING, and only COM lets it send the HTTP request at once.
     */
    public static final int IAX_REGISTER_INIT = 0;
    public static final int IAX_REGISTER_ING = 1;
    public static final int IAX_REGISTER_COM = 2;

    private static final String TAG = ConferenceLocal.class.getSimpleName();

    /**
     * Created lazily by getInstance() and set back to null by clear(), so the next getInstance()
     * after a failed request builds a fresh object.
     */
    private static ConferenceLocal SINGLE = null;

    private String m_conferenceID;
    /**
     * IDs still waiting for a dial result; meeting() fills it and threadCallback() drains it.
     */
    private List<String> m_dstIDs = new ArrayList<String>();
   /**
    * Call IDs created for m_dstIDs, index for index; they are sent together with those IDs in the
    * conference request.
    */
   private List<String> m_dstCallIDs = new ArrayList<String>();
    /**
     * 注册IAX
     */
    private int m_regStatus;
    /**
     * Handle returned by startIaxRegister() when meeting() starts registration.
     */
    private int m_regID;
    /**
     * Call type of the current meeting; the value 4 makes meeting() create a video view for each
     * new state machine.
     */
    private int m_callType;
    private FreeppStreamSDKImpl m_sdkImpl = null;

    private ConferenceLocal() {
        m_sdkImpl = FreeppStreamSDKImpl.getInstanceInternalUse();
    }

    /**
     * Synchronized so that two threads racing on the first call both get the same object.
     */
    public static synchronized ConferenceLocal getInstance() {
        if (null == SINGLE) {
            SINGLE = new ConferenceLocal();
        }
        return SINGLE;
    }

    /**
     * Tells whether an instance exists without creating one, unlike getInstance().
     */
    public static synchronized boolean isExist() {
        return null != SINGLE;
    }

    /**
     * Returns the field itself, so callers see the live pending list and any change they make to
     * it.
     */
    public List<String> getDstIDs() {
        return m_dstIDs;
    }

    public int getCallType() {
        return m_callType;
    }

    public void setCallType(int callType) {
        m_callType = callType;
    }

    public int getRegID() {
        return m_regID;
    }

    public void setRegID(int regID) {
        m_regID = regID;
    }

    public int getRegStatus() {
        return m_regStatus;
    }

    public void setRegStatus(int status) {
        m_regStatus = status;
    }

    public String getConferenceID() {
        return m_conferenceID;
    }

    public void setConferenceID(String cid) {
        m_conferenceID = cid;
    }

   public List<String> getDstCallIDs(){
        return m_dstCallIDs;
    }

    public void clear(StateMachine smm) {
    }

    /**
     * Resets the conference fields and drops the singleton; m_dstCallIDs is not touched here and
     * is emptied at the start of the next meeting().
     */
    public void clear() {
        m_conferenceID = null;
        m_dstIDs.clear();
        m_callType = 0;
        m_regStatus = 0;
        m_regID = 0;
        SINGLE = null;
    }

    /**
     * Returns true when at least one ID is left to call after filtering, and false when none is.
     * An ID is kept if the state map has no entry for it or its entry is 3. A kept ID whose
     * machine exists and is not IDLE is dropped, while an IDLE one is deleted and rebuilt.
     * Example: a (no entry), b (entry 1) and c (entry 3, machine busy) leave only a.
     */
    public boolean meeting(String conferenceID, String[] dstIDs, int callType) {
        // Both lists are reset so that this call's IDs and call IDs line up index for index.
        m_dstCallIDs.clear();
        m_dstIDs.clear();
        setConferenceID(conferenceID);
        setCallType(callType);
        for (String dstID : dstIDs) {
            if (!m_sdkImpl.getFreeppState().containsKey(dstID)) {
                m_dstIDs.add(dstID);
            } else {
                if (m_sdkImpl.getFreeppState().get(dstID).intValue() == 3) {
                    m_dstIDs.add(dstID);
                }
            }

        }
        if (m_dstIDs.size() > 0) {
            String ownFreeppId = m_sdkImpl.getSdkAccount().getFreeppID();
            // An explicit Iterator is used so busy IDs can be removed from m_dstIDs while the list
            // is being walked.
            Iterator<String> iterator = m_dstIDs.iterator();
            while (iterator.hasNext()) {
                String dstID = iterator.next();
                StateMachine stateMachine = m_sdkImpl.findStateMachineByFreePPId(dstID);
                if (null != stateMachine) {
                    if (stateMachine.getCallStateMachineState() != State.IDLE) {
                        Print.i(TAG, dstID + " was in Meeting");
                        iterator.remove();
                        continue;
                    } else {
                        // An IDLE machine left from an earlier call is discarded together with its
                        // participant, so a fresh one is built below.
                        m_sdkImpl.deleteStateMachine(stateMachine);
                        m_sdkImpl.removeParaticipant(dstID);
                        Print.i(TAG, dstID + " hangup and call again");
                    }
                }
                // The new machine gets its own and remote IDs, the call type and a fresh call ID,
                // is marked as the calling side and put in REGISTERING, and is then stored under
                // that call ID.
                stateMachine = m_sdkImpl.createNewStateMachine();
                stateMachine.getCallInfo().clean();
                stateMachine.getCallInfo().setOwnFreePPId(ownFreeppId);
                stateMachine.getCallInfo()
                        .setOwnAppAccount(m_sdkImpl.getSdkAccount().getAppAccount());
                stateMachine.getCallInfo().setCallFreeppId(dstID);
                stateMachine.getCallInfo().setCallType(callType);
                String callId = createCallId();
                stateMachine.getCallInfo().setCallId(callId);
                stateMachine.getCallInfo().setCalling(true);
                if (4 == callType) {
                    stateMachine.createVideoView();
                }
                m_sdkImpl.setAudioMode(true);
                stateMachine.switchState(State.REGISTERING);
               m_dstCallIDs.add(callId);
                Print.i(TAG, "joinConference call dstID = " + dstID + ", callId = " + callId);
                m_sdkImpl.addStateMachine(callId, stateMachine);
                Participant participant = new Participant();
                participant.setFreeppId(dstID);
                participant.setStateMachine(stateMachine);
                m_sdkImpl.getParaticipant().add(participant);
                // Sets the ID's map entry to 1, so a later meeting() skips this ID until its entry
                // is 3 again.
                m_sdkImpl.getFreeppState().put(dstID, 1);
            }
            // Checked again because the loop above may have removed every ID.
            if (m_dstIDs.size() > 0) {
                m_sdkImpl.getEngin().setcallerid(ownFreeppId, ownFreeppId, "");
                // On the first meeting, only registration is started and true is returned without
                // sending the request. While registration is in progress (ING), nothing more is
                // done either.
                if (m_regStatus == ConferenceLocal.IAX_REGISTER_INIT) {
                    m_regStatus = ConferenceLocal.IAX_REGISTER_ING;
                    m_regID = m_sdkImpl.startIaxRegister();
                } else if (m_regStatus == ConferenceLocal.IAX_REGISTER_COM) {
                    for (String dst : m_dstIDs) {
                        StateMachine stateMachine = m_sdkImpl.findStateMachineByFreePPId(dst);
                        if (stateMachine != null) {
                            stateMachine.switchState(State.HTTP_DIALING);
                        }
                    }
                  String host = String.valueOf(DBHelpUtil.getProfileValue("rs_server")) + ":"
                             + DBHelpUtil.getProfileValue("rs_port");
            CallHttpKit.getInstance().conference(conferenceID, m_dstIDs.toArray(new String[] {}),m_dstCallIDs.toArray(new String[] {}),
                          host, getCallType(), this);
                    return true;
                }
                return true;
            }
            Print.w(TAG, "dstIDs is null 1");
            return false;
        }
        Print.w(TAG, "dstIDs is null");
        return false;
    }

    /**
     * Joins the own ID, the seconds since the epoch and the string from
     * RandomUtil.generatePassword(2) with dashes. Example: ID abc at 12345678 ms gives abc-12345-
     * followed by that string, so IDs made in the same second differ only in the last part.
     */
    private String createCallId() {
        /** 客户端sdk生成Callid(保证唯一) */
        return String.valueOf(m_sdkImpl.getSdkAccount().getFreeppID()) + "-"
                + (System.currentTimeMillis() / 1000) + "-"
                + RandomUtil.generatePassword(2);
    }

    /**
     * Handles only responses of type 104 and ignores the rest. Result code 0 gives each pending ID
     * a success or failure dial event and keeps the instance; any other code sends one failure
     * reason to every pending ID and then calls clear().
     */
    @Override
    public void threadCallback(ReqResponse result) {
        switch (result.getType()) {
            case 104:
                m_sdkImpl.convertHttpResultCode(result.getResultCode());
                if (result.getResultCode() == 0) {
                    String jsonResult = result.getJsonResult();
                    try {
                        // Each callee entry whose frp is pending gets a success event when ols is
                        // 1 and an OFFLINE failure otherwise, and is then removed from m_dstIDs;
                        // entries for other IDs are ignored. Removing here does not disturb the
                        // loop, which walks the JSON array and not the list.
                        JSONArray ja = new JSONObject(jsonResult).optJSONArray("callee");
                        for (int i = 0; ja != null && i < ja.length(); i++) {
                            JSONObject jo = ja.optJSONObject(i);
                            String freeppid = jo.optString("frp");
                            int online = jo.optInt("ols");
                            if (m_dstIDs.contains(freeppid)) {
                                if (1 == online) {
                                    StateMachine sm = m_sdkImpl.findStateMachineByFreePPId(freeppid);
                                    if (sm != null) {
                                        sm.process(CallEvent.createHttpDialEvent(true, null));
                                    }
                                } else {
                                    StateMachine sm = m_sdkImpl.findStateMachineByFreePPId(freeppid);
                                    if (sm != null) {
                                        sm.process(CallEvent.createHttpDialEvent(false, RejectReason.OFFLINE));
                                    }
                                }
                                m_dstIDs.remove(freeppid);
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed body is only logged, and every ID still pending then gets
                        // SYSTEM_ERR below.
                        e.printStackTrace();
                    }
                    // IDs the server did not list get SYSTEM_ERR; for example, if a and b were
                    // invited and only a is in callee, b gets it.
                    for (String freeppid : m_dstIDs) {
                        StateMachine sm = m_sdkImpl.findStateMachineByFreePPId(freeppid);
                        if (sm != null) {
                            sm.process(CallEvent.createHttpDialEvent(false, RejectReason.SYSTEM_ERR));
                        }
                    }
                    // The success path leaves through this break, so clear() below is not reached
                    // and the singleton stays.
                    m_dstIDs.clear();
                    break;
                } else if (1019 == result.getResultCode()) {
            for (int i = m_dstIDs.size()-1; i >= 0; i--) {
                        String freeppid = m_dstIDs.get(i);
                        StateMachine sm = m_sdkImpl.findStateMachineByFreePPId(freeppid);
                        if (sm != null) {
                            sm.process(CallEvent.createHttpDialEvent(false, RejectReason.USER_UNAVAILABLE));
                        }
                    }
                } else if (1011 == result.getResultCode()) {
            for (int i = m_dstIDs.size()-1; i >= 0; i--) {
                        String freeppid = m_dstIDs.get(i);
                        StateMachine sm = m_sdkImpl.findStateMachineByFreePPId(freeppid);
                        if (sm != null) {
                            sm.process(CallEvent.createHttpDialEvent(false, RejectReason.USER_UNAVAILABLE));
                        }
                    }
                } else if (result.getResultCode() == 1012) {
            for (int i = m_dstIDs.size()-1; i >= 0; i--) {
                        String freeppid = m_dstIDs.get(i);
                        StateMachine sm = m_sdkImpl.findStateMachineByFreePPId(freeppid);
                        if (sm != null) {
                            sm.process(CallEvent.createHttpDialEvent(false, RejectReason.UNFREEPP));
                        }
                    }
                } else if (result.getResultCode() == 1000) {
            for (int i = m_dstIDs.size()-1; i >= 0; i--) {
                        String freeppid = m_dstIDs.get(i);
                        StateMachine sm = m_sdkImpl.findStateMachineByFreePPId(freeppid);
                        if (sm != null) {
                            sm.process(CallEvent.createHttpDialEvent(false, RejectReason.SERVER_BUSY));
                        }
                    }
                } else if (result.getResultCode() == 1007) {
            for (int i = m_dstIDs.size()-1; i >= 0; i--) {
                        String freeppid = m_dstIDs.get(i);
                        StateMachine sm = m_sdkImpl.findStateMachineByFreePPId(freeppid);
                        if (sm != null) {
                            sm.process(CallEvent.createHttpDialEvent(false, RejectReason.MISSED_PARAMATER));
                        }
                    }
                } else if (9999 == result.getResultCode()) {
            for (int i = m_dstIDs.size()-1; i >= 0; i--) {
                        String freeppid = m_dstIDs.get(i);
                        StateMachine sm = m_sdkImpl.findStateMachineByFreePPId(freeppid);
                        if (sm != null) {
                            sm.process(CallEvent.createHttpDialEvent(false, RejectReason.SYSTEM_ERR));
                        }
                    }
                } else if (result.getResultCode() == 4001) {
            for (int i = m_dstIDs.size()-1; i >= 0; i--) {
                        String freeppid = m_dstIDs.get(i);
                        StateMachine sm = m_sdkImpl.findStateMachineByFreePPId(freeppid);
                        if (sm != null) {
                            sm.process(CallEvent.createHttpDialEvent(false, RejectReason.NCL_SEND_ERR));
                        }
                    }
                } else if (result.getResultCode() == 1038) {
            for (int i = m_dstIDs.size()-1; i >= 0; i--) {
                        String freeppid = m_dstIDs.get(i);
                        StateMachine sm = m_sdkImpl.findStateMachineByFreePPId(freeppid);
                        if (sm != null) {
                            sm.process(CallEvent.createHttpDialEvent(false, RejectReason.NCL_SEND_ERR));
                        }
                    }
                } else {
            for (int i = m_dstIDs.size()-1; i >= 0; i--) {
                        String freeppid = m_dstIDs.get(i);
                        StateMachine sm = m_sdkImpl.findStateMachineByFreePPId(freeppid);
                        if (sm != null) {
                            sm.process(CallEvent.createHttpDialEvent(false, RejectReason.NETWORK));
                        }
                    }
                }
                // Every failure code ends here: the fields are reset and SINGLE is dropped.
                clear();
                break;
            default:
                break;
        }

    }
}
