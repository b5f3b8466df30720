/*
 * Runs the SDK's call paths between alice, bound through the singleton `FreeppSDK`, and bob, an
 * `SdkPeer` with his own engine. SDK callbacks go to a `Recorder`, and each step waits on it for a
 * call, conference or video state. The server must start before `initialize`, and `rootcs` must be
 * set before binding. `unbind` resets the singleton, closes bob and stops the server, so each test
 * starts unbound.
 */
package com.quarovex.freeppsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.quarovex.freeppstreamsdk.impl.CallEvent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The SDK's calls (one-to-one both ways, a meeting) against the replacement server, mosquitto and the stand-in engine. */
@RunWith(RobolectricTestRunner.class)
public class FreeppSDKCallTest {
    private StubServer server;
    private final SdkPeer.Recorder events = new SdkPeer.Recorder();
    /**
     * The SDK is a shared singleton, so its binding carries over between tests unless `unbind`
     * resets it.
     */
    private final FreeppSDK sdk = FreeppSDK.getInstance();
    private String me;
    private SdkPeer bob;

    @Before
    public void bind() throws Exception {
        server = StubServer.start();
        assertTrue(sdk.initialize(RuntimeEnvironment.getApplication(), SdkPeer.APP_KEY, events));
        sdk.setParameter("rootcs", SdkPeer.ROOTCS);
        // Returns alice's freepp id, which later appears as `src` in bob's notices.
        me = sdk.bindAppAccount("alice", "13800000001", "Alice");
        bob = new SdkPeer("bob");
        // bob needs a running engine to answer, dial back and report engine events.
        bob.startEngine();
    }

    @After
    public void unbind() throws Exception {
        sdk.resetCurrentAccount(true);
        if (bob != null) bob.close();
        server.stop();
    }

    @Test
    public void placesACallThatTheCalleeAnswers() throws Exception {
        String call = sdk.makeCall(bob.freepp, 1);
        assertNotNull(call);
        JSONObject ncl = bob.notice("NCL");
        assertEquals(call, ncl.getString("callid"));
        assertEquals(me, ncl.getString("src"));
        // bob's client answers: its engine calls back through the caller's relay, naming the call
        bob.engine.dail(me, ncl.getString("rs"), bob.freepp + ":" + bob.password, call, "");
        // State 2 follows the answer in each test, and state 4 follows every hangup.
        events.await("call", call, 2);
        bob.engineEvent(CallEvent.TYPE_IAX_ANSWER);
        assertEquals(0, sdk.holdCall(call, 1));
        // `holdCall` returning 0 is not enough on its own; bob's engine must also see a hold event
        // with hold true.
        assertTrue(bob.engineEvent(CallEvent.TYPE_IAX_HOLD).getBoolean("hold"));
        assertEquals(0, sdk.hangupCall(call));
        bob.engineEvent(CallEvent.TYPE_IAX_HANGUP);
        events.await("call", call, 4);
    }

    @Test
    public void answersAnIncomingCall() throws Exception {
        // An incoming call reaches alice only over her push connection, so the test waits for it
        // first.
        online();
        String call = bob.freepp + "-" + System.currentTimeMillis() / 1000 + "-07";
        bob.call(me, call, 2);
        events.await("incoming", call, bob.freepp);
        assertEquals(0, sdk.answerCall(call));
        // The engine's incoming event gives the line number `no` that bob's answer, video and
        // hangup calls use.
        int no = bob.engineEvent(CallEvent.TYPE_IAX_INCOMING).getInt("no");
        bob.engine.answer(no);
        events.await("call", call, 2);
        assertNotNull(sdk.getVideoRemoteDisplay());
        // bob turns his camera off
        bob.engine.StartVideo(no, 4);
        bob.engine.StopVideo(no, 4);
        // bob starting and then stopping his video reaches alice as video state 0.
        events.await("video", call, 0);
        bob.engine.hangup(no);
        events.await("call", call, 4);
    }

    @Test
    public void callsThatCannotConnectEnd() throws Exception {
        // Calling an unknown id ends the call with state 4 and a second value of 5, without alice
        // being online.
        events.await("call", sdk.makeCall("999999", 1), 4, 5);
        online();
        String call = sdk.makeCall(bob.freepp, 2);
        bob.notice("NCL");
        // bob's client refuses the call
        bob.push(me, new JSONObject().put("type", "RCK").put("callid", call).put("time", System.currentTimeMillis() / 1000)
                .put("cause", "1").put("calltype", 2));
        // bob's refusal with cause 1 ends the call with state 4 and a second value of 2.
        events.await("call", call, 4, 2);
    }

    @Test
    public void joinsAndHangsUpAMeeting() throws Exception {
        // The conference id becomes the `src` of bob's notice, and type 5 is its `calltype`; the
        // null entries pass through as given.
        String call = sdk.joinConference(new String[] {bob.freepp, null}, 5, "77700001", new String[] {"bob", null}, "");
        assertNotNull(call);
        JSONObject ncl = bob.notice("NCL");
        assertEquals("77700001", ncl.getString("src"));
        assertEquals(5, ncl.getInt("calltype"));
        events.await("conference", "77700001", call, me, 2);
        assertEquals(0, sdk.hangupConference(call));
        // Joining gives conference state 2, and hanging up gives state 3.
        events.await("conference", "77700001", call, me, 3);
    }

    /** Waits until alice's push connection is up: bob's text reaches her through it. */
    private void online() throws Exception {
        // bob's text can only arrive over alice's push connection, so receiving it proves she is
        // online.
        bob.send(me, null, bob.freepp + "-1", "text/plain", "在吗", null, "");
        events.message(OneToOneMessage.class);
    }
}
