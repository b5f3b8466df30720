package com.quarovex.freeppmobile.jni;

import android.content.Context;

import com.quarovex.freeppstreamsdk.impl.CallEvent;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * STAND-IN for the native media engine (library VideoEngineJni) behind FreePPJNI: a Robolectric
 * shadow, registered in robolectric.properties (shadows=com.quarovex.freeppmobile.jni.ShadowFreePPJNI,
 * instrumentedPackages=com.quarovex.freeppmobile.jni). It carries no audio or video. Every engine
 * (FreePPJNI instance) in the process shares one in-memory relay, so a second FreePPJNI made by a
 * test can play the other party's engine. The engine calls it leaves unshadowed (setcallerid, mute)
 * do nothing.
 *
 * Relay rules:
 * - register(user, ...) makes the engine reachable as user; unregister(regId) ends that.
 * - dail(number, from, password, displayName, icon): when an engine is registered as number, that
 *   engine gets an incoming call (13) and the dialler a ring-back (56). Otherwise number is taken as
 *   a conference room on the relay, which answers at once (12, then 16).
 * - answer(no): both ends get 12 (answered), then 16 (remote video control on).
 * - hangup(no): the other end gets 14. hold(no, flag): the other end gets 15.
 * - StopVideo on a call that was sending: the other end gets 18.
 * - SendText(no, "QCS ...", 0): the relay answers 55.
 *
 * Events: StatusListener.onEvent(type, info), raised on one engine thread, in order. type is the
 * CallEvent type to build; info is a JSON object:
 *   11 {"reg":regId,"ok":true|false}                 -> CallEvent.createIAXRegisterResult(reg, ok)
 *   12 {"no":callNo}                                 -> CallEvent.createIaxAnswer(no)
 *   13 {"no":callNo,"cid":displayName of the dial}   -> CallEvent.createIaxNewCall(cid, no)
 *   14 {"no":callNo}                                 -> CallEvent.createIaxHangup(no)
 *   15 {"no":callNo,"hold":true|false}               -> CallEvent.createIaxHold(hold, no)
 *   16, 18 {"no":callNo}                             -> CallEvent.createIaxVideoControl(type, no)
 *   55 {"no":callNo,"ms":60000,"rid":callNo}         -> CallEvent.createQCSEvent(ms, rid)
 *   56 {"no":callNo,"cid":displayName of the dial}   -> CallEvent.createRingBack(cid, no)
 * So the SDK passes its call id as the 4th argument (displayName) of dail.
 */
@Implements(FreePPJNI.class)
@DoNotInstrument
public class ShadowFreePPJNI {

  /** Time the relay asks between two QCS texts, in ms. */
  private static final long QCS_INTERVAL = 60000;

  private static final Object LOCK = new Object();
  private static final Map<String, ShadowFreePPJNI> USERS = new HashMap<String, ShadowFreePPJNI>();
  private static final Map<Integer, String> REGISTRATIONS = new HashMap<Integer, String>();
  private static final Map<Integer, Call> CALLS = new HashMap<Integer, Call>();
  private static final Map<String, List<Call>> ROOMS = new HashMap<String, List<Call>>();
  private static int s_nextNo = 1;
  private static int s_nextReg = 1;
  private static final ExecutorService EVENTS = Executors.newSingleThreadExecutor(new ThreadFactory() {
    @Override
    public Thread newThread(Runnable r) {
      Thread t = new Thread(r, "stand-in-media-engine");
      t.setDaemon(true);
      return t;
    }
  });

  /** One leg of a call as one engine sees it. */
  private static class Call {
    int no;
    ShadowFreePPJNI engine;
    Call peer;
    String room;
    boolean answered;
    boolean sending;
  }

  private FreePPJNI.StatusListener m_listener;

  @Resetter
  public static void reset() {
    synchronized (LOCK) {
      USERS.clear();
      REGISTRATIONS.clear();
      CALLS.clear();
      ROOMS.clear();
    }
  }

  @Implementation
  protected boolean initialize(FreePPJNI.StatusListener callback, Context ctx, int ringtone, int volume) {
    m_listener = callback;
    return true;
  }

  @Implementation
  protected void shutdown() {
    List<Call> mine = new ArrayList<Call>();
    synchronized (LOCK) {
      for (Call c : CALLS.values()) {
        if (c.engine == this) {
          mine.add(c);
        }
      }
      USERS.values().removeAll(Collections.singleton(this));
    }
    for (Call c : mine) {
      hangup(c.no);
    }
  }

  @Implementation
  protected int register(String username, String password, String server, String context) {
    int reg;
    boolean ok = username != null && username.length() > 0;
    synchronized (LOCK) {
      reg = s_nextReg++;
      if (ok) {
        USERS.put(username, this);
        REGISTRATIONS.put(reg, username);
      }
    }
    raise(this, CallEvent.TYPE_IAX_REG, json("reg", reg, "ok", ok));
    return reg;
  }

  @Implementation
  protected void unregister(int regId) {
    synchronized (LOCK) {
      String user = REGISTRATIONS.remove(regId);
      if (user != null && USERS.get(user) == this && !REGISTRATIONS.containsValue(user)) {
        USERS.remove(user);
      }
    }
  }

  @Implementation
  protected int dail(String number, String from, String password, String displayName, String icon) {
    Call c = new Call();
    Call d = null;
    c.engine = this;
    synchronized (LOCK) {
      c.no = s_nextNo++;
      CALLS.put(c.no, c);
      ShadowFreePPJNI target = USERS.get(number);
      if (target != null && target != this) {
        d = new Call();
        d.no = s_nextNo++;
        d.engine = target;
        d.peer = c;
        c.peer = d;
        CALLS.put(d.no, d);
      } else {
        c.room = number;
        c.answered = true;
        List<Call> members = ROOMS.get(number);
        if (members == null) {
          members = new ArrayList<Call>();
          ROOMS.put(number, members);
        }
        members.add(c);
      }
    }
    if (d != null) {
      raise(d.engine, CallEvent.TYPE_IAX_INCOMING, json("no", d.no, "cid", displayName));
      raise(this, CallEvent.TYPE_RING_BACK, json("no", c.no, "cid", displayName));
    } else {
      raise(this, CallEvent.TYPE_IAX_ANSWER, json("no", c.no));
      raise(this, CallEvent.TYPE_IAX_VIDEO_INIT, json("no", c.no));
    }
    return c.no;
  }

  @Implementation
  protected void answer(int callID) {
    Call c;
    synchronized (LOCK) {
      c = CALLS.get(callID);
      if (c == null || c.answered || c.peer == null) {
        return;
      }
      c.answered = true;
      c.peer.answered = true;
    }
    raise(c.peer.engine, CallEvent.TYPE_IAX_ANSWER, json("no", c.peer.no));
    raise(this, CallEvent.TYPE_IAX_ANSWER, json("no", c.no));
    raise(c.peer.engine, CallEvent.TYPE_IAX_VIDEO_INIT, json("no", c.peer.no));
    raise(this, CallEvent.TYPE_IAX_VIDEO_INIT, json("no", c.no));
  }

  @Implementation
  protected void hangup(int callID) {
    Call peer = null;
    synchronized (LOCK) {
      Call c = CALLS.remove(callID);
      if (c == null) {
        return;
      }
      if (c.room != null && ROOMS.containsKey(c.room)) {
        ROOMS.get(c.room).remove(c);
        if (ROOMS.get(c.room).isEmpty()) {
          ROOMS.remove(c.room);
        }
      }
      if (c.peer != null && CALLS.remove(c.peer.no) != null) {
        peer = c.peer;
      }
    }
    if (peer != null) {
      raise(peer.engine, CallEvent.TYPE_IAX_HANGUP, json("no", peer.no));
    }
  }

  @Implementation
  protected void hold(int callID, int hold_flag) {
    Call peer = peerOf(callID);
    if (peer != null) {
      JSONObject info = json("no", peer.no);
      put(info, "hold", hold_flag != 0);
      raise(peer.engine, CallEvent.TYPE_IAX_HOLD, info);
    }
  }

  @Implementation
  protected int SendText(int callID, String param, int gral) {
    synchronized (LOCK) {
      if (!CALLS.containsKey(callID)) {
        return -1;
      }
    }
    if (param != null && param.startsWith("QCS")) {
      raise(this, CallEvent.TYPE_CONFERENCE_QCS, json("no", callID, "ms", QCS_INTERVAL, "rid", callID));
    }
    return 0;
  }

  @Implementation
  protected int StartVideo(int callID, int direction) {
    synchronized (LOCK) {
      Call c = CALLS.get(callID);
      if (c == null) {
        return -1;
      }
      if (direction != 3) {
        c.sending = true;
      }
    }
    return 0;
  }

  @Implementation
  protected int StopVideo(int callID, int direction) {
    Call peer = null;
    synchronized (LOCK) {
      Call c = CALLS.get(callID);
      if (c == null) {
        return -1;
      }
      if (direction != 3 && c.sending) {
        c.sending = false;
        peer = c.peer != null && c.peer.answered && CALLS.containsKey(c.peer.no) ? c.peer : null;
      }
    }
    if (peer != null) {
      raise(peer.engine, CallEvent.TYPE_IAX_REMOTE_VIDEO_STOP, json("no", peer.no));
    }
    return 0;
  }

  private static Call peerOf(int callID) {
    synchronized (LOCK) {
      Call c = CALLS.get(callID);
      if (c == null || c.peer == null || !CALLS.containsKey(c.peer.no)) {
        return null;
      }
      return c.peer;
    }
  }

  private static void raise(final ShadowFreePPJNI engine, final int type, final JSONObject info) {
    EVENTS.execute(new Runnable() {
      @Override
      public void run() {
        FreePPJNI.StatusListener l = engine.m_listener;
        if (l != null) {
          l.onEvent(type, info.toString());
        }
      }
    });
  }

  private static JSONObject json(Object... kv) {
    JSONObject o = new JSONObject();
    for (int i = 0; i + 1 < kv.length; i += 2) {
      put(o, (String) kv[i], kv[i + 1]);
    }
    return o;
  }

  private static void put(JSONObject o, String key, Object value) {
    try {
      o.put(key, value);
    } catch (JSONException e) {
      // keys are never null here
    }
  }
}
