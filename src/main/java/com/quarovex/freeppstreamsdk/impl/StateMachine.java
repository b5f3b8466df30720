/*
 * Drives one call's lifecycle as a synchronized state machine. process hands each CallEvent to the
 * handler for the current State, and each handler moves between states with switchState, drives
 * the engine from m_sdkImpl.getEngin(), pushes messages through CallUtil and reports progress to
 * the SDK event listener. Outgoing calls go from IDLE through REGISTERING, HTTP_DIALING and READY,
 * or through FINDING for types 5 and 6, into CONNECTING. Incoming calls go from IDLE to RINGING
 * and then CONNECTING, and connected calls settle in TALKING or VIDEO. HTTP results arrive in
 * threadCallback and timer wake-ups arrive in the WaitTimeNoticeThread listeners; both are either
 * turned back into events for process or guarded by the same monitor. switchState(IDLE) does the
 * shared teardown, and createUiHandler must run before any path that posts to m_uiHandler.
 */
package com.quarovex.freeppstreamsdk.impl;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.quarovex.freeppmobile.call.CallHttpKit;
import com.quarovex.freeppmobile.call.CallHttpTread;
import com.quarovex.freeppmobile.device.adapter.AudioModeAdapterManager;
import com.quarovex.freeppmobile.jni.ViERenderer;
import com.quarovex.freeppsdk.FreeppSDK;
import com.quarovex.freeppsdk.db.DBHelpUtil;
import com.quarovex.freeppsdk.http.OpCode;
import com.quarovex.freeppsdk.http.ReqResponse;
import com.quarovex.freeppsdk.util.ExecuteTaskTime;
import com.quarovex.freeppsdk.util.Print;
import com.quarovex.freeppsdk.util.RandomUtil;
import com.quarovex.freeppsdk.util.Utils;
import com.quarovex.freeppsdk.util.WaitTimeNoticeThread;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CallHttpTreadCallback so that the HTTP threads started by dial, findCallee,
 * findCalleeForOutBound and queryCalleeRing all report back through threadCallback on this
 * machine.
 */
public class StateMachine implements CallHttpTread.CallHttpTreadCallback {
  private static final String TAG = StateMachine.class.getSimpleName();

  /**
   * Bound to the main looper by createUiHandler and null until then. createVideoView, the QCS
   * resend started in CONNECTING and event 55 in TALKING all use it.
   */
  private Handler m_uiHandler;
  private CallHttpKit m_callHttpKit;
  /**
   * Details of the current call. Only the IDLE handler for events 21 and 30 calls clean(), so
   * after switchState(IDLE) the object still holds the ids and flags that the end-of-call
   * callbacks read.
   */
  private CallInfor m_callInfor;
  /**
   * Current state. process, getUiCallState and getCallStateMachineState read it under this
   * object's monitor, and switchState writes it.
   */
  private State m_state = State.IDLE;

  private final int VIDEO_CONF_DISPLAY = 10000;
  /**
   * Passed as the first ConferenceVideo argument, with this call's number as the second, when a
   * local conference call's video starts in the VIDEO handler.
   */
  private final int VIDEO_CONF_CAPTURE = 20000;
  /**
   * Values of CallEvent.getVideoConferenceMode compared in the VIDEO handler's event 29. COMPERE
   * routes one publisher to every participant, MANUAL subscribes through VideoOperator, and AUTO
   * takes no action there.
   */
  private final int VIDEO_CONFERENCE_MODE_AUTO = 0;
  private final int VIDEO_CONFERENCE_MODE_MANUAL = 1;
  private final int VIDEO_CONFERENCE_MODE_COMPERE = 2;
  private int m_videoSendMode = 1;//1: recv and send, 0: recv only
  /**
   * Set to true only after the VIDEO handler has started the coders for this call; nothing in this
   * class sets it back to false.
   */
  private boolean m_videoInit = false;

  /**
   * Owning SDK object, which supplies the engine, the event listener, the participant list and IAX
   * registration. switchState(IDLE) removes this machine from it.
   */
  private FreeppStreamSDKImpl m_sdkImpl;
  
  /** http cmd for dialing*/
  private CallHttpTread m_newCallHttpThread;
  
  /** http cmd for query call state*/
  private CallHttpTread m_queryCallStateHttpThread;
  
  /** wait for the call timeout, then query the callee state */
  private WaitTimeNoticeThread m_waitTimeNoticeThread;
  
  /** observe the becall timout */
  private WaitTimeNoticeThread m_calleeWaitTimeoutHangup;
  
  /** observe if the TCP channel is ok */
  private WaitTimeNoticeThread m_qcsWaitTimeout;
  
 
  /**
   * Camera, coder and conference-video helper for this call, created once per machine with the
   * same SDK object.
   */
  private VideoOperator m_videoOperator;
 
  /**
   * Field initializers, including the three wake-up listeners and m_lock, run before this body, so
   * the listeners already exist when setListener is called below. m_sdkImpl is assigned first
   * because getCallTimeout reads a parameter through it.
   */
  public StateMachine(FreeppStreamSDKImpl sdkImpl) {
    m_sdkImpl = sdkImpl;
    m_callInfor = new CallInfor();

    m_waitTimeNoticeThread = new WaitTimeNoticeThread();
    // The call timeout is read once, at construction, and converted to milliseconds. A value of
    // "30" gives 30000 ms, and a missing or non-numeric value gives the 45 s default, which is
    // 45000 ms.
    m_waitTimeNoticeThread.setWaitTime(getCallTimeout() * 1000);
    m_waitTimeNoticeThread.setListener(m_listener);
    
    // Ring timeout for incoming calls, with the same length. When it fires, m_calleeTimeout feeds
    // event 23 back through process.
    m_calleeWaitTimeoutHangup = new WaitTimeNoticeThread();
    m_calleeWaitTimeoutHangup.setWaitTime(getCallTimeout() * 1000);
    m_calleeWaitTimeoutHangup.setListener(m_calleeTimeout);
    
    // The TCP channel check waits 60000 ms by default. Event 55 in TALKING replaces this wait with
    // the QCS time the event carries.
    m_qcsWaitTimeout = new WaitTimeNoticeThread();
    m_qcsWaitTimeout.setWaitTime(60000);
    m_qcsWaitTimeout.setListener(m_qcsWakeNotifyListener); 
    
    m_callHttpKit = CallHttpKit.getInstance();

    m_videoOperator=new VideoOperator(sdkImpl);
  }
  
  public VideoOperator get_VideoOperator(){
    return m_videoOperator;
  }
  
  /**
   * Parses "0" (receive only) or "1" (receive and send) into m_videoSendMode. A null argument
   * keeps the current value, and a non-numeric string throws NumberFormatException to the caller.
   */
  public void setSendVideoMode(String videoSendMode){
    if(videoSendMode != null){
      m_videoSendMode = Integer.parseInt(videoSendMode);
    }
  }
  
  public boolean isVideoInit(){
    return m_videoInit;
  }
  
  /**
   * Returns the call_timeout parameter in seconds. When it is missing or fails to parse, the
   * default of 45 is used. A parsed value is returned unchecked, so "0" or a negative number
   * passes through.
   */
  private long getCallTimeout() {
    String str = m_sdkImpl.getParameter("call_timeout");
    long ringTimeout = 45;
    
    if (null != str) {
      try {
        ringTimeout = Long.parseLong(str);
      } catch (NumberFormatException e) {
      }
    }
    return ringTimeout;
  }

  /**
   * Returns null while IDLE, even though m_callInfor still holds the last call's id after
   * teardown.
   */
  public String getCallId() {
    if (m_state == State.IDLE) 
      return null;
    return m_callInfor.getCallId();
  }

  public CallInfor getCallInfo(){
    return m_callInfor;
  }

  
  /**
   * Synchronized on this machine, the same monitor the timer listeners take through m_lock. Events
   * from HTTP callbacks, timer wake-ups and other callers are therefore handled one at a time.
   * Only IDLE returns a value, the call id from processOnIdleState; every other state returns
   * null. States with no handler here, such as RINGBACK and HTTP_PREPARE_CALL, ignore all events.
   */
  public synchronized String process(CallEvent event) {
      switch (m_state) {
      case IDLE:
          return processOnIdleState(event);
      case REGISTERING:
          processOnRegisteringState(event);
          break;
      case HTTP_DIALING:
          processOnDialingState(event);
          break;
      case READY:
          processOnReadyState(event);
          break;
      case RINGING:
          processOnRingState(event);
          break;
      case CONNECTING:
          processOnConnectionState(event);
          break;
      case TALKING:
          processOnTalkState(event);
          break;
      case VIDEO:
          processOnVideoState(event);
          break;
      case FINDING:
          processOnFindingState(event);
          break;
      default:
          break;
        }
      return null;
  }
 


  /**
   * Wraps the via value as a one-field JSON object, inserting it as-is without escaping. For
   * example, via "web" gives {"oc":"web"}, and a null via gives {"oc":"null"}.
   */
  private String buildExt(String via) {
    StringBuilder sb = new StringBuilder();
    sb.append("{\"oc\":").append("\"").append(via).append("\"").append("}");
    return sb.toString();
  }

  /**
   * Handles the result of a callee lookup, which is started in IDLE for types 5 and 6 and for
   * outbound via calls. Only event 54 is acted on; everything else is ignored.
   */
  private void processOnFindingState(CallEvent event) {
    switch (event.getType()) {
    case 54:
        if (event.isSucess()) {
          switchState(State.CONNECTING);
          // The server and port from the lookup are joined as "S:P". The user string joins the
          // account's FreeppID and password with a colon.
          String rsServerAndPort = event.getRsServer() + ":" + event.getRsPort();
          String user = m_sdkImpl.getSdkAccount().getFreeppID() + ":" + m_sdkImpl.getSdkAccount().getPassword();
          // The engine's dial result becomes the call number. Later handlers use it for text,
          // coders and hangup, and switchState(IDLE) hangs it up when it is above -1.
          m_callInfor.setCallNo(m_sdkImpl.getEngin().dail(m_callInfor.getCallFreeppId(),
                                                          rsServerAndPort,
                                                          user,
                                                          "/nortp/forward",
                                                          buildExt(m_callInfor.getVia())));
          Print.d(TAG, "Iax Dail rsServerAndPort = " + rsServerAndPort + ", user = " + m_sdkImpl.getSdkAccount().getFreeppID() + ", IaxNo = " + m_callInfor.getCallNo());
        } else {
          // Maps the lookup failure to a listener reason: SERVER_BUSY gives 11, UNFREEPP 5,
          // USER_UNAVAILABLE 9, OFFLINE 1, and anything else, NETWORK included, gives 6. For
          // example, a 1012 result in threadCallback becomes UNFREEPP and is reported as reason 5.
          int reason = 0;
          if (event.getRejectReason()==RejectReason.SERVER_BUSY)
            reason = 11;
          else if (event.getRejectReason()==RejectReason.UNFREEPP)
            reason = 5;
          else if (event.getRejectReason()==RejectReason.USER_UNAVAILABLE)
            reason = 9;
          else if (event.getRejectReason()==RejectReason.OFFLINE)
            reason = 1;
          else
            reason = 6;
          
          // A local conference caller gets conference state 3 with its own id first. Every other
          // call gets call state 4 with the same reason.
          if (m_callInfor.isLocalConferenceCall()) {
                m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getOwnFreePPId(),
                                                                             m_callInfor.getCallId(),
                                                                             m_callInfor.getCallFreeppId(),
                                                                             3,
                                                                             reason);
            } else {
                m_sdkImpl.getFreeppSdkEventListener()
                     .onCallStateEvent(m_callInfor.getCallId(),
                                       4,
                                       reason);
            }

          // Ends the failed attempt with the shared teardown in switchState.
          switchState(State.IDLE);
        }
        break;
    default:
        break;
    }
  }


  /**
   * Renderer setup is posted to the main looper through m_uiHandler, so createUiHandler must have
   * run first. The GetLocalRenderer null check makes the local and remote renderers, and the
   * camera -1 selection, happen only once. The preview is enabled only when m_videoSendMode is 1,
   * so a receive-only setting (0) shows no local preview.
   */
  public void createVideoView(){
    m_uiHandler.post(new Runnable(){
      @Override
      public void run() {
        if (ViERenderer.GetLocalRenderer() == null) {
          ViERenderer.CreateLocalRenderer(FreePPSDKContext.getContext());
          ViERenderer.CreateRemoteRenderer(FreePPSDKContext.getContext(),false);
          m_sdkImpl.getEngin().SetCamera(-1, m_videoOperator.getCameraInfo());
          if(m_videoSendMode == 1){
            m_sdkImpl.getEngin().EnablePreview(true);
          }
        }
      }
    });
  }
  
  /**
   * Handles events for a connected video call. It repeats processOnTalkState's teardown, hold,
   * mute and speaker logic and adds remote-view setup, encoder and decoder control, conference
   * video routing and camera switching.
   */
  private void processOnVideoState(CallEvent event) {
    switch (event.getType()) {
    case 14:
        {
            // Clearing the call number before switchState(IDLE) keeps the teardown from hanging up
            // the engine call again; m_callInfor keeps its ids for the reports below.
            m_callInfor.setCallNo(-1);
            switchState(State.IDLE);
            // The reason is 0 when the network is available and 6 when it is not. A server
            // conference end always reports 0 regardless.
            int reason = 0;

            if(Utils.isNetworkAvaliable(FreePPSDKContext.getContext())){
              reason = 0;
            } else{
              reason = 6;
            }

            if (m_callInfor.isCalling()){
              if (m_callInfor.isLocalConferenceCall()) {

                m_sdkImpl.getEngin().Conference(m_callInfor.getCallNo(), 0);

                // Tells every other participant's call, through subConferenceList with state 3,
                // that this peer has left. The participant entry for this peer itself is skipped.
                for (Participant p:m_sdkImpl.getParaticipant()){

                  if(p.getFreeppId().equals(m_callInfor.getCallFreeppId())){
                    Print.i(TAG," It is yourself so do nothing.");
                  }else{
                    StateMachine sm = p.getStateMachine();
                    m_videoOperator.subConferenceList(
                                                    sm.getCallInfo().getCallNo(),
                                                    m_callInfor.getCallFreeppId(),
                                                    3);
                  }

                }
                // The participant is removed before the listener hears of the end, so a listener
                // that reads the participant list no longer sees it.
                m_sdkImpl.removeParaticipant(m_callInfor.getCallFreeppId());  //delete this participant
                m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getOwnFreePPId(),  //conference end
                                                                   m_callInfor.getCallId(),
                                                                   m_callInfor.getCallFreeppId(),
                                                                   3,
                                                                   reason);

              }else if (m_callInfor.isServerConferenceCall()) {
                m_sdkImpl.removeParaticipant(m_callInfor.getCallFreeppId());  //delete this participant
                // Clears the SDK's conference state map before reporting the end of a server
                // conference.
                m_sdkImpl.getFreeppState().clear();
                m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getCallFreeppId(),
                                                                     m_callInfor.getCallId(),
                                                                     m_callInfor.getOwnFreePPId(),
                                                                     3,
                                                                     0);
                
              } else {
                m_sdkImpl.getFreeppSdkEventListener()
                .onCallStateEvent(m_callInfor.getCallId(),
                                  4,
                                  reason);
              }

            }else{
              // On the callee side, any conference end is reported with the peer's id first and
              // the own id third, the reverse of the local conference caller's report.
              if (m_callInfor.isLocalConferenceCall() || m_callInfor.isServerConferenceCall()) {
                  m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getCallFreeppId(),
                                                                               m_callInfor.getCallId(),
                                                                               m_callInfor.getOwnFreePPId(),
                                                                               3,
                                                                               reason);
              } else {
                  m_sdkImpl.getFreeppSdkEventListener().onCallStateEvent(m_callInfor.getCallId(),
                                                                 4,
                                                                 reason);
              }
            }
        }
        break;
    case 15:
        {
        //hold = true, unhold = false
        boolean hold = ((Boolean)(event.isHold())).booleanValue();
        // The listener gets call state 3 with 0 for hold and 1 for unhold. A local conference
        // caller reports nothing for this event.
        int holdFlag = hold ? 0 : 1;
        
        if (m_callInfor.isCalling()){
          if(!m_callInfor.isLocalConferenceCall()){
            m_sdkImpl.getFreeppSdkEventListener()
              .onCallStateEvent(m_callInfor.getCallId(),
                                3,
                                holdFlag);
          }
        }else{
            m_sdkImpl.getFreeppSdkEventListener()
              .onCallStateEvent(m_callInfor.getCallId(),
                                3,
                                holdFlag);
        }
        }
        break;
    case 16:
        {
        // Connects the renderer's remote view to this call number before the video is configured
        // and the coders are started.
        SurfaceView remoteSurfaceView = ViERenderer.GetRemoteView();
        m_videoOperator.addRemoteView(m_callInfor.getCallNo(), remoteSurfaceView);
        m_videoOperator.configVideo(m_callInfor.getCallNo());
        // Call type 6 also registers this call number with the engine conference under the own id.
        if (6 == m_callInfor.getCallType()) {
          m_sdkImpl.getEngin().ConferenceRegister(m_callInfor.getCallNo(), m_callInfor.getOwnFreePPId());
        }
        // A receive-only setting (m_videoSendMode 0) starts only the decoder, and only for call
        // type 2. Every other combination starts both encoder and decoder.
        if (m_videoSendMode == 0 && 2 == m_callInfor.getCallType()) {
          m_videoOperator.startDecoder(m_callInfor.getCallNo());
        } else {
          m_videoOperator.startBothCoder(m_callInfor.getCallNo());
        }
        // A local conference caller also routes VIDEO_CONF_CAPTURE to this call number.
        if (m_callInfor.isLocalConferenceCall()) {
          m_sdkImpl.getEngin().ConferenceVideo(VIDEO_CONF_CAPTURE, m_callInfor.getCallNo());
        }
        m_videoInit = true;
        //apply a subscription that was requested before the video was ready
        if (!TextUtils.isEmpty(m_sdkImpl.getSubFreeppId())) {
          m_sdkImpl.subConferenceVideo1(m_sdkImpl.getSubFreeppId());
          // Setting the pending id to the empty string keeps the subscription from being applied
          // again on a later event 16.
          m_sdkImpl.setSubFreeppId("");
        }
        }
        break;
    case 18:
        // Only plain video calls (type 2) stop the encoder and report remote video state 0; other
        // call types ignore event 18.
        if (2 == m_callInfor.getCallType()) {
          m_videoOperator.stopEncoder(m_callInfor.getCallNo());
          m_sdkImpl.getFreeppSdkEventListener()
          .onRemoteVideoStateEvent(m_callInfor.getCallId(),
                                   0);
        }
        break;
    case 21:
        // A second incoming call during a video call is rejected: an RCK reject with reason 2 is
        // pushed, and the listener is told with flag 2.
        CallUtil.pushRCKRejectMessage(event.getCallId(), event.getCallFreeppId(), 2, event.getCallType());
        m_sdkImpl.getFreeppSdkEventListener()
                 .onReceiveCallEvent(event.getCallId(),
                                     event.getCallFreeppId(),
                                     event.getCallName(),
                                     event.getCallType(),
                                     2);
        break;
    case 27:
        // Records the from and to ids of a video subscription in VideoOperator; state and call
        // details are unchanged.
        m_videoOperator.setSubscriber(event.getCallfrom(), event.getCallto());
        break;
    case 28:
        // Reapplies the conference video configuration to this call number.
        m_videoOperator.configConferenceVideo(m_callInfor.getCallNo());
        break;
    case 29:
        {
        // isConfrenceCaller is true only for the caller of a local conference.
        boolean isConfrenceCaller = true;
        if (m_callInfor.isCalling() && m_callInfor.isLocalConferenceCall()) {
          isConfrenceCaller = true;
        } else {
          isConfrenceCaller = false;
        }
        
        String pubID = event.getPubID();
        int videoConferenceMode = event.getVideoConferenceMode();   //default:0,mannual:1,compere:2

        Print.d(TAG, "videoconferencemode = " + videoConferenceMode);
        if (videoConferenceMode == VIDEO_CONFERENCE_MODE_COMPERE) {

          // In compere mode the publisher's machine is looked up by its id. Its call is routed to
          // -1 when this side is the local conference caller, and then to every participant's call
          // number.
          StateMachine sm = m_sdkImpl.findStateMachineByFreePPId(pubID);
          
          if (isConfrenceCaller){
            m_sdkImpl.getEngin().ConferenceVideo(sm.getCallInfo().getCallNo(), -1);
          }
            
          for (Participant p:m_sdkImpl.getParaticipant()){
            m_sdkImpl.getEngin().ConferenceVideo(sm.getCallInfo().getCallNo(), p.getStateMachine().getCallInfo().getCallNo());
          }

        }else if(videoConferenceMode == VIDEO_CONFERENCE_MODE_MANUAL){
          // Manual mode subscribes this call to the publisher through VideoOperator, passing
          // whether this side is the local conference caller.
          m_videoOperator.subConferenceVideo(m_callInfor.getCallNo(), isConfrenceCaller, pubID);
        }
        }
        break;
    case 32:
        {
        // A hangup from this side acts only on the current call id; any other id is only logged.
        // The coders are stopped before the engine call is hung up.
        String callId = event.getCallId();
        if (callId.equals(m_callInfor.getCallId())) {
          m_videoOperator.stopBothCoder(m_callInfor.getCallNo());
          if (m_callInfor.isCalling()) {
            if (m_callInfor.isLocalConferenceCall()) {
              m_sdkImpl.getEngin().Conference(m_callInfor.getCallNo(), 0);
              m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getOwnFreePPId(),  //conference end
                                                                           m_callInfor.getCallId(),
                                                                           m_callInfor.getCallFreeppId(),
                                                                           3,
                                                                           0);
            } else if (m_callInfor.isServerConferenceCall()) {
              m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getCallFreeppId(),
                                                                           m_callInfor.getCallId(),
                                                                           m_callInfor.getOwnFreePPId(),
                                                                           3,
                                                                           0);
            } else {
              m_sdkImpl.getFreeppSdkEventListener().onCallStateEvent(m_callInfor.getCallId(), 4, 0);
            }
          } else if (!m_callInfor.isLocalConferenceCall() && !m_callInfor.isServerConferenceCall()) {
            m_sdkImpl.getFreeppSdkEventListener().onCallStateEvent(m_callInfor.getCallId(), 4, 0);
          } else {
            m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getCallFreeppId(),
                                                                         m_callInfor.getCallId(),
                                                                         m_callInfor.getOwnFreePPId(),
                                                                         3,
                                                                         0);
            // A conference callee also clears the SDK's conference state map.
            m_sdkImpl.getFreeppState().clear();
          }
          // Hanging up here and then setting the call number to -1 keeps switchState(IDLE) from
          // hanging up the same call a second time.
          m_sdkImpl.hangUp(m_callInfor.getCallNo());
          m_callInfor.setCallNo(-1);
          switchState(State.IDLE);
        } else {
          Print.w(TAG, "TYPE_UI_HANGUP processOnTalkState error callid callid = " + callId + " currentCallid = " + m_callInfor.getCallId());
        }
        }
        break;
    case 33:
        {
        String callId = event.getCallId();
        if (callId.equals(m_callInfor.getCallId())) {
          // The hold value from the event goes to the engine unchanged, and only when the call id
          // matches.
          int hold = event.getHold();
          int callNo = m_callInfor.getCallNo();
          m_sdkImpl.getEngin().hold(callNo, hold);
        } else {
          Print.w(TAG, "TYPE_UI_HOLD processOnTalkState error callid callid = " + callId + " currentCallid = " + m_callInfor.getCallId());
        }
        }
        break;
    case 34:
        {
        // A matching id mutes this call's number. With another id, a caller mutes -1 in a local
        // conference or its own call number in a server conference, while a callee only logs.
        String hangupID = event.getCallId();
        int mute = event.getMute();
       
        if (hangupID.equals(m_callInfor.getCallId())) {
          int callNo = m_callInfor.getCallNo();
          m_sdkImpl.getEngin().mute(callNo, mute);
          
        } else {
          if (m_callInfor.isCalling()){
            if (m_callInfor.isLocalConferenceCall()){
              m_sdkImpl.getEngin().mute(-1, mute);
              
            }else if (m_callInfor.isServerConferenceCall()){
              m_sdkImpl.getEngin().mute(m_callInfor.getCallNo(), mute);
            }
          }else{
            Print.w(TAG, "TYPE_UI_MUTE processOnTalkState error callid callid = " + hangupID + " currentCallid = " + m_callInfor.getCallId());
          }
        }
        }
        break;
    case 35:
        {
        boolean isSpeakerOn = event.isSpeakerOn();
        // Only the speakerphone flag changes; the audio mode chosen by setAudioMode stays as it
        // is.
        AudioManager mAudioMgr = (AudioManager) FreePPSDKContext.getContext().getSystemService(android.content.Context.AUDIO_SERVICE);
        mAudioMgr.setSpeakerphoneOn(isSpeakerOn); 
        }
        break;
    case 36:
        {
        int camera = event.getCamera();
        // Switches to the camera given by the event for this call number.
        m_videoOperator.switchCamera(m_callInfor.getCallNo(),camera);
        }
        break;  
    default:
        break;
    }
  }


  /**
   * Handles events for a connected audio call, which covers types 1, 3 and 5 after CONNECTING. It
   * shares the teardown, hold and mute logic of processOnVideoState without the coder steps, and
   * adds the TCP channel check of event 55.
   */
  private void processOnTalkState(CallEvent event) {
      switch (event.getType()) {
      case 14:
          {
              // As in the VIDEO handler, clearing the call number first stops switchState(IDLE)
              // from hanging up again. The reason is 0 with the network up and 6 without it.
              m_callInfor.setCallNo(-1);
              switchState(State.IDLE);
              int reason = 0;
              
              if(Utils.isNetworkAvaliable(FreePPSDKContext.getContext())){
                reason = 0;
              } else{
                reason = 6;
              }

              if (m_callInfor.isCalling()){
                if (m_callInfor.isLocalConferenceCall()) {
                  m_sdkImpl.getEngin().Conference(m_callInfor.getCallNo(), 0);

                  // Each other participant's call gets subConferenceList with state 3 for this
                  // peer, and the peer's own entry is skipped.
                  for (Participant p:m_sdkImpl.getParaticipant()){

                    if(p.getFreeppId().equals(m_callInfor.getCallFreeppId())){
                      Print.i(TAG," It is yourself so do nothing.");
                    }else{
                      StateMachine sm = p.getStateMachine();
                      m_videoOperator.subConferenceList(
                                                      sm.getCallInfo().getCallNo(),
                                                      m_callInfor.getCallFreeppId(),
                                                      3);
                    }

                  }
                  m_sdkImpl.removeParaticipant(m_callInfor.getCallFreeppId());  //delete this participant
                  m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getOwnFreePPId(),
                                                                     m_callInfor.getCallId(),
                                                                     m_callInfor.getCallFreeppId(),
                                                                     3,
                                                                     reason);

                }else if (m_callInfor.isServerConferenceCall()) {
                  // A server conference end removes the participant, clears the conference state
                  // map and always reports reason 0.
                  m_sdkImpl.removeParaticipant(m_callInfor.getCallFreeppId());  //delete this participant
                  m_sdkImpl.getFreeppState().clear();
                  m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getCallFreeppId(),
                                                                       m_callInfor.getCallId(),
                                                                       m_callInfor.getOwnFreePPId(),
                                                                       3,
                                                                       0);
                  
                } else {
                  m_sdkImpl.getFreeppSdkEventListener()
                  .onCallStateEvent(m_callInfor.getCallId(),
                                    4,
                                    reason);
                }

              }else{
                if (m_callInfor.isLocalConferenceCall() || m_callInfor.isServerConferenceCall()) {
                    m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getCallFreeppId(),
                                                                                 m_callInfor.getCallId(),
                                                                                 m_callInfor.getOwnFreePPId(),
                                                                                 3,
                                                                                 reason);
                } else {
                    m_sdkImpl.getFreeppSdkEventListener().onCallStateEvent(m_callInfor.getCallId(),
                                                                   4,
                                                                   reason);
                }
              }
          }
          break;
      case 15:
        {
        //hold = true, unhold = false
        boolean hold = ((Boolean)(event.isHold())).booleanValue();
        // Hold maps to 0 and unhold to 1 for call state 3. A local conference caller sends no
        // report.
        int holdFlag = hold ? 0 : 1;
        
        if (m_callInfor.isCalling()){
          if(!m_callInfor.isLocalConferenceCall()){
            m_sdkImpl.getFreeppSdkEventListener()
              .onCallStateEvent(m_callInfor.getCallId(),
                                3,
                                holdFlag);
          }
        }else{
            m_sdkImpl.getFreeppSdkEventListener()
              .onCallStateEvent(m_callInfor.getCallId(),
                                3,
                                holdFlag);
        }
        }
        break;
      case 21:
            // Unlike the VIDEO and CONNECTING handlers, a second incoming call here pushes no
            // reject and is reported with flag 1.
            m_sdkImpl.getFreeppSdkEventListener()
            .onReceiveCallEvent(event.getCallId(),
                                event.getCallFreeppId(),
                                event.getCallName(),
                                event.getCallType(),
                                1);
            break;
      case 32:
          {
          String callId = event.getCallId();
          if (callId.equals(m_callInfor.getCallId())) {
            // Uses the same hangup reporting as the VIDEO handler, without the coder stop.
            if (m_callInfor.isCalling()) {
              if (m_callInfor.isLocalConferenceCall()) {
                m_sdkImpl.getEngin().Conference(m_callInfor.getCallNo(), 0);
                m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getOwnFreePPId(),  //conference end
                                                                             m_callInfor.getCallId(),
                                                                             m_callInfor.getCallFreeppId(),
                                                                             3,
                                                                             0);
              } else if (m_callInfor.isServerConferenceCall()) {
                m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getCallFreeppId(),
                                                                             m_callInfor.getCallId(),
                                                                             m_callInfor.getOwnFreePPId(),
                                                                             3,
                                                                             0);
              } else {
                m_sdkImpl.getFreeppSdkEventListener().onCallStateEvent(m_callInfor.getCallId(), 4, 0);
              }
            } else if (!m_callInfor.isLocalConferenceCall() && !m_callInfor.isServerConferenceCall()) {
              m_sdkImpl.getFreeppSdkEventListener().onCallStateEvent(m_callInfor.getCallId(), 4, 0);
            } else {
              m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getCallFreeppId(),
                                                                           m_callInfor.getCallId(),
                                                                           m_callInfor.getOwnFreePPId(),
                                                                           3,
                                                                           0);
              m_sdkImpl.getFreeppState().clear();
            }
            // Explicit hangup followed by clearing the call number, so switchState(IDLE) does not
            // hang up again.
            m_sdkImpl.hangUp(m_callInfor.getCallNo());
            m_callInfor.setCallNo(-1);
            switchState(State.IDLE);
          } else {
            Print.w(TAG, "TYPE_UI_HANGUP processOnTalkState error callid callid = " + callId + " currentCallid = " + m_callInfor.getCallId());
          }
          }
          break;
      case 33:
          {
          String callId = event.getCallId();
          if (callId.equals(m_callInfor.getCallId())) {
            int hold = event.getHold();
            int callNo = m_callInfor.getCallNo();
            m_sdkImpl.getEngin().hold(callNo, hold);
          } else {
            Print.w(TAG, "TYPE_UI_HOLD processOnTalkState error callid callid = " + callId + " currentCallid = " + m_callInfor.getCallId());
          }
          }
          break;
      case 34:
          {
          String hangupID = event.getCallId();
          int mute = event.getMute();
          // A matching id mutes this call. Otherwise a caller mutes -1 in a local conference or
          // its own call in a server conference, and a callee only logs.
          if (hangupID.equals(m_callInfor.getCallId())) {
            int callNo = m_callInfor.getCallNo();
            m_sdkImpl.getEngin().mute(callNo, mute);
            
          } else {
            if (m_callInfor.isCalling()){
              if (m_callInfor.isLocalConferenceCall()){
                m_sdkImpl.getEngin().mute(-1, mute);
              }else if(m_callInfor.isServerConferenceCall()){
                m_sdkImpl.getEngin().mute(m_callInfor.getCallNo(), mute);
              }
            }else{
              Print.w(TAG, "TYPE_UI_MUTE processOnTalkState error callid callid = " + hangupID + " currentCallid = " + m_callInfor.getCallId());
            }
          }
          }
          break; 
      case 35:
          {
          boolean isSpeakerOn = event.isSpeakerOn();
          AudioManager mAudioMgr = (AudioManager) FreePPSDKContext.getContext().getSystemService(android.content.Context.AUDIO_SERVICE);
          // Changes only the speakerphone route, not the audio mode.
          mAudioMgr.setSpeakerphoneOn(isSpeakerOn); 
          }
          break;
      case 55://query if the TCP channel is ok

        m_uiHandler.removeCallbacks(m_queryQcsTask);  //stop re-sending
        // The event's QCS time is passed unchanged to setWaitTime, which the constructor feeds in
        // milliseconds. A value of 0 or less leaves the check timer unstarted here.
        m_qcsTime = event.getQCSTime();
        if (m_qcsTime > 0) {
          m_qcsWaitTimeout.setWaitTime(m_qcsTime);
          m_qcsWaitTimeout.start();
        }
        break;
        
      default:
          break;
      }
  }

  /**
   * Last QCS time received with event 55. m_executeWorkListener also returns it while a call
   * number is set.
   */
  private long m_qcsTime;
  

  /**
   * Handles the step between answering or dialing and media. Event 12 moves the call to TALKING or
   * VIDEO according to its type and reports it; the other cases cover rejects, push and UI
   * hangups, and stray engine calls.
   */
  private void processOnConnectionState(CallEvent event) {
      switch (event.getType()) {
      case 12:
            // Types 5 and 6 send a QCS text over the engine call and repeat it every 10 s through
            // m_queryQcsTask. The repeat is removed only by event 55 in TALKING, or ends once the
            // call number is -1. For example, peer id P gives the text QCS {"ci":"P"}. Type 5
            // moves to TALKING and type 6 to VIDEO.
            if (5 == m_callInfor.getCallType() || 6 == m_callInfor.getCallType()) {
              int iaxNo = m_callInfor.getCallNo();

              if (iaxNo > -1) { 
                String cmd = "QCS {\"ci\":\"" + m_callInfor.getCallFreeppId() + "\"}";
                m_sdkImpl.getEngin().SendText(iaxNo, cmd,0);
                
                Print.i(TAG,"---------SendText---------------"+cmd);
                
              m_uiHandler.postDelayed(m_queryQcsTask, 10*1000);
              }else{
                Print.e(TAG, "iaxNo was null " + iaxNo);
              }
              
              if(5 == m_callInfor.getCallType()){ 
                  switchState(State.TALKING);
              }else{
                  switchState(State.VIDEO);
              }  
              //notify UI refresh videoConferencelist
              m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getCallFreeppId(),
                                                                         m_callInfor.getCallId(),
                                                                         m_callInfor.getOwnFreePPId(),
                                                                         2,
                                                                         0);
            } else if (3 == m_callInfor.getCallType() || 4 == m_callInfor.getCallType()) {
                    // Types 3 and 4 are conference legs: 3 moves to TALKING and 4 moves to VIDEO.
                    if (3 == m_callInfor.getCallType()) {
                      switchState(State.TALKING);
                    } else {
                      switchState(State.VIDEO);
                    }
                    
                    // Only the caller of the conference updates the participant lists; a callee
                    // only reports the connection.
                    if (m_callInfor.isCalling()){
                      for (Participant p:m_sdkImpl.getParaticipant()) {
                          
                           if(p.getFreeppId().equals(m_callInfor.getCallFreeppId())){
                              Print.i(TAG," It is yourself so do nothing.");
                           }else{
                        // Each other participant's state sets how it is listed to this peer:
                        // TALKING or VIDEO gives 2, IDLE gives 3, and anything else keeps 1. For
                        // example, a participant still CONNECTING is listed as 1, while this peer
                        // is always listed to it as 2.
                        int type = 1;//validation
                        StateMachine sm = p.getStateMachine();
                        if(sm.getCallStateMachineState() == State.TALKING || 
                           sm.getCallStateMachineState() == State.VIDEO){
                          type = 2;//ongoing
                        }else if(sm.getCallStateMachineState() == State.IDLE){
                          type = 3;//ended
                        }
  
                        //refresh others state
                        m_videoOperator.subConferenceList(
                          sm.getCallInfo().getCallNo(),
                          m_callInfor.getCallFreeppId(),
                          2);
                        //refresh yourself state
                        m_videoOperator.subConferenceList(
                          m_callInfor.getCallNo(),
                          p.getFreeppId(),
                          type);
  
                     }
                    
                  } 
                    
                    // Video conference legs (type 4) configure conference video before the call
                    // joins the engine conference.
                    if (4 == m_callInfor.getCallType()){
                      m_videoOperator.configConferenceVideo(m_callInfor.getCallNo());
                    }
                    
                    // Marks this call with 1 in the engine conference; the hangup and disconnect
                    // paths pass 0 for the same call number.
                    m_sdkImpl.getEngin().Conference(m_callInfor.getCallNo(), 1);
                    
                    //validate and open this participant
                    m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getOwnFreePPId(),  //conference established
                                                                               m_callInfor.getCallId(),
                                                                               m_callInfor.getCallFreeppId(),
                                                                               2,
                                                                               0);
                    // Records the peer with state 2 in the SDK's conference state map.
                    m_sdkImpl.getFreeppState().put(m_callInfor.getCallFreeppId(),   //put others into conference cache
                                                   2);
                  }else{
                    // The callee side of a conference reports state 2 with the peer's id first.
                    m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getCallFreeppId(),  //conference established
                                                                               m_callInfor.getCallId(),
                                                                               m_callInfor.getOwnFreePPId(),
                                                                               2,
                                                                               0);
                  }
            } else if (1 == m_callInfor.getCallType()) {
                // Plain audio (1) and video (2) calls only switch state and report call state 2.
                // Any other call type leaves the machine in CONNECTING.
                switchState(State.TALKING);
                m_sdkImpl.getFreeppSdkEventListener()
                .onCallStateEvent( m_callInfor.getCallId(),
                                  2,
                                  0);
            } else if (2 == m_callInfor.getCallType()) {
                switchState(State.VIDEO);
                m_sdkImpl.getFreeppSdkEventListener()
                .onCallStateEvent(m_callInfor.getCallId(),
                                  2,
                                  0);
            }
            break;
      case 13:
          // Any engine call that arrives while already connecting is hung up by its own number,
          // and the state does not change.
          m_sdkImpl.getEngin().hangup(event.getCallNo());
          break;
      case 14:
          {
          int reason = 0;
          if (!Utils.isNetworkAvaliable(FreePPSDKContext.getContext())) {
            reason = 6;
          }
          // The callee side reports this as a rejected incoming call (final argument 2), with the
          // call id and the peer id as the first two arguments. The caller side reports a
          // conference end with reason 10, or a call end with 6 when the network is down and 0
          // otherwise.
          if (!m_callInfor.isCalling()) {
            m_sdkImpl.getFreeppSdkEventListener()
                     .onReceiveCallEvent(m_callInfor.getCallId(),
                                         m_callInfor.getCallFreeppId(),
                                         m_callInfor.getCallName(),
                                         m_callInfor.getCallType(),
                                         2);
          } else if (m_callInfor.isLocalConferenceCall()) {
            m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getOwnFreePPId(),
                                                                         m_callInfor.getCallId(),
                                                                         m_callInfor.getCallFreeppId(),
                                                                         3,
                                                                         10);
          } else if (m_callInfor.isServerConferenceCall()) {
            m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getCallFreeppId(),
                                                                         m_callInfor.getCallId(),
                                                                         m_callInfor.getOwnFreePPId(),
                                                                         3,
                                                                         10);
          } else {
            m_sdkImpl.getFreeppSdkEventListener().onCallStateEvent(m_callInfor.getCallId(), 4, reason);
          }
          switchState(State.IDLE);
          }
          break;
      case 21:
          // A new incoming call while connecting is rejected with an RCK push (reason 2) and
          // reported with flag 2.
          CallUtil.pushRCKRejectMessage(event.getCallId(), event.getCallFreeppId(), 2, event.getCallType());
          m_sdkImpl.getFreeppSdkEventListener()
                   .onReceiveCallEvent(event.getCallId(),
                                       event.getCallFreeppId(),
                                       event.getCallName(),
                                       event.getCallType(),
                                       2);
          break;
      case 32:
          {
          // For a matching id, the caller pushes an RCL message and the callee pushes an RCK
          // message carrying the event's hangup reason. The call number is not cleared here, so
          // switchState(IDLE) hangs up the engine call.
          String hangupID = event.getCallId();
          if (hangupID.equals(m_callInfor.getCallId())) {
            if(m_callInfor.isCalling()){
              CallUtil.pushRCLRejectMessage(hangupID, m_callInfor.getCallFreeppId(), m_callInfor.getOwnFreePPId(), m_callInfor.getOwnAppAccount(), m_callInfor.getCallType());  //send Hangup message
              
              if (m_callInfor.isLocalConferenceCall()) {
                m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getOwnFreePPId(),  //conference end
                                                                           m_callInfor.getCallId(),
                                                                           m_callInfor.getCallFreeppId(),
                                                                           3,
                                                                           0);
              }   else if (m_callInfor.isServerConferenceCall()) {  
                m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getCallFreeppId(),
                                                                           m_callInfor.getCallId(),
                                                                           m_callInfor.getOwnFreePPId(),
                                                                           3,
                                                                           0);
              }else {
                  m_sdkImpl.getFreeppSdkEventListener().onCallStateEvent(m_callInfor.getCallId(),
                                                       4,
                                                       0);  
              }   

            }else{
              CallUtil.pushRCKRejectMessage(hangupID, m_callInfor.getCallFreeppId(), event.getHangupReason(), m_callInfor.getCallType()); 
              
              m_sdkImpl.getFreeppSdkEventListener()
              .onCallStateEvent(m_callInfor.getCallId(),
                                4,
                                0); 
            }  
            switchState(State.IDLE);
          }else {
            Print.w(TAG, "TYPE_UI_HANGUP processOnConnectionState error callid callid = " + hangupID + " currentCallid = " + m_callInfor.getCallId());
          }
          }
          break;
      case 22:
          {
          String callId = event.getCallId();
          if (callId.equals(m_callInfor.getCallId())) {
            // A callee reports a rejected incoming call (flag 2). A local conference caller gets
            // conference state 3 with reason 3 when the reject reason is IN_FREEPP_CALL, and 2
            // otherwise. Every other caller gets call state 4 with the same 3 or 2.
            if(!m_callInfor.isCalling()){
                m_sdkImpl.getFreeppSdkEventListener()
                         .onReceiveCallEvent(callId,
                                             m_callInfor.getCallFreeppId(),
                                             m_callInfor.getCallName(),
                                             m_callInfor.getCallType(),
                                             2);
            } else if (m_callInfor.isLocalConferenceCall()) {
                if (event.getRejectReason() == RejectReason.IN_FREEPP_CALL){
                  m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getOwnFreePPId(),  //conference end
                      m_callInfor.getCallId(),
                      m_callInfor.getCallFreeppId(),
                      3,
                      3);
                }else{
                  m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getOwnFreePPId(),  //conference end
                                                                               m_callInfor.getCallId(),
                                                                               m_callInfor.getCallFreeppId(),
                                                                               3,
                                                                               2);
                }  
            }
            else{ 
              if (event.getRejectReason() == RejectReason.IN_FREEPP_CALL){
                m_sdkImpl.getFreeppSdkEventListener()
                         .onCallStateEvent(m_callInfor.getCallId(),
                                           4,
                                           3);
              }else {
                m_sdkImpl.getFreeppSdkEventListener()
                         .onCallStateEvent(m_callInfor.getCallId(),
                                           4,
                                           2);
              }
            } 
            switchState(State.IDLE);
          }else {
            Print.w(TAG, "TYPE_PUSH_HANGUP processOnConnectionState error callid callid = " + callId + " currentCallid = " + m_callInfor.getCallId());
          }
          }
          break;
      case 56:
        // Event 56 reports call state 1 again, and only for plain audio calls (type 1).
        if (1 == m_callInfor.getCallType()) {
          m_sdkImpl.getFreeppSdkEventListener().onCallStateEvent(m_callInfor.getCallId(), 1, 0);
        }
        break;
      default:
          break;
      }
  }


  /**
   * Handles an incoming call while it rings, before the user answers.
   */
  private void processOnRingState(CallEvent event) {
      // Only an event for the ringing call's id stops the callee timeout; an incoming call or
      // hangup for a different id leaves it running.
      if (m_callInfor.getCallId().equals(event.getCallId())) {
        m_calleeWaitTimeoutHangup.stop();
      }
      switch (event.getType()) {
      case 21:
            Print.w(TAG, "TYPE_PUSH_INCOMING processOnRingState");
            // A second incoming call while ringing is rejected with an RCK push (reason 2) and
            // reported with flag 2.
            CallUtil.pushRCKRejectMessage(event.getCallId(), event.getCallFreeppId(), 2, event.getCallType());
            m_sdkImpl.getFreeppSdkEventListener()
                     .onReceiveCallEvent(event.getCallId(),
                                         event.getCallFreeppId(),
                                         event.getCallName(),
                                         event.getCallType(),
                                         2);
            break;
      case 22:
            {
            String callId = event.getCallId();
            // The caller cancelled before the user answered, and the listener gets a rejected
            // incoming call with flag 2.
            if (callId.equals(m_callInfor.getCallId())) {
              m_sdkImpl.getFreeppSdkEventListener()
              .onReceiveCallEvent(callId,
                                  m_callInfor.getCallFreeppId(),
                                  m_callInfor.getCallName(),
                                  m_callInfor.getCallType(),
                                  2);
              switchState(State.IDLE);
            }else {
              Print.w(TAG, "TYPE_PUSH_HANGUP processOnRingState error callid callid = " + callId + " currentCallid = " + m_callInfor.getCallId());
            }
            }
            break;
      case 23:
            Print.w(TAG, "TYPE_TIMEOUT_HANGUP processOnRingState");
            // The ring timeout (event 23, fired by m_calleeTimeout) pushes an RCK reject with
            // reason 3, except for types 5 and 6, which push nothing. Conferences report state 3
            // with reason 7, and plain calls report a rejected incoming call.
            if(m_callInfor.getCallType() != 5 &&
               m_callInfor.getCallType() != 6){
              CallUtil.pushRCKRejectMessage(m_callInfor.getCallId(), m_callInfor.getCallFreeppId(), 3, m_callInfor.getCallType());
            }
            
            if (m_callInfor.isLocalConferenceCall() || m_callInfor.isServerConferenceCall()) {
              m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getCallFreeppId(),
                                                                           m_callInfor.getCallId(),
                                                                           m_callInfor.getOwnFreePPId(),
                                                                           3,
                                                                           7);
            }else{
              m_sdkImpl.getFreeppSdkEventListener()
              .onReceiveCallEvent(m_callInfor.getCallId(),
                                  m_callInfor.getCallFreeppId(),
                                  m_callInfor.getCallName(),
                                  m_callInfor.getCallType(),
                                  2);
            }
            
            switchState(State.IDLE);
            break;
      case 31:
              {
              // The audio mode is set before the id check, so it is applied even when the answer
              // names a different call id.
              setAudioMode(true);
              String callId = event.getCallId();
              
              if (callId.equals(m_callInfor.getCallId())) {
                switchState(State.CONNECTING);
                int iaxNo = -1;
                
                // Types 5 and 6 dial through forwardPPCallDail and the rest through ppCallDail,
                // both using the caller's server stored from the incoming event. The returned
                // number becomes the call number that CONNECTING and teardown use.
                if (m_callInfor.getCallType() == 5
                    || m_callInfor.getCallType() == 6){
                  iaxNo = m_sdkImpl.forwardPPCallDail(m_callInfor.getCallId(), m_callInfor.getCallFreeppId(), m_callInfor.getCallServer());
                  
                }else{
                  iaxNo = m_sdkImpl.ppCallDail(m_callInfor.getCallId(), m_callInfor.getCallFreeppId(), m_callInfor.getCallServer());
                }
                
                m_callInfor.setCallNo(iaxNo);
                // Conference calls report state 1 with the peer's id first; plain calls report
                // call state 1.
                if (m_callInfor.isLocalConferenceCall() || m_callInfor.isServerConferenceCall()) {
                    m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getCallFreeppId(),
                                                                                 m_callInfor.getCallId(),
                                                                                 m_callInfor.getOwnFreePPId(),
                                                                               1,
                                                                               0);
                } else {
                    m_sdkImpl.getFreeppSdkEventListener().onCallStateEvent(m_callInfor.getCallId(),
                                                                     1,
                                                                     0);
                }
              } else {
                Print.w(TAG, "TYPE_UI_ANSWER processOnRingState error callid = " + callId + " currentCallid = " + m_callInfor.getCallId());
              }
              }
              break;
      case 32:
        
                String hangupID = event.getCallId();
                if (hangupID.equals(m_callInfor.getCallId())) {
                  {
                    // A UI hangup while ringing pushes an RCK reject with the event's hangup
                    // reason, except for types 5 and 6. The state becomes IDLE before the listener
                    // is told, and the report always uses reason 0.
                    if (m_callInfor.getCallType() != 5
                        && m_callInfor.getCallType() != 6){
                      CallUtil.pushRCKRejectMessage(m_callInfor.getCallId(), m_callInfor.getCallFreeppId(), event.getHangupReason(), m_callInfor.getCallType());
                    }
                    
                    switchState(State.IDLE);
                    
                    if (m_callInfor.isLocalConferenceCall() || m_callInfor.isServerConferenceCall()) {
                        m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getCallFreeppId(),
                                                                                     m_callInfor.getCallId(),
                                                                                     m_callInfor.getOwnFreePPId(),
                                                                                   3,
                                                                                   0);
                    } else {
                        m_sdkImpl.getFreeppSdkEventListener().onCallStateEvent(m_callInfor.getCallId(),
                                                                       4,
                                                                       0);
                    }              
                  } 
                } else {
                  Print.w(TAG, "TYPE_UI_HANGUP processOnRingState error callid callid = " + hangupID + " currentCallid = " + m_callInfor.getCallId());
                }
                break;
      default:
            break;
      }
  }


  /**
   * Handles an outgoing call after the HTTP dial succeeded and before the callee's engine call
   * arrives.
   */
  private void processOnReadyState(CallEvent event) {
      // Stops the call timeout on every event handled in READY, whatever its type.
      m_waitTimeNoticeThread.stop();
      
      switch (event.getType()) {
      case 13:
              // The callee's engine call for this call id is answered and its number stored. An
              // engine call carrying another id is hung up.
              if (m_callInfor.getCallId().equals(event.getCallId())) {
                switchState(State.CONNECTING);
                m_callInfor.setCallNo(event.getCallNo());
                m_sdkImpl.getEngin().answer(event.getCallNo()); 
                if (m_callInfor.isLocalConferenceCall()) {
                m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getOwnFreePPId(),
                                                                           m_callInfor.getCallId(),
                                                                           m_callInfor.getCallFreeppId(),
                                                                           1,
                                                                           0);
                } else {
                m_sdkImpl.getFreeppSdkEventListener().onCallStateEvent(m_callInfor.getCallId(),
                                                                     1,
                                                                     0);
               }
              } else {
                m_sdkImpl.getEngin().hangup(event.getCallNo());
              }
              break;
      case 21:
            // A new incoming call is rejected with an RCK push (reason 2) and reported with flag
            // 1.
            CallUtil.pushRCKRejectMessage(event.getCallId(), event.getCallFreeppId(), 2, event.getCallType());
            m_sdkImpl.getFreeppSdkEventListener()
            .onReceiveCallEvent(event.getCallId(),
                                event.getCallFreeppId(),
                                event.getCallName(),
                                event.getCallType(),
                                1);
            break;
      case 32:
            // A user hangup before the callee answers pushes an RCL message and reports the end
            // with reason 0.
            switchState(State.IDLE);
            CallUtil.pushRCLRejectMessage(m_callInfor.getCallId(), m_callInfor.getCallFreeppId(), m_callInfor.getOwnFreePPId(), m_callInfor.getOwnAppAccount(), m_callInfor.getCallType());
            if (m_callInfor.isLocalConferenceCall()) {
                m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getOwnFreePPId(),  //conference end
                                                                           m_callInfor.getCallId(),
                                                                           m_callInfor.getCallFreeppId(),
                                                                           3,
                                                                           0);
            } 
            else {
              m_sdkImpl.getFreeppSdkEventListener().onCallStateEvent(m_callInfor.getCallId(),
                                                                     4,
                                                                     0);
            }
            
            break;
      case 22:
        {
        String callId = event.getCallId();
        if (callId.equals(m_callInfor.getCallId())) {
          switchState(State.IDLE);
          // A push hangup reports reason 3 when the reject reason is IN_FREEPP_CALL and 2
          // otherwise, as conference state 3 for a local conference and call state 4 for anything
          // else.
          if (event.getRejectReason() == RejectReason.IN_FREEPP_CALL){
            if (m_callInfor.isLocalConferenceCall()) {
              m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getOwnFreePPId(),  //conference end
                  m_callInfor.getCallId(),
                  m_callInfor.getCallFreeppId(),
                  3,
                  3);
            } else {
              m_sdkImpl.getFreeppSdkEventListener().onCallStateEvent(m_callInfor.getCallId(),
                  4,
                  3);
            }
          }else{
            if (m_callInfor.isLocalConferenceCall()) {
              m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getOwnFreePPId(),  //conference end
                  m_callInfor.getCallId(),
                  m_callInfor.getCallFreeppId(),
                  3,
                  2);
            } else {
              m_sdkImpl.getFreeppSdkEventListener().onCallStateEvent(m_callInfor.getCallId(),
                  4,
                  2);
            }
          }
          
        }else {
            Print.w(TAG, "TYPE_PUSH_HANGUP processOnConnectionState error callid callid = " + callId + " currentCallid = " + m_callInfor.getCallId());
        }
        }
        break;
      case 53:
              {
              switchState(State.IDLE);
              // Uses the same reject reasons that creatQueryCalleeRingEvent receives in
              // threadCallback. OFFLINE gives 1, NETWORK 6, NO_ANSWER 4, and anything else,
              // SERVER_BUSY included, gives 11. For example, a ring query answering status "1"
              // becomes NO_ANSWER there and reason 4 here.
              int reason = 0;
              if (RejectReason.OFFLINE == event.getRejectReason()) {
                reason = 1;
              } else if (RejectReason.NETWORK == event.getRejectReason()) {
                reason = 6;
              } else if (RejectReason.NO_ANSWER == event.getRejectReason()) {
                reason = 4;
              } else {
                reason = 11;
              }
              if (m_callInfor.isLocalConferenceCall()) {
                  m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getOwnFreePPId(),  //conference end
                                                                             m_callInfor.getCallId(),
                                                                             m_callInfor.getCallFreeppId(),
                                                                             3,
                                                                             reason);
              } else {
                  m_sdkImpl.getFreeppSdkEventListener()
                           .onCallStateEvent(m_callInfor.getCallId(),
                                             4,
                                             reason);
              }
              }
              break;
      case 36:
          {
          int camera = event.getCamera();
          // The camera can be switched before the call connects, using the current call number.
          m_videoOperator.switchCamera(m_callInfor.getCallNo(),camera);
          }
          break;
      case 37:
          {
          boolean enable = event.getPreview();
          // Turns the local preview on or off through VideoOperator while waiting for the callee.
          m_videoOperator.enablePreview(enable);
          }
          break;
      default:
          break;
      }
  }


  /**
   * Handles an outgoing call whose HTTP dial is still in progress.
   */
  private void processOnDialingState(CallEvent event) {
      switch (event.getType()) {
      case 52:
            // A successful dial moves to READY and starts the call timeout. When the timeout
            // expires, m_listener asks the server whether the callee rang.
            if (event.isSucess()) {
              switchState(State.READY);
              m_waitTimeNoticeThread.start();
            
            } else {
              
              // Uses the same reason mapping as the FINDING handler. For example, result code 1000
              // becomes SERVER_BUSY in threadCallback and is reported here as reason 11.
              int reason = 0;
              if (event.getRejectReason()==RejectReason.SERVER_BUSY)
                reason = 11;
              else if (event.getRejectReason()==RejectReason.UNFREEPP)
                reason = 5;
              else if (event.getRejectReason()==RejectReason.USER_UNAVAILABLE)
                reason = 9;
              else if (event.getRejectReason()==RejectReason.OFFLINE)
                reason = 1;
              else
                reason = 6;
              
              // In a local conference the caller's report puts the own id first and the callee's
              // report puts the peer id first. Server conferences always put the peer id first.
              if (m_callInfor.isLocalConferenceCall()) {
                if (m_callInfor.isCalling()){
                  m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getOwnFreePPId(),  //conference end
                                                                               m_callInfor.getCallId(),
                                                                               m_callInfor.getCallFreeppId(),
                                                                               3,
                                                                               reason);
                }else{
                  m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getCallFreeppId(),  //conference end
                                                                               m_callInfor.getCallId(),
                                                                               m_callInfor.getOwnFreePPId(),
                                                                               3,
                                                                               reason);
                }
              } else {
                  if (m_callInfor.isServerConferenceCall()){
                    m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getCallFreeppId(),  //conference end
                                                                                 m_callInfor.getCallId(),
                                                                                 m_callInfor.getOwnFreePPId(),
                                                                                 3,
                                                                                 reason);
                  }else{
                    m_sdkImpl.getFreeppSdkEventListener()
                             .onCallStateEvent(m_callInfor.getCallId(),
                                               4,
                                               reason);
                  }
              }
              switchState(State.IDLE);
            }
            break;
      case 53:
            {
            // Uses the same reject-reason mapping as the READY handler.
            switchState(State.IDLE);
            int reason = 0;
            if (RejectReason.OFFLINE == event.getRejectReason()) {
              reason = 1;
            } else if (RejectReason.NETWORK == event.getRejectReason()) {
              reason = 6;
            } else if (RejectReason.NO_ANSWER == event.getRejectReason()) {
              reason = 4;
            } else {
              reason = 11;
            }
            if (m_callInfor.isLocalConferenceCall()) {
                m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getOwnFreePPId(),  //conference end
                                                                           m_callInfor.getCallId(),
                                                                           m_callInfor.getCallFreeppId(),
                                                                           3,
                                                                           reason);
            } else {
                m_sdkImpl.getFreeppSdkEventListener()
                         .onCallStateEvent(m_callInfor.getCallId(),
                                           4,
                                           reason);
            }
            }
            break;
      case 21:
            CallUtil.pushRCKRejectMessage(event.getCallId(), event.getCallFreeppId(), 2, event.getCallType());
            m_sdkImpl.getFreeppSdkEventListener()
            .onReceiveCallEvent(event.getCallId(),
                                event.getCallFreeppId(),
                                event.getCallName(),
                                event.getCallType(),
                                1);
            break;
      case 22:
        {
        String callId = event.getCallId();
        if (callId.equals(m_callInfor.getCallId())) {
          switchState(State.IDLE);
          // The reason is 3 for IN_FREEPP_CALL and 2 for any other reject reason.
          int reason = 0;
          if (event.getRejectReason() == RejectReason.IN_FREEPP_CALL){
            reason = 3;
          }else{
            reason = 2;
          }
          
          if (m_callInfor.isLocalConferenceCall()) {
            m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getOwnFreePPId(),  //conference end
                                                                           m_callInfor.getCallId(),
                                                                           m_callInfor.getCallFreeppId(),
                                                                           3,
                                                                           reason);
          } else {
              m_sdkImpl.getFreeppSdkEventListener().onCallStateEvent(m_callInfor.getCallId(),
                  4,
                  reason);
          }
        }else {
            Print.w(TAG, "TYPE_PUSH_HANGUP processOnConnectionState error callid callid = " + callId + " currentCallid = " + m_callInfor.getCallId());
        }
        }
        break;
      case 32:
          switchState(State.IDLE);
          // A user hangup during the dial pushes an RCL message, then the dial thread is cancelled
          // by the IDLE teardown that switchState has already run.
          CallUtil.pushRCLRejectMessage(m_callInfor.getCallId(), m_callInfor.getCallFreeppId(), m_callInfor.getOwnFreePPId(), m_callInfor.getOwnAppAccount(), m_callInfor.getCallType());
          if (m_callInfor.isLocalConferenceCall()) {
              m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getOwnFreePPId(),  //conference end
                                                                             m_callInfor.getCallId(),
                                                                             m_callInfor.getCallFreeppId(),
                                                                             3,
                                                                             0);
          } 
          else {
              m_sdkImpl.getFreeppSdkEventListener().onCallStateEvent(m_callInfor.getCallId(),
                                                                     4,
                                                                     0);
          }
          
          break;
      case 13:
              // The callee's engine call can arrive before the HTTP dial reports back. For this
              // call id it is answered at once and READY is skipped; any other id is hung up.
              if (m_callInfor.getCallId().equals(event.getCallId())) {
                switchState(State.CONNECTING);
                Print.i(TAG, "Shortcut!!!, Recieved Reverse Call before Dialing finish");
                int iaxNo=event.getCallNo();
                m_callInfor.setCallNo(iaxNo);
                m_sdkImpl.getEngin().answer(iaxNo); 
                if (m_callInfor.isLocalConferenceCall()) {
                m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getOwnFreePPId(),
                                                                           m_callInfor.getCallId(),
                                                                           m_callInfor.getCallFreeppId(),
                                                                           1,
                                                                           0);
                } else {
                m_sdkImpl.getFreeppSdkEventListener().onCallStateEvent(m_callInfor.getCallId(),
                                                                     1,
                                                                     0);
               }
              } else {
                m_sdkImpl.getEngin().hangup(event.getCallNo());
              }
              break;
      default:
            break;
      }
  }


  /**
   * Handles an outgoing call while the IAX registration started in IDLE completes.
   */
  private void processOnRegisteringState(CallEvent event) {
      switch (event.getType()) {
      case 11:
            if (event.isSucess()) {
              // Success stores the register id and reports state 1. It then starts the HTTP dial
              // to the host built from the rs_server and rs_port profile values, with this machine
              // as the callback.
              switchState(State.HTTP_DIALING);
              m_callInfor.setRegisterId(event.getRegisterId());
              if (m_callInfor.isLocalConferenceCall()) {
                  m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getOwnFreePPId(),  //conference establishing
                                                                               m_callInfor.getCallId(),
                                                                               m_callInfor.getCallFreeppId(),
                                                                               1,
                                                                               0);
              } else {
                  m_sdkImpl.getFreeppSdkEventListener().onCallStateEvent(m_callInfor.getCallId(),
                                                                         1,
                                                                         0);
              }
              String host =  DBHelpUtil.getProfileValue("rs_server") + ":" + DBHelpUtil.getProfileValue("rs_port");
              m_newCallHttpThread = m_callHttpKit.dial(m_callInfor.getCallFreeppId(), m_callInfor.getCallId(), host, m_callInfor.getCallType(), this);
            } else {
              // On failure the registration is stopped and the id reset to -1 before
              // switchState(IDLE), so the teardown does not stop it a second time. The end is
              // reported with reason 6.
              m_sdkImpl.stopIaxRegister(m_callInfor.getRegisterID());
              m_callInfor.setRegisterId(-1);
              switchState(State.IDLE);
              
              if (m_callInfor.isLocalConferenceCall()) {
                  m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getOwnFreePPId(),  //conference end
                                                                               m_callInfor.getCallId(),
                                                                               m_callInfor.getCallFreeppId(),
                                                                               3,
                                                                               6);
              } else {
                  m_sdkImpl.getFreeppSdkEventListener()
                           .onCallStateEvent(m_callInfor.getCallId(),
                                             4,
                                             6);
              }
            }
            break;
      case 32:
            // A user hangup during registration releases the registration the same way and reports
            // reason 0.
            m_sdkImpl.stopIaxRegister(m_callInfor.getRegisterID());
            m_callInfor.setRegisterId(-1);
            switchState(State.IDLE);
            if (m_callInfor.isLocalConferenceCall()) {
                m_sdkImpl.getFreeppSdkEventListener().onConferenceStateEvent(m_callInfor.getOwnFreePPId(),  //conference end
                                                                             m_callInfor.getCallId(),
                                                                             m_callInfor.getCallFreeppId(),
                                                                             3,
                                                                             0);
            } else {
                m_sdkImpl.getFreeppSdkEventListener().onCallStateEvent(m_callInfor.getCallId(),
                                                                       4,
                                                                       0);
            }
            break;
      case 21:
            // A new incoming call during registration is reported with flag 1 and no reject is
            // pushed.
            m_sdkImpl.getFreeppSdkEventListener()
                     .onReceiveCallEvent(event.getCallId(),
                                         event.getCallFreeppId(),
                                         event.getCallName(),
                                         event.getCallType(),
                                         1);
            break;
      case 13:
              // A stray engine call during registration is hung up by its own number.
              m_sdkImpl.getEngin().hangup(event.getCallNo());
              break;
      default:
            break;
      }
  }


  /**
   * Starts a call from IDLE and returns the call id from m_callInfor. For any other event type it
   * returns whatever id m_callInfor still holds.
   */
  private String processOnIdleState(CallEvent event) {
        
      switch (event.getType()) {
      
      case 21:
            {
            // The state is switched before clean(), so RINGING is set even for call types that the
            // branches below do not handle.
            switchState(State.RINGING);

            m_callInfor.clean();
            
            String ownFreeppId = event.getOwnFreeppId();
            
            //respond call id
            m_callInfor.setOwnFreePPId(ownFreeppId);
            m_callInfor.setOwnAppAccount(event.getOwnAppAccount());
            m_callInfor.setCallId(event.getCallId());
            m_callInfor.setCallFreeppId(event.getCallFreeppId());
            m_callInfor.setCallType(event.getCallType());
            m_callInfor.setCallName(event.getCallName());
            m_callInfor.setCallServer(event.getCallerRs());
            m_callInfor.setCalling(false);
            // Sets the engine caller id using the own id for both the name and the number, with an
            // empty third argument.
            m_sdkImpl.getEngin().setcallerid(ownFreeppId, ownFreeppId, "");
            // Video types 2, 4 and 6 create the renderers before ringing. Conference types 4 and 6
            // are reported with the peer id in the call id slot and type 4, types 3 and 5 are
            // reported as type 3, and types 1 and 2 keep their own type.
            if (2 == m_callInfor.getCallType() || 
                4 == m_callInfor.getCallType() || 
                6 == m_callInfor.getCallType()){
              
              createVideoView();

              // Each handled type starts the ring timeout, and any RINGING event carrying this
              // call id stops it.
              m_calleeWaitTimeoutHangup.start();
              
              if(4 == m_callInfor.getCallType() || 6 == m_callInfor.getCallType()){
                m_sdkImpl.getFreeppSdkEventListener()
                .onReceiveCallEvent(event.getCallFreeppId(),
                                    event.getCallFreeppId(),
                                    event.getCallName(),
                                    4,
                                    1);
              } else{
                m_sdkImpl.getFreeppSdkEventListener()
                .onReceiveCallEvent(event.getCallId(),
                                    event.getCallFreeppId(),
                                    event.getCallName(),
                                    event.getCallType(),
                                    1);
              } 
            } else if (1 == m_callInfor.getCallType()) {
              m_calleeWaitTimeoutHangup.start();
              
              m_sdkImpl.getFreeppSdkEventListener()
               .onReceiveCallEvent(event.getCallId(),
                                   event.getCallFreeppId(),
                                   event.getCallName(),
                                   event.getCallType(),
                                   1);
            } else if (3 == m_callInfor.getCallType() || 5 == m_callInfor.getCallType()) {
              m_calleeWaitTimeoutHangup.start();
              
              m_sdkImpl.getFreeppSdkEventListener()
               .onReceiveCallEvent(event.getCallId(),
                                   event.getCallFreeppId(),
                                   event.getCallName(),
                                   3,
                                   1);
            }
            }
            break;
      case 30:
            {
            m_callInfor.clean();
            
            // Outgoing call: the own id and account come from the event, and calling is set to
            // true.
            String src = event.getOwnFreeppId();

            m_callInfor.setOwnFreePPId(src);
            m_callInfor.setOwnAppAccount(event.getOwnAppAccount());
            m_callInfor.setCallFreeppId(event.getCallFreeppId());
            m_callInfor.setCallType(event.getCallType());
            // The call id is created after the own id is stored, because createCallId reads it.
            m_callInfor.setCallId(createCallId());
            
            m_callInfor.setCalling(true);
            
            // In this branch only types 2 and 4 create renderers; type 6 does not.
            if (2 == m_callInfor.getCallType() || 4 == m_callInfor.getCallType()){
               createVideoView();
            }
            // The call audio mode is applied before registration or lookup begins.
            setAudioMode(true);
            // Types 5 and 6 skip registration and look the callee up over HTTP in FINDING. The
            // other types start IAX registration and wait for its result in REGISTERING.
            if (5 != m_callInfor.getCallType() && 6 != m_callInfor.getCallType()) {
               switchState(State.REGISTERING);
               m_callInfor.setRegisterId(m_sdkImpl.startIaxRegister());
            } else {
              switchState(State.FINDING);
              m_callHttpKit.findCallee(m_callInfor.getCallFreeppId(), this);
            }
            }
            break;
      case 38:
            {
            // Outbound call through a via route. It goes straight to FINDING, stores the via for
            // buildExt, and sets the engine caller id from the event's caller name and number.
            String calleeNumber = event.getCallFreeppId();
            String ownFreeppId = event.getOwnFreeppId();
            switchState(State.FINDING);
            m_callInfor.setCallFreeppId(calleeNumber);
            m_callInfor.setOwnFreePPId(ownFreeppId);
            m_callInfor.setOwnAppAccount(event.getOwnAppAccount());
            m_callInfor.setCallFreeppId(event.getCallFreeppId());
            m_callInfor.setCallType(event.getCallType());
            m_callInfor.setCallId(createCallId());
            m_callInfor.setVia(event.getVia());
            m_sdkImpl.getEngin().setcallerid(event.getCallerName(), ownFreeppId, event.getCallerNumber());
            m_callInfor.setCalling(true);
            m_callHttpKit.findCalleeForOutBound(calleeNumber, this, event.getVia());
            }
            break;
      default:
          break;
      }
      return  m_callInfor.getCallId();
  }


  /**
   * Builds the id from the own id, the epoch time in whole seconds and two characters from
   * RandomUtil. For example, own id A at 1700000000123 ms gives "A-1700000000-" followed by the
   * two characters, so two calls in the same second differ only in that suffix.
   */
  private String createCallId() {
       return m_callInfor.getOwnFreePPId() + "-" + 
           (System.currentTimeMillis()) / 1000 + 
           "-" + 
           RandomUtil.generatePassword(2);
  }



  /**
   * Logs and records the new state. Only IDLE has side effects: it is the shared teardown that
   * every handler relies on when a call ends.
   */
  public void switchState(State state) {
      Print.i(TAG, "from " + m_state + " to " + state);
      m_state = state;
      
      switch (state) {
      case IDLE:
            // Stops all three timers, so no call timeout, ring timeout or QCS wake-up fires for a
            // finished call.
            m_waitTimeNoticeThread.stop();
            m_calleeWaitTimeoutHangup.stop();
            m_qcsWaitTimeout.stop();
            
            // Cancels any HTTP dial or ring query still running and drops the references, so a
            // fresh call starts without them.
            if (m_newCallHttpThread != null) {
              m_newCallHttpThread.cancel();
              m_newCallHttpThread = null;
            }
            
            if (m_queryCallStateHttpThread != null) {
              m_queryCallStateHttpThread.cancel();
              m_queryCallStateHttpThread = null;
            }
            
            
            // m_executeTaskTime is stopped and cleared only when it has been set.
            if (m_executeTaskTime != null) {
              m_executeTaskTime.stop();
              m_executeTaskTime = null;
            }
            
            // A register id above -1 is still held: registration is stopped and the id reset, so a
            // second teardown does nothing here.
            int iaxNo = m_callInfor.getRegisterID();
            if (iaxNo > -1) {
                m_sdkImpl.stopIaxRegister(iaxNo);
                m_callInfor.setRegisterId(-1);
            }
            
            // A call number above -1 is hung up and reset. Handlers that hang up themselves set it
            // to -1 first to avoid a second hangup, and m_queryQcsTask stops rescheduling once it
            // reads -1.
            iaxNo = m_callInfor.getCallNo();
            if (iaxNo > -1){
                m_sdkImpl.hangUp(iaxNo);
                m_callInfor.setCallNo(-1);
            }     
            
            setAudioMode(false);
            // Restores normal audio and removes this machine from the SDK; m_callInfor keeps its
            // values for the reports made after this call.
            m_sdkImpl.removeStateMachine(this);
            break;
      default:
            break;
      }
  }

  /**
   * Runs when the call timeout expires. It takes m_lock, the monitor process also holds, and acts
   * only if the machine is still READY, since an event may have moved it on in the meantime. It
   * then drops the dial request and asks the server whether the callee rang; the answer returns
   * through threadCallback type 100.
   */
  private WaitTimeNoticeThread.WakeUpNotifyListener m_listener = new WaitTimeNoticeThread.WakeUpNotifyListener() {

    @Override
    public void wakeUp() {
      synchronized (m_lock) {
        if (m_state != State.READY) {
            return;
        }
        if (m_newCallHttpThread != null) {
            m_newCallHttpThread.cancel();
            m_newCallHttpThread = null;
        }
        
        m_queryCallStateHttpThread = m_callHttpKit.queryCalleeRing(m_callInfor.getCallFreeppId(),
                                                             m_callInfor.getCallId(),
                                                             StateMachine.this);
      }
    }
    
  };


  /**
   * Turns HTTP results into CallEvents and feeds them to process, so the state handlers run under
   * the same lock. Type 100 builds ring-query events, 101 dial events and 103 finding events; any
   * other type is ignored.
   */
  @Override
  public void threadCallback(ReqResponse result) {
      switch(result.getType()) {
      case 100:
            m_sdkImpl.convertHttpResultCode(result.getResultCode());
            // A result code of 0 with status "1" gives NO_ANSWER, and any other status gives
            // OFFLINE. Non-zero codes give NETWORK when OpCode.isNetworkError says so and
            // SERVER_BUSY otherwise.
            if (result.getResultCode()==0) {
                String status = result.getHttpValue().get("status");
                if (status.equals("1")) {
                  process(CallEvent.creatQueryCalleeRingEvent(RejectReason.NO_ANSWER));
                } else {
                  process(CallEvent.creatQueryCalleeRingEvent(RejectReason.OFFLINE));
                }
            } else {
                if (OpCode.isNetworkError(result.getResultCode())) {
                    process(CallEvent.creatQueryCalleeRingEvent(RejectReason.NETWORK));
                } else {
                  process(CallEvent.creatQueryCalleeRingEvent(RejectReason.SERVER_BUSY));
                }
            }
            break;
      case 101:
            m_sdkImpl.convertHttpResultCode(result.getResultCode());
            // Code 0 with status "1" is a successful dial, and any other status is OFFLINE. Codes
            // 1019 and 1011 map to USER_UNAVAILABLE, 1012 to UNFREEPP, 1000 to SERVER_BUSY, and
            // any other code to NETWORK.
            if (result.getResultCode()==0) {
                String status = result.getHttpValue().get("status");
                if (status.equals("1")) {
                  process(CallEvent.createHttpDialEvent(true, null));
                } else {
                  process(CallEvent.createHttpDialEvent(false,RejectReason.OFFLINE));
                }
            } else {
                if (1019 == result.getResultCode()) { //PP account unavailable
                    process(CallEvent.createHttpDialEvent(false,RejectReason.USER_UNAVAILABLE));
                }else if(1011 == result.getResultCode()){  //PP account invalid
                  process(CallEvent.createHttpDialEvent(false,RejectReason.USER_UNAVAILABLE));
                }else if (result.getResultCode() == 1012){
                  process(CallEvent.createHttpDialEvent(false,RejectReason.UNFREEPP));
                }else if (result.getResultCode() == 1000){
                  process(CallEvent.createHttpDialEvent(false,RejectReason.SERVER_BUSY));
                }else{
                  process(CallEvent.createHttpDialEvent(false,RejectReason.NETWORK));
                }
            }
            break;
            
      case 103:
          // Uses the same code mapping as the dial result but without convertHttpResultCode.
          // Success passes rs_server and rs_port on to the FINDING handler, which joins them as
          // host:port.
          if (result.getResultCode() == 0) {
            String rsIp = result.getHttpValue().get("rs_server");
            String rsPort = result.getHttpValue().get("rs_port");
            process(CallEvent.createFindingCallEvent(true,
                                                     null,
                                                     rsIp,
                                                     rsPort));
          }else {
            if (1019 == result.getResultCode()) { //PP account unavailable
              process(CallEvent.createFindingCallEvent(false,
                                                       RejectReason.USER_UNAVAILABLE,
                                                       null,
                                                       null));
            }else if(1011 == result.getResultCode()){  //PP account invalid
              process(CallEvent.createFindingCallEvent(false,
                                                       RejectReason.USER_UNAVAILABLE,
                                                       null,
                                                       null));
            }else if (result.getResultCode() == 1012){
              process(CallEvent.createFindingCallEvent(false,
                                                       RejectReason.UNFREEPP,
                                                       null,
                                                       null));
            }else if (result.getResultCode() == 1000){
              process(CallEvent.createFindingCallEvent(false,
                                                       RejectReason.SERVER_BUSY,
                                                       null,
                                                       null));
            }else{
              process(CallEvent.createFindingCallEvent(false,
                                                       RejectReason.NETWORK,
                                                       null,
                                                       null));
            }
          }
          break;
      default:
          break;
      }
  }
  
  /**
   * Called with true when a call starts or is answered, and with false from the IDLE teardown. The
   * SDK object is told first. Starting forces the speaker off and sets the chosen mode only if it
   * differs from the current one; ending restores MODE_NORMAL with the speaker off.
   */
  public void setAudioMode(boolean startCall) {
    m_sdkImpl.setAudioMode(startCall);
    
    AudioManager mAudioMgr = (AudioManager) FreePPSDKContext.getContext().getSystemService(android.content.Context.AUDIO_SERVICE);
    if (startCall) {
      int configAudioMode = AudioModeAdapterManager.getInstance().getAudioMode();
      mAudioMgr.setSpeakerphoneOn(false);
      int mode = getAudiomodeByConfigMode(configAudioMode);
      Print.d(TAG,"==========SetAudioMode============ mode = " + mode);

      if (mode == mAudioMgr.getMode()) {
          Print.w(TAG,"current mode is " + mode + ", so not set." );
      }
      else{
          Print.d(TAG, "Start setMode.");
          mAudioMgr.setMode(mode);
          Print.d(TAG, "End setMode.");
      }
    }else{
      Print.d(TAG, "===========callEnd========");
      mAudioMgr.setMode(AudioManager.MODE_NORMAL);
      mAudioMgr.setSpeakerphoneOn( false );
    }
  }
  /**
   * Returns the audio mode to use, preferring the user setting over the config mode.
   */
  private int getAudiomodeByConfigMode(int configMode){
    // A user value, when set, takes precedence over the config value, and either is returned
    // unchanged: the 2 and 3 branches give the same number as the general branch. In AudioManager,
    // 2 and 3 are MODE_IN_CALL and MODE_IN_COMMUNICATION. For example, no user value and config 3
    // gives 3, and user 0 gives 0 whatever the config.
    int audioMode = 0;
    // if user set audio mode, we should use this
    int userAudioMode = getUserSetAudioMode();
    
    if (-100 != userAudioMode) {
      Print.i(TAG, "UserSetAudioMode mode = " + userAudioMode);
      if (2 == userAudioMode) {
        audioMode = 2;
      } else if (3 == userAudioMode) {
        audioMode = 3;
      } else {
        audioMode = userAudioMode;
      }
    } else {
      Print.i(TAG, "configMode mode = " + configMode);
      if (2 == configMode) {
        audioMode = 2;
      } else if (3 == configMode) {
        audioMode = 3;
      } else {
        audioMode = configMode;
      }
    }
    return audioMode;
  }

  private int getUserSetAudioMode()
  {
    // Parses key.audio.mode as an int. An empty, missing or non-numeric value returns -100, which
    // getAudiomodeByConfigMode treats as no user setting.
    String value = FreeppSDK.getInstance().getParameter("key.audio.mode");
    if (!TextUtils.isEmpty(value)) {
      try {
        return Integer.parseInt(value);
      } catch (NumberFormatException e) {
      }
    }
    
    return -100;
  } 
  /**
   * Resends the QCS text every 10 s while the call has a number. Once the number is -1 after
   * teardown, it logs and does not reschedule. It runs on the main looper and reads m_callInfor
   * without taking m_lock.
   */
  private Runnable m_queryQcsTask = new Runnable(){

    @Override
    public void run() {
      int iaxNo = m_callInfor.getCallNo();
      
      if (iaxNo > -1) { 
        String cmd = "QCS {\"ci\":\"" + m_callInfor.getCallFreeppId() + "\"}";
        m_sdkImpl.getEngin().SendText(iaxNo, cmd,0);
        
        Print.i(TAG,"---------SendText---------------"+cmd);
        
        m_uiHandler.postDelayed(this, 10*1000); 
      }else{
        Print.e(TAG, "iaxNo was null " + iaxNo);
      }
      
    }
  };
  
  /**
   * Uses the application context's main looper, so posted work runs on the main thread whichever
   * context is passed. It must run before createVideoView or any QCS scheduling.
   */
  public void createUiHandler(final Context c) {
    m_uiHandler = new Handler(c.getApplicationContext().getMainLooper());
  }
  
  /**
   * Maps the state for the UI: 1 while setting up (registering, dialing, ready, finding, ringing,
   * ringback or connecting), 2 in TALKING or VIDEO, and 0 for IDLE and anything else.
   */
  public synchronized int getUiCallState() {
    int uiCallState = 0;
    switch (m_state) {
    case REGISTERING:
    case HTTP_DIALING:
    case HTTP_PREPARE_CALL:
    case READY:
    case FINDING:
        uiCallState = 1;
        break;
    case TALKING:
        uiCallState = 2;
        break;
    case VIDEO:
        uiCallState = 2;
        break;
    case RINGBACK:
    case RINGING:
    case CONNECTING:
        uiCallState = 1;
        break;
    default:
        uiCallState = 0;
        break;
    }
    return uiCallState;
  }
  
  /**
   * Feeds the ring timeout back as event 23 through process, which takes the lock. Only the
   * RINGING handler acts on type 23; every other state ignores it.
   */
  private WaitTimeNoticeThread.WakeUpNotifyListener m_calleeTimeout = new WaitTimeNoticeThread.WakeUpNotifyListener(){

    @Override
    public void wakeUp() {
      process(CallEvent.createCallEvent(23));
    }
    
  };

  public synchronized State getCallStateMachineState(){
    return m_state;
  }

  /**
   * Stopped and cleared by switchState(IDLE) when it is set.
   */
  private ExecuteTaskTime m_executeTaskTime;
  
  /**
   * When the QCS wait expires, sends the QCS text once over the current call while holding m_lock.
   * With no call number it does nothing.
   */
  private WaitTimeNoticeThread.WakeUpNotifyListener m_qcsWakeNotifyListener=new WaitTimeNoticeThread.WakeUpNotifyListener() {

    @Override
    public void wakeUp() {
      synchronized (m_lock) {
        int iaxNo = m_callInfor.getCallNo();
          
        if (iaxNo > -1) { 
          String cmd = "QCS {\"ci\":\"" + m_callInfor.getCallFreeppId() + "\"}";
          m_sdkImpl.getEngin().SendText(iaxNo, cmd, 0);
          Print.i(TAG,"---wakeUp------SendText---------------" + cmd);
      }
      }
    }
  };
  
  /**
   * Refers to this object, so the listeners' synchronized blocks share the monitor of the
   * synchronized methods. The listeners read it only when they run, after construction has
   * finished.
   */
  private final StateMachine m_lock = this;
  
  /**
   * Under m_lock, sends the JSON object {"confid":"<peer id>"} over the current call and returns
   * m_qcsTime. With no call number it sends nothing and returns -1. A JSONException is only
   * printed, and m_qcsTime is still returned.
   */
  private ExecuteTaskTime.ExecuteWorkListener m_executeWorkListener=new ExecuteTaskTime.ExecuteWorkListener() {

    @Override
    public long execute() {
      long result = -1;
      synchronized (m_lock) {
        
        int iaxNo = m_callInfor.getCallNo();
        if (iaxNo > -1) { 
            JSONObject jo = new JSONObject();
            try {
              jo.put("confid", m_callInfor.getCallFreeppId());
              m_sdkImpl.getEngin().SendText(iaxNo, jo.toString(), 0);
            } catch (JSONException e) {
              e.printStackTrace();
            }
          
            result = m_qcsTime;
          }
      }
      return result;
    }};
}
