/*
 * Sets up a conference in which the local side places one call to the conference ID and asks the
 * server, in a single HTTP request, to invite the listed IDs. meeting() filters the IDs through
 * the SDK's per-ID state map, then either reuses a running state machine for the conference ID or
 * creates a new one in HTTP_DIALING, and sends the request with one generated call ID per invitee.
 * threadCallback() takes the response. On success it stores the returned media server on the
 * machine, reports unreachable invitees through the SDK listener and starts dialing; on failure it
 * sends one failure event to the machine. m_dstIDs, m_conferenceID and m_callID are shared by both
 * methods.
 */
package com.quarovex.freeppstreamsdk.impl;

import android.text.TextUtils;

import com.quarovex.freeppmobile.call.CallHttpKit;
import com.quarovex.freeppmobile.call.CallHttpTread;
import com.quarovex.freeppsdk.http.ReqResponse;
import com.quarovex.freeppsdk.util.Print;
import com.quarovex.freeppsdk.util.RandomUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceService implements CallHttpTread.CallHttpTreadCallback {
  public static final int IAX_REGISTER_INIT = 0;
  public static final int IAX_REGISTER_ING = 1;
  public static final int IAX_REGISTER_COM = 2;

  private static final String TAG = ConferenceService.class.getSimpleName();

  /**
   * Created lazily by getInstance(); clear() resets the fields but keeps this instance.
   */
  private static ConferenceService SINGLE = null;

  private String m_conferenceID;
  /**
   * Invitees awaiting the server's reply. meeting() appends to whatever the list still holds, and
   * only clear() or the callback empties it.
   */
  private List<String> m_dstIDs = new ArrayList<String>();
  /**
   * Call ID of the conference call, which the callback compares with the machine's current call
   * ID.
   */
  private String m_callID;

  /**
   * 注册IAX
   */
  private int m_regStatus;
  private int m_regID;
  /**
   * The value 6 makes meeting() create a video view.
   */
  private int m_callType;
  private FreeppStreamSDKImpl m_sdkImpl = null;

  private ConferenceService() {
    m_sdkImpl = FreeppStreamSDKImpl.getInstanceInternalUse();
  }

  public static synchronized ConferenceService getInstance() {
    if (null == SINGLE) {
      SINGLE = new ConferenceService();
    }
    return SINGLE;
  }

  public static synchronized boolean isExist() {
    return null != SINGLE;
  }

  public String getCallID() {
    return m_callID;
  }

  public void setCallID(String callID) {
    m_callID = callID;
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

  public void clear() {
    m_conferenceID = null;
    m_dstIDs.clear();
    m_callID = null;
    m_callType = 0;
    m_regStatus = 0;
    m_regID = 0;
  }

  /**
   * Returns false only when no invitee is left after filtering. An ID with no map entry is set to
   * 1 and kept, and an ID with an entry is kept unless that entry is 2. Example: a (no entry), b
   * (entry 2) and c (entry 1) keep a and c, and a now has entry 1.
   */
  public boolean meeting(String conferenceID, String[] dstIDs, int callType) {
    setConferenceID(conferenceID);
    setCallType(callType);
    List<String> callIDS = new ArrayList<String>();
    for (String dstID : dstIDs) {
      if (!m_sdkImpl.getFreeppState().containsKey(dstID)) {
        m_sdkImpl.getFreeppState().put(dstID, 1);
        m_dstIDs.add(dstID);
      } else {
        if (m_sdkImpl.getFreeppState().get(dstID).intValue() != 2) {
          m_dstIDs.add(dstID);
        }
      }

    }
    if (m_dstIDs.size() > 0) {
      // A conference call already past IDLE is reused: only the new invitees get call IDs,
      // m_callID takes the running call's ID, and the request is sent with an empty host.
      StateMachine stateMachine = m_sdkImpl.findStateMachineByFreePPId(conferenceID);
      if ((null != stateMachine)
          && !(stateMachine.getCallStateMachineState() == State.IDLE)) {
        Print.i(TAG, conferenceID + " was in Meeting");
        for (String dstID : m_dstIDs) {
          String callId = createCallId();
          callIDS.add(callId);
          Print.i(TAG, "joinConference call dstID = " + dstID + ", callId = " + callId);
        }
        m_callID = stateMachine.getCallInfo().getCallId();
	CallHttpKit.getInstance().conference(conferenceID, m_dstIDs.toArray(new String[] {}), 
                     callIDS.toArray(new String[] {}),"", getCallType(), this);
        return true;
      }
      String ownFreeppId = m_sdkImpl.getSdkAccount().getFreeppID();
      // Otherwise one machine is made for the conference ID itself rather than for each invitee,
      // and it goes straight to HTTP_DIALING.
      stateMachine = m_sdkImpl.createNewStateMachine();
      stateMachine.getCallInfo().clean();
      stateMachine.getCallInfo().setOwnFreePPId(ownFreeppId);
      stateMachine.getCallInfo().setOwnAppAccount(m_sdkImpl.getSdkAccount().getAppAccount());
      stateMachine.getCallInfo().setCallFreeppId(conferenceID);
      stateMachine.getCallInfo().setCallType(callType);
      m_callID = createCallId();
      stateMachine.getCallInfo().setCallId(m_callID);
      stateMachine.getCallInfo().setCalling(true);
      if (6 == callType) {
        stateMachine.createVideoView();
      }
      m_sdkImpl.setAudioMode(true);
      stateMachine.switchState(State.HTTP_DIALING);
      // Invitee call IDs are only passed in the request; no state machine is made for them.
      for (String dstID : m_dstIDs) {
        String callId = createCallId();
        callIDS.add(callId);
        Print.i(TAG, "joinConference call dstID = " + dstID + ", callId = " + callId);
      }
      // The machine is stored under m_callID before the request goes out.
      m_sdkImpl.addStateMachine(m_callID, stateMachine);
      m_sdkImpl.getEngin().setcallerid(ownFreeppId, ownFreeppId, "");
      CallHttpKit.getInstance().conference(conferenceID, m_dstIDs.toArray(new String[] {}), 
                     callIDS.toArray(new String[] {}), "", getCallType(), this);
      return true;
    }
    Print.w(TAG, "dstIDs is null");
    return false;
  }

  private String createCallId() {
    /** create Callid in sdk(ensure unique) */
    return String.valueOf(m_sdkImpl.getSdkAccount().getFreeppID()) + "-"
        + (System.currentTimeMillis() / 1000) + "-" + RandomUtil.generatePassword(2);
  }

  /**
   * Handles only type 104. On code 0 the conference call goes ahead and invitees are reported; any
   * other code gives the conference machine one failure event and resets the fields with clear().
   */
  @Override
  public void threadCallback(ReqResponse result) {
    switch (result.getType()) {
    case 104:
      m_sdkImpl.convertHttpResultCode(result.getResultCode());
      StateMachine stateMachine=null;
      if (result.getResultCode() == 0) {
        String jsonResult = result.getJsonResult();
        try {
          JSONObject joo = new JSONObject(jsonResult);
          // Both rs_server and rs_port must be non-empty. Otherwise the call fails with
          // SYSTEM_ERR, the fields are reset, and the switch is left without reporting any
          // invitee.
          String rs = joo.optString("rs_server");
          String port = joo.optString("rs_port");
          if (TextUtils.isEmpty(rs) || TextUtils.isEmpty(port)) {
            StateMachine sm = m_sdkImpl.findStateMachineByFreePPId(m_conferenceID);
            if (null != sm) {
              sm.process(CallEvent.createHttpDialEvent(false, RejectReason.SYSTEM_ERR));
            }
            clear();
            break;
          }
          stateMachine=m_sdkImpl.findStateMachineByFreePPId(m_conferenceID);
          if (null == stateMachine) { clear(); break; }
          // The server is stored as host:port, so rs med and port 5000 give med:5000, and this
          // value is later passed to forwardPPCallDail.
          stateMachine.getCallInfo().setCallServer(new StringBuilder().append(rs).append(":").append(port).toString());
          // Listed invitees whose ols is not 1 are reported with event values 3 and 1. Every
          // listed invitee is removed either way, so what remains are the IDs the server left out.
          JSONArray ja = joo.optJSONArray("callee");
          for (int i = 0; ja != null && i < ja.length(); i++) {
            JSONObject jo = ja.optJSONObject(i);
            String freeppid = jo.optString("frp");
            int online = jo.optInt("ols");
            if (m_dstIDs.contains(freeppid)) {
              if (1 != online) {
                m_sdkImpl.getFreeppSdkEventListener().
                  onConferenceStateEvent(m_conferenceID, stateMachine.getCallInfo().getCallId(), freeppid,
                   3, 1);
              }
              m_dstIDs.remove(freeppid);
            }
          }
          // If the machine now carries a call ID other than this request's m_callID, it is sent
          // SYSTEM_ERR instead of dialing.
          if(!TextUtils.equals(m_callID, stateMachine.getCallInfo().getCallId())){
              if(null!=stateMachine){
                stateMachine.process(CallEvent.createHttpDialEvent(false, RejectReason.SYSTEM_ERR));
              }
              Print.w(TAG, "TYPE_UI_ANSWER processOnRingState error callid = " + m_callID
            		  + " currentCallid = " + stateMachine.getCallInfo().getCallId());
          }else {
                // Unless the UI state is 2, the machine moves to CONNECTING and the dial is placed
                // with its call ID, the conference ID and the stored server; the returned number
                // becomes the call number. The lock keeps both steps together against other code
                // that locks the same machine.
                int uiCallState = stateMachine.getUiCallState();
                if ((uiCallState != 2)
                    && (uiCallState != 2)) {
                  synchronized (stateMachine) {
                    stateMachine.switchState(State.CONNECTING);
                    int iaxNo = m_sdkImpl.forwardPPCallDail(stateMachine.getCallInfo().getCallId(), stateMachine
                        .getCallInfo().getCallFreeppId(), stateMachine.getCallInfo().getCallServer());
                    stateMachine.getCallInfo().setCallNo(iaxNo);
                  }
                }
            }
        } catch (JSONException e) {
          // On a parse error stateMachine may still be null, and then the loop below reports
          // nothing.
          e.printStackTrace();
        }
        // Invitees the server did not list are reported with values 3 and 10.
        for (String freeppid : m_dstIDs) {
          if(null!=stateMachine){
              m_sdkImpl.getFreeppSdkEventListener().
              onConferenceStateEvent(m_conferenceID, stateMachine.getCallInfo().getCallId(), freeppid,
               3, 10);
          }
        }
        // The success path leaves here, so clear() is not called and m_conferenceID and m_callID
        // stay set.
        m_dstIDs.clear();
        break;
      } else if (1019 == result.getResultCode()) {
        StateMachine sm = m_sdkImpl.findStateMachineByFreePPId(m_conferenceID);
        if (null != sm) {
          sm.process(CallEvent.createHttpDialEvent(false, RejectReason.USER_UNAVAILABLE));
        }
      } else if (1011 == result.getResultCode()) {
        StateMachine sm = m_sdkImpl.findStateMachineByFreePPId(m_conferenceID);
        if (null != sm) {
          sm.process(CallEvent.createHttpDialEvent(false, RejectReason.USER_UNAVAILABLE));
        }
      } else if (result.getResultCode() == 1012) {
        StateMachine sm = m_sdkImpl.findStateMachineByFreePPId(m_conferenceID);
        if (null != sm) {
          sm.process(CallEvent.createHttpDialEvent(false, RejectReason.UNFREEPP));
        }
      } else if (result.getResultCode() == 1000) {
        StateMachine sm = m_sdkImpl.findStateMachineByFreePPId(m_conferenceID);
        if (null != sm) {
          sm.process(CallEvent.createHttpDialEvent(false, RejectReason.SERVER_BUSY));
        }
      } else if (result.getResultCode() == 1007) {
        StateMachine sm = m_sdkImpl.findStateMachineByFreePPId(m_conferenceID);
        if (null != sm) {
          sm.process(CallEvent.createHttpDialEvent(false, RejectReason.MISSED_PARAMATER));
        }
      } else if (9999 == result.getResultCode()) {
        StateMachine sm = m_sdkImpl.findStateMachineByFreePPId(m_conferenceID);
        if (null != sm) {
          sm.process(CallEvent.createHttpDialEvent(false, RejectReason.SYSTEM_ERR));
        }
      } else if (result.getResultCode() == 4001) {
        StateMachine sm = m_sdkImpl.findStateMachineByFreePPId(m_conferenceID);
        if (null != sm) {
          sm.process(CallEvent.createHttpDialEvent(false, RejectReason.NCL_SEND_ERR));
        }
      } else if (result.getResultCode() == 1038) {
        StateMachine sm = m_sdkImpl.findStateMachineByFreePPId(m_conferenceID);
        if (null != sm) {
          sm.process(CallEvent.createHttpDialEvent(false, RejectReason.SYSTEM_ERR));
        }
      } else {
        StateMachine sm = m_sdkImpl.findStateMachineByFreePPId(m_conferenceID);
        if (null != sm) {
          sm.process(CallEvent.createHttpDialEvent(false, RejectReason.NETWORK));
        }
      }
      clear();
      break;
    default:
      break;
    }

  }
}
