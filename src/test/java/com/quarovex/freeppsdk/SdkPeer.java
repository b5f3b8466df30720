package com.quarovex.freeppsdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quarovex.freeppmobile.jni.FreePPJNI;
import com.quarovex.freeppsdk.util.CsLoginAESUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: bounded waits, a recorder of the SDK's callbacks, and a second user's own client that
 * talks to the replacement server's paths over plain HTTP, listens on its MQTT topic and owns its own
 * media engine (a second FreePPJNI).
 */
public class SdkPeer {
    static final String ROOTCS = "sdk.messenger.example";
    static final String APP_KEY = "test-app-key";
    private static final String BOUNDARY = "sdkpeer-boundary";

    final String account, freepp, session, password, relay;
    final List<JSONObject> notices = Collections.synchronizedList(new ArrayList<JSONObject>());
    final List<String> engineEvents = Collections.synchronizedList(new ArrayList<String>());
    private final List<JSONObject> inbox = new ArrayList<JSONObject>();
    private final MqttClient mqtt;
    FreePPJNI engine;

    /** Binds the account as its own client does (check, then bind with the challenge) and subscribes to its notices. */
    SdkPeer(String account) throws Exception {
        this.account = account;
        password = "pw" + account;
        JSONObject r = bind(account, null);
        freepp = r.getString("freepp");
        session = r.getString("session");
        relay = r.getString("rs_server") + ":" + r.getString("rs_port");
        mqtt = new MqttClient("tcp://" + r.getString("fps_server") + ":" + r.getString("fps_server_port"),
                "peer-" + freepp, new MemoryPersistence());
        mqtt.connect();
        mqtt.subscribe(freepp + "/ipphone", 1, (topic, m) -> notices.add(new JSONObject(new String(m.getPayload(), "UTF-8"))));
    }

    /** app_check_account then app_bind_account; the password is sent under wrongKey instead of the challenge when given. */
    static JSONObject bind(String account, String wrongKey) throws Exception {
        String challenge = post("/cs/2.0/app_check_account.php", null, "appkey", APP_KEY, "account", account).getString("challenge");
        return post("/cs/2.0/app_bind_account.php", null, "appkey", APP_KEY, "account", account,
                "pw", CsLoginAESUtil.encryptDatas(wrongKey == null ? challenge : wrongKey, "pw" + account));
    }

    /** A one-to-one message to the SDK's user, as the peer's client sends it (multipart when data is given). */
    JSONObject send(String to, String id, String mime, String text, byte[] data) throws Exception {
        return post("/freeppmobile/2.0/send_mms.php", data, "css", session, "id", id, "freeppdst", to, "mime", mime,
                "text", text, "ver", "3", "time", String.valueOf(System.currentTimeMillis()), "filename", data == null ? "" : "f.bin");
    }

    /** Waits for a notice of this type on the peer's topic, then fetches and acknowledges the queued items as the client does. */
    JSONObject receive(String type) throws Exception {
        notice(type);
        JSONArray items = post("/pushservice/2.0/get_message.php", null, "session", session, "srcappname", "ipphone")
                .getJSONArray("messages");
        for (int i = 0; i < items.length(); i++) {
            String s = items.getString(i);
            inbox.add(new JSONObject(s.substring(s.indexOf(',') + 1)));
            if (i == items.length() - 1) {
                post("/pushservice/2.0/ack_message.php", null, "session", session, "srcappname", "ipphone",
                        "serial", s.substring(0, s.indexOf(',')));
            }
        }
        return take(inbox, type);
    }

    /** Waits for (and takes) a pushed notice of this type. */
    JSONObject notice(String type) throws Exception {
        return await("notice " + type + " for " + account, () -> take(notices, type));
    }

    /** Starts this user's own media engine and registers it on the relay. */
    void startEngine() {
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
    JSONObject engineEvent(int type) throws Exception {
        return await("engine event " + type, () -> {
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

    void close() throws Exception {
        if (engine != null) engine.shutdown();
        mqtt.disconnectForcibly(1000);
        mqtt.close();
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

    static JSONObject post(String path, byte[] file, String... kv) throws Exception {
        return new JSONObject(new String(download(path, file, kv), "UTF-8"));
    }

    /** A POST to the server's path through the proxy setting: a form, or multipart with a "file" part. */
    static byte[] download(String path, byte[] file, String... kv) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + ROOTCS + path).openConnection();
        c.setDoOutput(true);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (file == null) {
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            for (int i = 0; i < kv.length; i += 2) {
                body.write(((i == 0 ? "" : "&") + kv[i] + "=" + URLEncoder.encode(kv[i + 1], "UTF-8")).getBytes("UTF-8"));
            }
        } else {
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            for (int i = 0; i < kv.length; i += 2) {
                body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"\r\n\r\n"
                        + kv[i + 1] + "\r\n").getBytes("UTF-8"));
            }
            body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"f.bin\"\r\n\r\n").getBytes("UTF-8"));
            body.write(file);
            body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        }
        OutputStream out = c.getOutputStream();
        body.writeTo(out);
        out.close();
        InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) reply.write(buf, 0, n);
        in.close();
        return reply.toByteArray();
    }

    /** Polls until the value is neither null nor false, idling the main looper between tries; fails after 10 s. */
    static <T> T await(String what, Callable<T> c) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = c.call();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** Records the SDK's callbacks as lists: the callback's name, then its arguments. */
    static class Recorder implements EventListener {
        final List<List<Object>> events = Collections.synchronizedList(new ArrayList<List<Object>>());

        private void add(Object... e) {
            events.add(java.util.Arrays.asList(e));
        }

        /** Waits for a callback whose first values equal these. */
        List<Object> await(Object... prefix) throws Exception {
            return SdkPeer.await(java.util.Arrays.toString(prefix) + " among " + events, () -> {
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
            return SdkPeer.await("message " + type.getSimpleName(), () -> {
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
