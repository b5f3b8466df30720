package com.quarovex.freeppsdk;

import static org.junit.Assert.assertEquals;

import com.obvonix.wowchat.AppHost;
import com.quarovex.freeppmobile.jni.FreePPJNI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: a recorder of the SDK's callbacks, and another user's own client that talks to the replacement
 * server's SDK paths over plain HTTP, may listen on its MQTT topic and may own its own media engine (a second
 * FreePPJNI). The app tests' other members extend it.
 */
public class SdkPeer {
    static final String ROOTCS = "sdk.messenger.example";
    static final String APP_KEY = "test-app-key";
    private static int count;

    public final String account, password, freepp, session, relay;
    public final List<JSONObject> notices = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<String> engineEvents = Collections.synchronizedList(new ArrayList<String>());
    private final List<JSONObject> inbox = new ArrayList<JSONObject>();
    private final String fps;
    private final boolean clock;
    private MqttClient mqtt;
    public FreePPJNI engine;

    /** Binds the account as its own client does (check, then bind with the challenge) and subscribes to its notices. */
    SdkPeer(String account) throws Exception {
        this(AppHost.bind(account, "pw" + account, null), "pw" + account, false);
        listen();
    }

    /** The client of an account bound with this password (the binding's answer); clock: its waits let the main looper's clock run on. */
    public SdkPeer(JSONObject bound, String password, boolean clock) throws Exception {
        account = bound.getString("account");
        this.password = password;
        this.clock = clock;
        freepp = bound.getString("freepp");
        session = bound.getString("session");
        relay = bound.getString("rs_server") + ":" + bound.getString("rs_port");
        fps = "tcp://" + bound.getString("fps_server") + ":" + bound.getString("fps_server_port");
    }

    /** Subscribes to the notices pushed on the client's MQTT topic. */
    public void listen() throws Exception {
        mqtt = new MqttClient(fps, "peer-" + freepp, new MemoryPersistence());
        mqtt.connect();
        mqtt.subscribe(freepp + "/ipphone", 1, (topic, m) -> notices.add(new JSONObject(new String(m.getPayload(), "UTF-8"))));
    }

    /** A new id for a message or call of this client. */
    public String newId() {
        return freepp + "-" + System.currentTimeMillis() / 1000 + "-" + (10 + count++);
    }

    /** A message as the client sends it: one-to-one (to a freepp id) or to a group (group != null), multipart when data is given. */
    public JSONObject send(String to, String group, String id, String mime, String text, byte[] data, String filename) throws Exception {
        String time = String.valueOf(System.currentTimeMillis());
        return group == null
                ? AppHost.upload("/freeppmobile/2.0/send_mms.php", data, "css", session, "id", id, "freeppdst", to, "mime", mime,
                        "text", text, "ver", "3", "time", time, "filename", filename)
                : AppHost.upload("/freeppmobile/2.0/send_mms_group.php", data, "css", session, "id", id, "group", group,
                        "mime", mime, "text", text, "ver", "3", "time", time, "filename", filename);
    }

    /** A message's attachment, as the client downloads it. */
    public byte[] attachment(String id) throws Exception {
        return AppHost.bytes("/freeppmobile/2.0/get_mms.php", null, "css", session, "id", id);
    }

    /** Pushes a notice or receipt (msg, with its type) to the user. */
    public void push(String to, JSONObject msg) throws Exception {
        AppHost.post("/pushservice/2.0/push_message.php", "session", session, "mobiledst", "", "freeppdst", to,
                "srcappname", "ipphone", "dstappname", "ipphone", "type", msg.getString("type"), "msg", msg.toString());
    }

    /** Calls the user: new_call names the callee, the call id and this side's relay; the server must answer status 1. */
    public void call(String callee, String id, int type) throws Exception {
        assertEquals("1", AppHost.post("/freeppmobile/2.0/new_call.php", "css", session, "calleemobile", "",
                "callee", callee, "callerrs", relay, "callid", id, "calltype", "" + type).getString("status"));
    }

    /** Waits for a notice of this type on the peer's topic, then fetches the queued items and takes one of the type. */
    public JSONObject receive(String type) throws Exception {
        notice(type);
        return fetch(type);
    }

    /** Fetches and acknowledges the queued items as the client does; takes one of this type among those fetched (or null). */
    public JSONObject fetch(String type) throws Exception {
        JSONArray items = AppHost.post("/pushservice/2.0/get_message.php", "session", session, "srcappname", "ipphone")
                .getJSONArray("messages");
        for (int i = 0; i < items.length(); i++) {
            String s = items.getString(i);
            inbox.add(new JSONObject(s.substring(s.indexOf(',') + 1)));
            if (i == items.length() - 1) {
                AppHost.post("/pushservice/2.0/ack_message.php", "session", session, "srcappname", "ipphone",
                        "serial", s.substring(0, s.indexOf(',')));
            }
        }
        return take(inbox, type);
    }

    /** Waits for (and takes) a pushed notice of this type. */
    public JSONObject notice(String type) throws Exception {
        return AppHost.await("notice " + type + " for " + account, clock, () -> take(notices, type));
    }

    /** Starts this user's own media engine and registers it on the relay. */
    public void startEngine() {
        engine = new FreePPJNI();
        engine.initialize(new FreePPJNI.StatusListener() {
            public void onEvent(int type, String info) {
                engineEvents.add(type + " " + info);
            }

            public void onNetQInfoEvent(int type, String info) {
            }
        }, RuntimeEnvironment.getApplication(), 0, 0);
        engine.register(freepp, password, relay, "");
    }

    /** Waits for (and takes) an engine event of this type; returns its info. */
    public JSONObject engineEvent(int type) throws Exception {
        return AppHost.await("engine event " + type, clock, () -> {
            synchronized (engineEvents) {
                for (String e : engineEvents) {
                    if (e.startsWith(type + " ")) {
                        engineEvents.remove(e);
                        return new JSONObject(e.substring(e.indexOf(' ') + 1));
                    }
                }
            }
            return null;
        });
    }

    public void close() throws Exception {
        if (engine != null) engine.shutdown();
        if (mqtt != null) {
            mqtt.disconnectForcibly(1000);
            mqtt.close();
        }
    }

    private static JSONObject take(List<JSONObject> list, String type) {
        synchronized (list) {
            for (Iterator<JSONObject> it = list.iterator(); it.hasNext(); ) {
                JSONObject o = it.next();
                if (type.equals(o.optString("type"))) {
                    it.remove();
                    return o;
                }
            }
        }
        return null;
    }

    /** Records the SDK's callbacks as lists: the callback's name, then its arguments. */
    static class Recorder implements EventListener {
        final List<List<Object>> events = Collections.synchronizedList(new ArrayList<List<Object>>());

        private void add(Object... e) {
            events.add(java.util.Arrays.asList(e));
        }

        /** Waits for a callback whose first values equal these. */
        List<Object> await(Object... prefix) throws Exception {
            return AppHost.await(java.util.Arrays.toString(prefix) + " among " + events, false, () -> {
                synchronized (events) {
                    for (List<Object> e : events) {
                        if (e.size() >= prefix.length && e.subList(0, prefix.length).equals(java.util.Arrays.asList(prefix))) return e;
                    }
                }
                return null;
            });
        }

        /** Waits for a received message of exactly this class and takes it. */
        <T extends Message> T message(Class<T> type) throws Exception {
            return AppHost.await("message " + type.getSimpleName(), false, () -> {
                synchronized (events) {
                    for (Iterator<List<Object>> it = events.iterator(); it.hasNext(); ) {
                        List<Object> e = it.next();
                        if (e.get(0).equals("receive") && e.get(1).getClass() == type) {
                            it.remove();
                            return type.cast(e.get(1));
                        }
                    }
                }
                return null;
            });
        }

        public void onSendMessageEvent(String msgId, int result) {
            add("send", msgId, result);
        }

        public void onUploadMessageAttachmentProgressEvent(String msgId, int percent) {
            add("upload", msgId, percent);
        }

        public void onReceiveMessageEvent(Message msg) {
            add("receive", msg);
        }

        public void onDownloadMessageAttachmentEvent(String msgId, int result) {
            add("download", msgId, result);
        }

        public void onDownloadMessageAttachmentProgressEvent(String msgId, int percent) {
            add("downloading", msgId, percent);
        }

        public void onReceiveCallEvent(String callId, String caller, String callerName, int media, int kind) {
            add("incoming", callId, caller, callerName, media, kind);
        }

        public void onCallStateEvent(String callId, int state, int reason) {
            add("call", callId, state, reason);
        }

        public void onConferenceStateEvent(String conferenceId, String callId, String memberId, int state, int reason) {
            add("conference", conferenceId, callId, memberId, state, reason);
        }

        public void onSystemEvent(int event) {
            add("system", event);
        }

        public void onRemoteVideoStateEvent(String callId, int state) {
            add("video", callId, state);
        }

        public void onPTTChannelStateEvent(int result, int channelType, String channelName, int channelId) {
        }
    }
}
