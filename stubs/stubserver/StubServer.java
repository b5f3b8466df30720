/*
 * The replacement server: it stands in for the real backends (the app backend /openapi, /member, /business;
 * the SDK's servers /rootcs, /cs, /freeppmobile, /pushservice; the call-back server /qhql; the moments server
 * /cf/api) on this machine. Plain JDK HttpServer, state in memory, answering by path for every host, since
 * requests arrive through the JVM proxy setting (http.proxyHost/http.proxyPort). It also runs Debian's mosquitto
 * on a free local port and publishes push notices on "<freepp id>/ipphone". Business ordering (billing) always
 * answers unpaid.
 */
package stubserver;

import com.obvonix.wowchat.base.util.GenerateUtil;
import com.obvonix.wowchat.base.util.PinYinUtil;
import com.quarovex.freeppsdk.util.CsLoginAESUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer implements HttpHandler {

    /** The marker the SDK cuts its VoIP password at (FreeppSDKImpl.bindAppAccount). */
    private static final String PW_MARKER = "927bd57a4e9a36680672e3dbfac05e14";
    /** The call-back server's signing key, as the client signs (CallBackManager). */
    private static final String CALL_BACK_KEY = "CALL_BACK_KEY_PLACEHOLDER";
    private static final int FREE_CALL_BACK_MINUTES = 100;
    private static final int MAX_GROUP_MEMBERS = 150;
    /** The media relay's port named in profiles and conference replies (the engine stand-in takes any). */
    private static final String RS_PORT = "4569";

    private final HttpServer http;
    private Process mosquitto;
    private MqttClient mqtt;
    private final int mqttPort;
    private File mqttConf;
    private final SecureRandom random = new SecureRandom();
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }
    });
    private long counter = 100000;

    // ---- state ----
    /** App backend members by account. */
    private final Map<String, Member> members = new LinkedHashMap<String, Member>();
    /** SMS codes by phone key. */
    private final Map<String, String> captchas = new HashMap<String, String>();
    /** SDK users by app account, with indexes by freepp id and session. */
    private final Map<String, SdkUser> sdkByAccount = new HashMap<String, SdkUser>();
    private final Map<String, SdkUser> sdkByFreepp = new HashMap<String, SdkUser>();
    private final Map<String, SdkUser> sdkBySession = new HashMap<String, SdkUser>();
    private final Set<String> replacedSessions = new LinkedHashSet<String>();
    private final Map<String, String> challenges = new HashMap<String, String>();
    private final Map<String, ChatGroup> groups = new LinkedHashMap<String, ChatGroup>();
    private final Map<String, Mms> mms = new HashMap<String, Mms>();
    private final Map<String, Call> calls = new LinkedHashMap<String, Call>();
    private final Map<Integer, Team> teams = new LinkedHashMap<Integer, Team>();
    private final Map<String, Integer> callBackUsed = new HashMap<String, Integer>();
    private final Map<String, List<String>> callBackTasks = new LinkedHashMap<String, List<String>>();
    private final Map<String, Moment> moments = new LinkedHashMap<String, Moment>();
    private final Map<String, byte[]> attachmentsByMd5 = new HashMap<String, byte[]>();

    static class Member {
        String account, mobile, password = "", nickname = "", token, freeppid = "";
        byte[] avatar;
        int roomId;
        final Set<String> contacts = new LinkedHashSet<String>();
    }

    static class SdkUser {
        String account, freepp, session;
        long nextSerial = 1;
        final Map<Long, String> queue = new LinkedHashMap<Long, String>();
    }

    static class ChatGroup {
        String id, name, owner, server;
        long created;
        final Set<String> members = new LinkedHashSet<String>();
    }

    static class Mms {
        String src, dst, group, filename;
        byte[] data;
    }

    static class Call {
        String id, callee;
    }

    static class Team {
        int gid, version = 1;
        String name, logo = "1", ownerMobile, groupNumber;
        final List<Dept> depts = new ArrayList<Dept>();
    }

    static class Dept {
        int gid;
        String name;
        final List<String[]> users = new ArrayList<String[]>(); // {username, mobile}
    }

    static class Moment {
        String id, freepp, text = "", mentions = "";
        long time;
        boolean sent;
        final Map<Integer, JSONObject> atts = new LinkedHashMap<Integer, JSONObject>();
        final Map<Integer, byte[]> data = new HashMap<Integer, byte[]>();
        final List<JSONObject> comments = new ArrayList<JSONObject>();
        final Set<String> likes = new LinkedHashSet<String>();
    }

    /** One request: its path, form or multipart fields, files, and the host and port it was sent to. */
    static class Req {
        String path, host;
        int port;
        final Map<String, String> p = new HashMap<String, String>();
        final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }
    }

    /** A binary answer, or the failure of a download (a non-200 status, so no client saves it as the file). */
    static class Bytes {
        final byte[] data;
        final String type;
        final int status;

        Bytes(byte[] data, String type) {
            this(data, type, 200);
        }

        Bytes(byte[] data, String type, int status) {
            this.data = data;
            this.type = type;
            this.status = status;
        }

        static Bytes failed(JSONObject why) throws IOException {
            return new Bytes(why.toString().getBytes("UTF-8"), "application/json; charset=utf-8", 404);
        }
    }

    // ---- start / stop ----

    private StubServer() throws IOException {
        mqttPort = freePort();
        startMosquitto();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this);
        http.setExecutor(executor);
        http.start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                if (mosquitto != null) mosquitto.destroy();
            }
        });
    }

    /**
     * Starts the HTTP server on a free loopback port and mosquitto on another, and points the JVM's proxy
     * setting at the server so every host the code names reaches it.
     */
    public static StubServer start() throws IOException {
        StubServer s = new StubServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.port()));
        System.setProperty("http.nonProxyHosts", "");
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The last SMS code sent to this phone number (any form with the same last 11 digits), or null. */
    public synchronized String captcha(String mobile) {
        return captchas.get(phoneKey(mobile));
    }

    public void stop() {
        http.stop(0);
        executor.shutdown();
        try {
            if (mqtt != null) {
                mqtt.disconnectForcibly(1000);
                mqtt.close();
            }
        } catch (Exception e) {
            // the broker goes down next anyway
        }
        if (mosquitto != null) {
            mosquitto.destroy();
        }
        if (mqttConf != null) {
            mqttConf.delete();
            new File(mqttConf.getPath() + ".log").delete();
        }
    }

    private void startMosquitto() throws IOException {
        mqttConf = File.createTempFile("stubserver-mosquitto", ".conf");
        FileWriter w = new FileWriter(mqttConf);
        w.write("listener " + mqttPort + " 127.0.0.1\nallow_anonymous true\npersistence false\n");
        w.close();
        mosquitto = new ProcessBuilder("/usr/sbin/mosquitto", "-c", mqttConf.getPath())
                .redirectErrorStream(true).redirectOutput(new File(mqttConf.getPath() + ".log")).start();
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try {
                new Socket("127.0.0.1", mqttPort).close();
                break;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end || !mosquitto.isAlive()) {
                    throw new IOException("mosquitto did not start on port " + mqttPort);
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ie) {
                    throw new IOException(ie);
                }
            }
        }
        try {
            mqtt = new MqttClient("tcp://127.0.0.1:" + mqttPort, "stubserver-" + mqttPort, new MemoryPersistence());
            MqttConnectOptions o = new MqttConnectOptions();
            o.setAutomaticReconnect(true);
            o.setCleanSession(true);
            mqtt.setTimeToWait(3000);
            mqtt.connect(o);
        } catch (Exception e) {
            throw new IOException("cannot connect to mosquitto", e);
        }
    }

    private static int freePort() throws IOException {
        ServerSocket s = new ServerSocket(0, 0, java.net.InetAddress.getByName("127.0.0.1"));
        int p = s.getLocalPort();
        s.close();
        return p;
    }

    // ---- HTTP plumbing ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Object answer;
        try {
            Req r = parse(ex);
            synchronized (this) {
                answer = route(r);
            }
        } catch (Exception e) {
            System.err.println("stubserver: bad request " + ex.getRequestURI() + ": " + e);
            answer = new Bytes("{\"oper_result\":400,\"code\":1001,\"desc\":\"bad request\"}".getBytes("UTF-8"),
                    "application/json; charset=utf-8", 400);
        }
        byte[] body;
        String type;
        int status = 200;
        if (answer instanceof Bytes) {
            body = ((Bytes) answer).data;
            type = ((Bytes) answer).type;
            status = ((Bytes) answer).status;
        } else if (answer instanceof String) {
            body = ((String) answer).getBytes("UTF-8");
            type = "text/html; charset=utf-8";
        } else if (answer != null) {
            body = answer.toString().getBytes("UTF-8");
            type = "application/json; charset=utf-8";
        } else {
            status = 404;
            body = "{\"oper_result\":404,\"code\":404,\"desc\":\"not found\"}".getBytes("UTF-8");
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private Object route(Req r) throws Exception {
        String p = r.path;
        if (p.startsWith("/rootcs/2.0/") || p.startsWith("/cs/2.0/")) return sdkAccount(r);
        if (p.startsWith("/freeppmobile/2.0/")) {
            String name = p.substring("/freeppmobile/2.0/".length());
            if (name.contains("call") || name.contains("conference")) return calls(r, name);
            return mobile(r, name);
        }
        if (p.startsWith("/pushservice/2.0/")) return push(r);
        if (p.startsWith("/openapi/IM/")) return im(r);
        if (p.startsWith("/openapi/EnterpriseContact/")) return team(r);
        if (p.equals("/member/avatars") || p.equals("/member/download_avatars")) return moments(r, p.substring(1));
        if (p.startsWith("/openapi/") || p.startsWith("/member/") || p.startsWith("/sync/")) return member(r);
        if (p.startsWith("/qhql/")) return callBack(r);
        if (p.startsWith("/business/")) return business(r);
        if (p.startsWith("/cf/api/")) return moments(r, p.substring("/cf/api/".length()));
        return null;
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        URI uri = ex.getRequestURI();
        r.path = uri.getPath();
        r.host = uri.getHost();
        r.port = uri.getPort();
        if (r.host == null) {
            String h = ex.getRequestHeaders().getFirst("Host");
            h = h == null ? "127.0.0.1" : h;
            int c = h.lastIndexOf(':');
            r.host = c > 0 ? h.substring(0, c) : h;
            r.port = c > 0 ? Integer.parseInt(h.substring(c + 1)) : -1;
        }
        if (r.port < 0) r.port = 80;
        form(uri.getRawQuery(), r.p);
        byte[] body = readAll(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
            multipart(body, ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim(), r);
        } else if (body.length > 0) {
            form(new String(body, "UTF-8"), r.p);
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            String k = URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), "UTF-8");
            into.put(k, e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
        }
    }

    /** Splits a multipart body: parts with a filename go to files (by part name), the rest to the fields. */
    private static void multipart(byte[] body, String boundary, Req r) throws IOException {
        byte[] sep = ("--" + boundary).getBytes("ISO-8859-1");
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
            int next = indexOf(body, sep, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, "UTF-8");
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name");
            if (head.contains("filename=")) {
                r.files.put(name, data);
            } else if (name != null) {
                r.p.put(name, new String(data, "UTF-8"));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf("; " + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 4;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- small helpers ----

    private static JSONObject json(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static JSONObject op(int result) throws JSONException {
        return json("oper_result", result);
    }

    private static JSONObject code(int code, String desc) throws JSONException {
        return json("code", code, "desc", desc);
    }

    private String newId() {
        return String.valueOf(++counter);
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x & 0xff));
        return s.toString();
    }

    /** Phone numbers match on their last 11 digits, whatever prefix a client puts in front. */
    static String phoneKey(String mobile) {
        if (mobile == null) return "";
        String d = mobile.replaceAll("[^0-9]", "");
        return d.length() > 11 ? d.substring(d.length() - 11) : d;
    }

    private static long seconds(String t) {
        try {
            long v = Long.parseLong(t.trim());
            return v > 100000000000L ? v / 1000 : v;
        } catch (Exception e) {
            return System.currentTimeMillis() / 1000;
        }
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    private static List<String> csv(String s) {
        List<String> l = new ArrayList<String>();
        for (String x : s.split(",")) {
            if (!x.trim().isEmpty()) l.add(x.trim());
        }
        return l;
    }

    private static String join(Iterable<String> l) {
        StringBuilder b = new StringBuilder();
        for (String s : l) b.append(b.length() == 0 ? "" : ",").append(s);
        return b.toString();
    }

    private Member memberByToken(String token) {
        for (Member m : members.values()) {
            if (m.token != null && m.token.equals(token)) return m;
        }
        return null;
    }

    private Member memberByPhone(String mobile) {
        String k = phoneKey(mobile);
        if (k.isEmpty()) return null;
        for (Member m : members.values()) {
            if (phoneKey(m.mobile).equals(k)) return m;
        }
        return null;
    }

    private Member memberByFreepp(String freepp) {
        if (freepp == null || freepp.isEmpty()) return null;
        for (Member m : members.values()) {
            if (freepp.equals(m.freeppid)) return m;
        }
        SdkUser u = sdkByFreepp.get(freepp);
        return u == null ? null : members.get(u.account);
    }

    private String avatarUrl(Member m, Req r) {
        if (m.avatar == null || m.freeppid.isEmpty()) return "";
        return "http://" + r.host + (r.port == 80 ? "" : ":" + r.port) + "/cf/api/member/download_avatars?freepp_id=" + m.freeppid;
    }

    // ---- MQTT ----

    /** Publishes a notice on the user's topic; a user who is not connected simply misses it. */
    private void notify(String freepp, String payload) {
        try {
            MqttMessage m = new MqttMessage(payload.getBytes("UTF-8"));
            m.setQos(1);
            mqtt.publish(freepp + "/ipphone", m);
        } catch (Exception e) {
            System.err.println("stubserver: publish to " + freepp + " failed: " + e);
        }
    }

    /** Queues an item for get_message and tells the user's client to fetch it. */
    private void queue(String freepp, JSONObject item) {
        SdkUser u = sdkByFreepp.get(freepp);
        if (u == null) return;
        u.queue.put(u.nextSerial++, item.toString());
        notify(freepp, item.toString());
    }

    // ---- SDK: root CS and CS (account binding, profile, look-ups) ----

    /** The session a request names, as "css" or as "session". */
    private static String sessionKey(Req r) {
        return r.p.containsKey("css") ? r.get("css") : r.get("session");
    }

    private SdkUser session(Req r) {
        return sdkBySession.get(sessionKey(r));
    }

    /** 1019 for a session replaced by a newer binding (logged in elsewhere), 1011 for an unknown one. */
    private JSONObject badSession(Req r) throws JSONException {
        return op(replacedSessions.contains(sessionKey(r)) ? 1019 : 1011);
    }

    private JSONObject profile(SdkUser u, Req r, JSONObject o) throws JSONException {
        String port = String.valueOf(r.port);
        o.put("freepp", u.freepp);
        o.put("session", u.session);
        o.put("fps_server", "127.0.0.1");
        o.put("fps_server_port", String.valueOf(mqttPort));
        o.put("mobile_api_server", r.host);
        o.put("mobile_api_server_port", port);
        o.put("push_api_server", r.host);
        o.put("push_api_server_port", port);
        o.put("rs_server", r.host);
        // A fixed relay address goes to every user: the host the request was sent to, with the
        // constant RS_PORT. No media relay listens there.
        o.put("rs_port", RS_PORT);
        return o;
    }

    private Object sdkAccount(Req r) throws Exception {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        if (name.equals("get_cs_address.php")) {
            if (r.get("appkey").isEmpty()) return op(1001);
            return json("oper_result", 0, "cs", r.host);
        }
        if (name.equals("app_check_account.php")) {
            if (r.get("appkey").isEmpty() || r.get("account").isEmpty()) return op(1001);
            String challenge = randomHex(16);
            challenges.put(r.get("appkey") + "/" + r.get("account"), challenge);
            return json("oper_result", 0, "challenge", challenge);
        }
        if (name.equals("app_bind_account.php")) {
            String account = r.get("account");
            String challenge = challenges.remove(r.get("appkey") + "/" + account);
            String pw = challenge == null ? null : CsLoginAESUtil.decryptDatas(challenge, r.get("pw"));
            if (pw == null || pw.isEmpty()) return op(1002);
            SdkUser u = sdkByAccount.get(account);
            if (u == null) {
                u = new SdkUser();
                u.account = account;
                u.freepp = newId();
                sdkByAccount.put(account, u);
                sdkByFreepp.put(u.freepp, u);
            }
            if (u.session != null) {
                sdkBySession.remove(u.session);
                replacedSessions.add(u.session);
            }
            u.session = randomHex(16);
            sdkBySession.put(u.session, u);
            JSONObject o = profile(u, r, op(0));
            o.put("pw", CsLoginAESUtil.encryptDatas(challenge, pw + PW_MARKER));
            return o;
        }
        SdkUser u = session(r);
        if (u == null) return badSession(r);
        if (name.equals("get_my_profile.php")) return profile(u, r, op(0));
        if (name.equals("getfreepp_from_appaccount.php")) {
            JSONArray asked = new JSONObject(r.get("appaccounts")).getJSONArray("items");
            JSONArray items = new JSONArray();
            for (int i = 0; i < asked.length(); i++) {
                SdkUser x = sdkByAccount.get(asked.getJSONObject(i).optString("account"));
                if (x != null) items.put(json("appaccount", x.account, "freepp", x.freepp));
            }
            return json("oper_result", 0, "items", items.toString());
        }
        if (name.equals("getappaccount_from_freepp.php")) {
            JSONArray asked = new JSONArray(r.get("freepps"));
            JSONArray items = new JSONArray();
            for (int i = 0; i < asked.length(); i++) {
                SdkUser x = sdkByFreepp.get(asked.getJSONObject(i).optString("freepp"));
                if (x != null) items.put(json("frp", x.freepp, "aac", x.account));
            }
            return json("oper_result", 0, "items", items);
        }
        return null;
    }

    // ---- SDK: messages and chat groups (/freeppmobile) ----

    private Object mobile(Req r, String name) throws Exception {
        SdkUser u = session(r);
        if (u == null) return badSession(r);
        if (name.equals("send_mms.php")) {
            String dst = r.get("freeppdst");
            if (!sdkByFreepp.containsKey(dst)) return op(1012);
            Mms m = storeMms(r, u);
            m.dst = dst;
            queue(dst, mmsItem("MMS", r, u, m));
            return op(0);
        }
        if (name.equals("send_mms_group.php")) {
            ChatGroup g = groups.get(r.get("group"));
            if (g == null) return op(5001);
            if (!g.members.contains(u.freepp)) return op(5011);
            Mms m = storeMms(r, u);
            m.group = g.id;
            JSONObject item = mmsItem("MMG", r, u, m);
            item.put("group", g.id);
            item.put("mmsserver", g.server);
            for (String f : g.members) {
                if (!f.equals(u.freepp)) queue(f, item);
            }
            return op(0);
        }
        if (name.equals("get_mms.php")) {
            Mms m = mms.get(r.get("id"));
            if (m == null) return Bytes.failed(op(3003));
            ChatGroup g = m.group == null ? null : groups.get(m.group);
            boolean allowed = u.freepp.equals(m.src) || u.freepp.equals(m.dst) || (g != null && g.members.contains(u.freepp));
            if (!allowed) return Bytes.failed(op(1003));
            return new Bytes(m.data, "application/octet-stream");
        }
        if (name.equals("create_mms_group.php")) {
            if (r.get("groupname").isEmpty()) return op(5004);
            ChatGroup g = new ChatGroup();
            g.id = newId();
            g.name = r.get("groupname");
            g.owner = u.freepp;
            g.server = r.host;
            g.created = System.currentTimeMillis() / 1000;
            g.members.add(u.freepp);
            List<String> invited = new ArrayList<String>();
            for (String f : csv(r.get("freeppmember"))) {
                if (sdkByFreepp.containsKey(f) && g.members.add(f)) invited.add(f);
            }
            if (g.members.size() > MAX_GROUP_MEMBERS) return op(5013);
            groups.put(g.id, g);
            joined(g, u.freepp, invited);
            return json("oper_result", 0, "group", g.id);
        }
        if (name.equals("get_my_group.php")) {
            JSONArray arr = new JSONArray();
            for (ChatGroup g : groups.values()) {
                if (!g.members.contains(u.freepp)) continue;
                arr.put(json("createtime", String.valueOf(g.created), "mmsgroupid", g.id, "groupname", enc(g.name),
                        "owner", g.owner, "attendee", new JSONArray(g.members)));
            }
            return json("oper_result", 0, "groups", json("groups", arr).toString());
        }
        ChatGroup g = groups.get(r.get("group"));
        if (g == null) return op(5001);
        if (name.equals("get_mms_group_info.php")) {
            return json("oper_result", 0, "create_time", String.valueOf(g.created), "groupname", enc(g.name),
                    "freeppowner", g.owner, "freeppmember", join(g.members));
        }
        if (name.equals("join_mms_group.php")) {
            if (!g.members.contains(u.freepp)) return op(5011);
            List<String> added = new ArrayList<String>();
            for (String f : csv(r.get("freeppmember"))) {
                if (!sdkByFreepp.containsKey(f)) return op(5002);
                if (!g.members.contains(f)) added.add(f);
            }
            if (g.members.size() + added.size() > MAX_GROUP_MEMBERS) return op(5013);
            if (added.isEmpty()) return op(5010);
            g.members.addAll(added);
            joined(g, u.freepp, added);
            return op(0);
        }
        if (name.equals("leave_mms_group.php")) {
            List<String> leave = csv(r.get("freeppmember"));
            boolean self = leave.size() == 1 && leave.get(0).equals(u.freepp);
            if (!self && !u.freepp.equals(g.owner)) return op(5011);
            leave.retainAll(g.members);
            if (leave.isEmpty()) return op(5010);
            left(g, leave, self ? 0 : 1);
            if (g.members.isEmpty()) {
                groups.remove(g.id);
            } else if (!g.members.contains(g.owner)) {
                g.owner = g.members.iterator().next();
            }
            return op(0);
        }
        return null;
    }

    /** Tells every member, the new ones included, who joined the group and who invited them. */
    private void joined(ChatGroup g, String inviter, List<String> added) throws Exception {
        if (added.isEmpty()) return;
        JSONObject item = json("type", "JMG", "id", g.id, "groupname", enc(g.name), "freeppinviter", inviter,
                "freeppjoin", join(added), "time", String.valueOf(System.currentTimeMillis() / 1000), "mmsserver", g.server);
        for (String f : g.members) {
            if (!f.equals(inviter)) queue(f, item);
        }
    }

    /** Tells every member, the leavers included, who left the group (ltype 0: by himself), then takes them out. */
    private void left(ChatGroup g, List<String> gone, int ltype) throws Exception {
        if (gone.isEmpty()) return;
        JSONObject item = json("type", "LMG", "id", g.id, "freeppleave", join(gone), "ltype", ltype,
                "time", String.valueOf(System.currentTimeMillis() / 1000), "mmsserver", g.server);
        for (String f : g.members) queue(f, item);
        g.members.removeAll(gone);
    }

    private Mms storeMms(Req r, SdkUser u) {
        Mms m = new Mms();
        m.src = u.freepp;
        m.filename = r.get("filename");
        m.data = r.files.get("file");
        if (m.data != null) mms.put(r.get("id"), m);
        return m;
    }

    private JSONObject mmsItem(String type, Req r, SdkUser u, Mms m) throws Exception {
        JSONObject o = json("type", type, "id", r.get("id"), "src", u.freepp, "mime", r.get("mime"),
                "text", enc(r.get("text")), "ver", "3", "time", String.valueOf(seconds(r.get("time"))));
        if (m.data != null) o.put("filename", m.filename);
        return o;
    }

    // ---- SDK: push (/pushservice): queued items, receipts and call signals ----

    private Object push(Req r) throws Exception {
        SdkUser u = session(r);
        if (u == null) return badSession(r);
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        if (name.equals("get_message.php")) {
            JSONArray msgs = new JSONArray();
            for (Map.Entry<Long, String> e : u.queue.entrySet()) msgs.put(e.getKey() + "," + e.getValue());
            return json("oper_result", 0, "messages", msgs);
        }
        if (name.equals("ack_message.php")) {
            long serial = Long.parseLong(r.get("serial"));
            for (Iterator<Long> it = u.queue.keySet().iterator(); it.hasNext(); ) {
                if (it.next() <= serial) it.remove();
            }
            return op(u.queue.isEmpty() ? 0 : 10012);
        }
        if (name.equals("push_message.php")) {
            String dst = r.get("freeppdst");
            if (!sdkByFreepp.containsKey(dst)) return op(1012);
            JSONObject msg = new JSONObject(r.get("msg"));
            String type = msg.optString("type", r.get("type"));
            if (type.equals("RCK") || type.equals("RCL") || type.equals("MLG") || type.equals("NCL")) {
                notify(dst, msg.toString());
            } else {
                queue(dst, msg);
            }
            return op(0);
        }
        return null;
    }

    // ---- SDK: call signalling (/freeppmobile new_call, is_callee_ring, find_callee, new_conference) ----

    private Object calls(Req r, String name) throws Exception {
        SdkUser u = session(r);
        if (u == null) return badSession(r);
        if (name.equals("new_call.php")) {
            SdkUser callee = sdkByFreepp.get(r.get("callee"));
            if (callee == null) return op(1012);
            Call c = newCall(r.get("callid"), callee);
            notify(callee.freepp, ncl(u, c.id, u.freepp, r.get("callerrs"), r.get("calltype")).toString());
            return json("oper_result", 0, "status", "1");
        }
        if (name.equals("is_callee_ring.php")) {
            Call c = calls.get(r.get("call_id"));
            boolean rang = c != null && c.callee.equals(r.get("freepp"));
            return json("oper_result", 0, "status", rang ? "1" : "0");
        }
        if (name.equals("find_callee.php")) {
            SdkUser callee = sdkByFreepp.get(r.get("callee"));
            if (callee == null) return op(1012);
            // The answer is always status "1" with this host as relay when the callee id is known.
            // Whether the callee is online or reachable is never checked, and no call record is
            // made here.
            return json("oper_result", 0, "rs_server", r.host, "rs_port", RS_PORT, "status", "1");
        }
        if (name.equals("new_conference.php")) {
            JSONArray info = new JSONArray(r.get("callee_info"));
            int type = Integer.parseInt(r.get("calltype").isEmpty() ? "3" : r.get("calltype"));
            boolean server = type == 5 || type == 6;
            String rs = r.host + ":" + RS_PORT;
            JSONArray out = new JSONArray();
            for (int i = 0; i < info.length(); i++) {
                JSONObject o = info.getJSONObject(i);
                SdkUser callee = sdkByFreepp.get(o.optString("frp"));
                if (callee == null) return op(1012);
                Call c = newCall(o.optString("cid"), callee);
                notify(callee.freepp, ncl(u, c.id, server ? r.get("conference_id") : u.freepp,
                        server ? rs : r.get("callerrs"), String.valueOf(type)).toString());
                // Each callee is reported with ols 1 whatever its state. A callee id that is
                // unknown ends the whole request with 1012, even after earlier callees in the list
                // have already been notified and recorded.
                out.put(json("frp", callee.freepp, "ols", 1));
            }
            JSONObject o = json("oper_result", 0, "callee", out);
            if (server) {
                o.put("rs_server", r.host);
                o.put("rs_port", RS_PORT);
            }
            return o;
        }
        return null;
    }

    private Call newCall(String id, SdkUser callee) {
        Call c = new Call();
        c.id = id;
        c.callee = callee.freepp;
        calls.put(id, c);
        return c;
    }

    private JSONObject ncl(SdkUser caller, String callId, String src, String rs, String type) throws Exception {
        return json("type", "NCL", "time", System.currentTimeMillis() / 1000, "srcm", caller.account, "src", src, "rs", rs,
                "callid", callId, "calltype", Integer.parseInt(type.isEmpty() ? "1" : type));
    }

    // ---- app backend: system auth, registration, login, passwords, avatars ----

    private Object member(Req r) throws Exception {
        String p = r.path;
        if (p.equals("/openapi/Auth/sysAuth")) {
            if (r.get("appid").isEmpty() || !r.get("appkey").matches("[0-9a-fA-F]{32}")) return code(2001, "认证失败");
            return json("code", 1000, "desc", "ok", "authtoken", randomHex(16));
        }
        if (p.equals("/openapi/public/sendMobileCaptcha")) {
            String k = phoneKey(r.get("mobile"));
            if (k.length() < 5) return code(1001, "手机号码错误");
            sendSms(k);
            return code(1000, "验证码已发送");
        }
        if (p.equals("/openapi/Member/registerFirst")) {
            String k = phoneKey(r.get("mobile"));
            if (k.length() < 5) return code(1001, "手机号码错误");
            if (memberByPhone(k) != null) return code(3000, "手机已经注册");
            if (!useCaptcha(k, r.get("captcha"))) return code(2002, "验证码错误");
            Member m = new Member();
            m.account = "+86" + k;
            m.mobile = r.get("mobile");
            m.password = r.get("password");
            members.put(m.account, m);
            return json("code", 1000, "desc", "ok", "account", m.account);
        }
        if (p.equals("/openapi/Member/registerSecond")) {
            Member m = members.get(r.get("account"));
            if (m == null) return code(3003, "用户不存在");
            if (r.p.containsKey("nickname")) m.nickname = r.get("nickname");
            if (!r.get("freepp_id").isEmpty()) m.freeppid = r.get("freepp_id");
            return code(1000, "ok");
        }
        if (p.equals("/openapi/Member/login") || p.equals("/member/login")) return login(r, p.startsWith("/member"));
        if (p.equals("/openapi/Member/findPassword")) {
            if (r.p.containsKey("character")) {
                Member m = memberByPhone(r.get("character"));
                if (m == null) return json("status", "203");
                sendSms(phoneKey(m.mobile));
                return json("status", "100");
            }
            Member m = memberByPhone(r.get("mobile"));
            if (m == null) return code(3003, "用户不存在");
            if (!useCaptcha(phoneKey(m.mobile), r.get("captcha"))) return code(2002, "验证码错误");
            m.password = r.get("password");
            m.token = null;
            return code(1000, "ok");
        }
        if (p.equals("/openapi/Member/updatePassword")) {
            if (r.p.containsKey("character")) {
                Member m = memberByPhone(r.get("character"));
                if (m == null || !useCaptcha(phoneKey(m.mobile), r.get("code"))) return json("status", "201");
                m.password = r.get("password");
                return json("status", "100");
            }
            Member m = memberByToken(r.get("token"));
            if (m == null) return code(2000, "TOKEN无效");
            m.password = r.get("password");
            return code(1000, "ok");
        }
        if (p.equals("/openapi/Member/updateAvatar")) {
            Member m = memberByToken(r.get("token"));
            if (m == null) m = members.get(r.get("account"));
            if (m == null) return code(3003, "用户不存在");
            if (r.files.isEmpty()) return code(1001, "没有文件");
            m.avatar = r.files.values().iterator().next();
            return code(1000, "ok");
        }
        if (p.equals("/openapi/Member/getMemberAvatarUrl")) {
            Member m = members.get(r.get("account"));
            if (m == null) m = memberByToken(r.get("token"));
            if (m == null) return code(3003, "用户不存在");
            return json("code", 1000, "desc", "ok", "avatarUrl", avatarUrl(m, r));
        }
        if (p.equals("/openapi/Member/logout")) {
            Member m = memberByToken(r.get("token"));
            if (m == null) return code(2000, "TOKEN无效");
            m.token = null;
            return code(1000, "ok");
        }
        if (p.equals("/member/regContent")) {
            return "<html><head><meta charset=\"utf-8\"><title>用户协议</title></head><body><h3>用户协议</h3>"
                    + "<p>本服务为本机替代服务器，仅用于运行与测试。</p></body></html>";
        }
        if (p.equals("/sync/contact")) {
            Member m = memberByToken(r.get("token"));
            if (m == null) return json("status", "201");
            JSONArray a = new JSONArray(r.get("account"));
            for (int i = 0; i < a.length(); i++) {
                Member c = memberByFreepp(a.getJSONObject(i).optString("freepp_id"));
                if (c != null) m.contacts.add(c.account);
            }
            return json("status", "100");
        }
        return null;
    }

    /** "Sends" an SMS code: keeps it for the phone (the tests read it with captcha()) and prints it. */
    private void sendSms(String phoneKey) {
        captchas.put(phoneKey, String.format("%06d", random.nextInt(1000000)));
        System.out.println("stubserver: SMS code " + captchas.get(phoneKey) + " to " + phoneKey);
    }

    private boolean useCaptcha(String phoneKey, String given) {
        String c = captchas.get(phoneKey);
        if (c == null || !c.equals(given)) return false;
        captchas.remove(phoneKey);
        return true;
    }

    /** Logs in by password, by SMS code, or again by the token of an earlier login. */
    private Object login(Req r, boolean old) throws Exception {
        String who = old ? r.get("character") : r.get("account");
        Member m = members.get(who);
        if (m == null) m = memberByPhone(who);
        if (m == null) return old ? json("status", "203") : code(3003, "用户不存在");
        boolean ok;
        if (!r.get("password").isEmpty()) {
            ok = r.get("password").equals(m.password);
        } else if (!r.get("captcha").isEmpty()) {
            ok = useCaptcha(phoneKey(m.mobile), r.get("captcha"));
        } else {
            ok = m.token != null && m.token.equals(r.get("token"));
        }
        if (!ok) return old ? json("status", "201") : code(3002, "密码或验证码错误");
        if (m.token == null) m.token = randomHex(16);
        JSONObject info = json("account", m.account, "mobile", m.mobile, "nickname", m.nickname, "email", "",
                "token", m.token, "avatarUrl", avatarUrl(m, r), "freeppid", m.freeppid);
        if (old) {
            info.put("status", "100");
            info.put("username", m.nickname);
            return info;
        }
        return json("code", 1000, "desc", "ok", "memberInfo", info);
    }

    // ---- app backend: IM account look-ups, open IM, meeting room ----

    private Object im(Req r) throws Exception {
        String name = r.path.substring("/openapi/IM/".length());
        Member me = memberByToken(r.get("token"));
        if (name.equals("openIM")) {
            if (me == null) return code(2000, "TOKEN无效");
            if (!sdkByFreepp.containsKey(r.get("freeppid"))) return code(1001, "freeppid无效");
            me.freeppid = r.get("freeppid");
            return code(1000, "ok");
        }
        if (name.equals("getRoomNumber")) {
            if (me == null) return code(2000, "TOKEN无效");
            if (me.roomId == 0) {
                int used = 0;
                for (Member m : members.values()) used = Math.max(used, m.roomId - 77700000);
                if (used >= 1000) return code(9999, "没有空闲的会议室");
                me.roomId = 77700001 + used;
            }
            return json("code", 1000, "desc", "ok", "room_id", me.roomId);
        }
        JSONArray list = new JSONArray();
        if (name.equals("mobileGetMemberInfo")) {
            Set<String> seen = new LinkedHashSet<String>();
            for (String mobile : csv(r.get("mobile"))) {
                Member m = memberByPhone(mobile);
                if (m == null || !seen.add(mobile)) continue;
                list.put(memberInfo(m, mobile, r));
                if (me != null && m != me) me.contacts.add(m.account);
            }
        } else if (name.equals("accountGetMemberInfo")) {
            Member m = members.get(r.get("account"));
            if (m != null) list.put(memberInfo(m, m.mobile, r));
        } else if (name.equals("freeppGetMemberInfo")) {
            for (String f : csv(r.get("freeppid"))) {
                Member m = memberByFreepp(f);
                if (m != null) list.put(memberInfo(m, m.mobile, r));
            }
        } else {
            return null;
        }
        return json("code", 1000, "desc", "ok", "memberList", list);
    }

    private JSONObject memberInfo(Member m, String mobile, Req r) throws Exception {
        return json("mobile", mobile, "freeppid", m.freeppid, "account", m.account,
                "nickname", m.nickname.isEmpty() ? m.account : m.nickname, "avatarUrl", avatarUrl(m, r));
    }

    // ---- app backend: company teams (EnterpriseContact) ----

    private Object team(Req r) throws Exception {
        String name = r.path.substring("/openapi/EnterpriseContact/".length());
        String me = phoneKey(r.get("mobile"));
        if (me.isEmpty()) return code(1001, "参数错误");
        if (name.equals("latestVersion") || name.equals("getList")) {
            JSONArray versions = new JSONArray();
            JSONArray list = new JSONArray();
            for (Team t : teams.values()) {
                if (!inTeam(t, me)) continue;
                syncTeamGroup(t);
                versions.put(json("companyid", String.valueOf(t.gid), "version", String.valueOf(t.version)));
                JSONArray rows = new JSONArray();
                JSONObject head = json("gid", String.valueOf(t.gid), "name", t.name, "logo_id", t.logo);
                if (t.groupNumber != null) head.put("group_number", t.groupNumber);
                rows.put(head);
                for (Dept d : t.depts) {
                    JSONArray users = new JSONArray();
                    for (String[] u : d.users) users.put(teamUser(t, u, r));
                    rows.put(json("gid", String.valueOf(d.gid), "name", d.name, "logo_id", t.logo, "userlist", users));
                }
                list.put(rows);
            }
            if (versions.length() == 0) return code(3003, "用户不存在");
            return name.equals("latestVersion") ? json("code", 1000, "desc", "ok", "version", versions)
                    : json("code", 1000, "desc", "ok", "list", list);
        }
        if (name.equals("regGroup")) {
            String teamName = r.get("ower");
            if (teamName.isEmpty()) return code(1001, "参数错误");
            for (Team t : teams.values()) {
                if (t.name.equals(teamName)) return code(9999, "团队已存在");
            }
            Team t = new Team();
            t.gid = Integer.parseInt(newId());
            t.name = teamName;
            t.ownerMobile = me;
            teams.put(t.gid, t);
            return json("code", 1000, "desc", "ok", "gid", t.gid);
        }
        Team t = teams.get(Integer.valueOf(r.get("owerid").isEmpty() ? "0" : r.get("owerid")));
        if (t == null) return code(3003, "团队不存在");
        if (!inTeam(t, me)) return code(1003, "不是团队成员");
        boolean admin = me.equals(t.ownerMobile);
        if (name.equals("uploadGroupLogo") || name.equals("setGroup")) {
            if (!admin) return code(1003, "没有权限");
            if (name.equals("uploadGroupLogo")) {
                t.logo = r.get("logo");
            } else {
                for (Team o : teams.values()) {
                    if (o != t && o.name.equals(r.get("ower"))) return code(9999, "团队已存在");
                }
                t.name = r.get("ower");
            }
        } else if (name.equals("addUserForGroup")) {
            JSONArray gu = new JSONArray(r.get("groupuser"));
            for (int i = 0; i < gu.length(); i++) {
                JSONObject g = gu.getJSONObject(i);
                Dept d = null;
                for (Dept x : t.depts) {
                    if (x.name.equals(g.optString("groupname"))) d = x;
                }
                if (d == null) {
                    d = new Dept();
                    d.gid = Integer.parseInt(newId());
                    d.name = g.optString("groupname");
                    t.depts.add(d);
                }
                JSONArray ms = g.getJSONArray("member");
                add:
                for (int j = 0; j < ms.length(); j++) {
                    String mobile = ms.getJSONObject(j).optString("mobile");
                    for (String[] u : d.users) {
                        if (phoneKey(u[1]).equals(phoneKey(mobile))) continue add;
                    }
                    d.users.add(new String[] {ms.getJSONObject(j).optString("username"), mobile});
                }
            }
        } else if (name.equals("delUserForGroup")) {
            if (!admin) return code(1003, "没有权限");
            JSONArray gu = new JSONArray(r.get("groupuser"));
            for (int i = 0; i < gu.length(); i++) {
                Dept d = dept(t, gu.getJSONObject(i).optString("gid"));
                JSONArray ms = gu.getJSONObject(i).getJSONArray("member");
                for (int j = 0; d != null && j < ms.length(); j++) removeUser(d, phoneKey(ms.getJSONObject(j).optString("mobile")));
            }
        } else if (name.equals("userLogoutGroup")) {
            Dept d = dept(t, r.get("gid"));
            if (d == null || !removeUser(d, me)) return code(3003, "不在该部门");
        } else if (name.equals("uploadGroupNmuber")) {
            t.groupNumber = r.get("group_number");
        } else {
            return null;
        }
        t.version++;
        // A member who leaves takes himself out of the team's chat group (leave_mms_group from his client).
        if (!name.equals("userLogoutGroup")) syncTeamGroup(t);
        return code(1000, "ok");
    }

    private boolean inTeam(Team t, String phoneKey) {
        if (phoneKey.equals(t.ownerMobile)) return true;
        for (Dept d : t.depts) {
            for (String[] u : d.users) {
                if (phoneKey(u[1]).equals(phoneKey)) return true;
            }
        }
        return false;
    }

    private static Dept dept(Team t, String gid) {
        for (Dept d : t.depts) {
            if (String.valueOf(d.gid).equals(gid)) return d;
        }
        return null;
    }

    private static boolean removeUser(Dept d, String phoneKey) {
        for (Iterator<String[]> it = d.users.iterator(); it.hasNext(); ) {
            if (phoneKey(it.next()[1]).equals(phoneKey)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    private JSONObject teamUser(Team t, String[] u, Req r) throws Exception {
        Member m = memberByPhone(u[1]);
        return json("username", u[0], "avatar", m == null ? "" : avatarUrl(m, r), "position", "",
                "email", "", "mobile", u[1], "freeppid", m == null ? "" : m.freeppid,
                "telephone", "", "runnumber", "", "address", "", "username_pinyin", PinYinUtil.getPingYin(u[0]),
                "is_supper", phoneKey(u[1]).equals(t.ownerMobile) ? 1 : 0);
    }

    /**
     * Keeps the team's chat group (the group_number its admin's client made and uploaded) in step with the team's
     * users who have an IM id: joins and leaves queued.
     */
    private void syncTeamGroup(Team t) throws Exception {
        ChatGroup g = t.groupNumber == null ? null : groups.get(t.groupNumber);
        if (g == null) return;
        Set<String> want = new LinkedHashSet<String>();
        Member owner = memberByPhone(t.ownerMobile);
        if (owner != null && sdkByFreepp.containsKey(owner.freeppid)) want.add(owner.freeppid);
        for (Dept d : t.depts) {
            for (String[] u : d.users) {
                Member m = memberByPhone(u[1]);
                if (m != null && sdkByFreepp.containsKey(m.freeppid)) want.add(m.freeppid);
            }
        }
        List<String> added = new ArrayList<String>(want);
        added.removeAll(g.members);
        List<String> gone = new ArrayList<String>(g.members);
        gone.removeAll(want);
        left(g, gone, 1);
        g.members.addAll(added);
        joined(g, g.owner, added);
    }

    // ---- call-back server (/qhql) ----

    private Object callBack(Req r) throws Exception {
        String name = r.path.substring("/qhql/".length());
        if (!GenerateUtil.MD5Encode(r.get("time") + CALL_BACK_KEY).equalsIgnoreCase(r.get("sign"))) {
            return json("result", 1002, "desc", "签名错误");
        }
        // This only records the numbers and charges minutes; it places no calls. The stored task
        // list, with the caller put first, is never read by any route.
        if (name.equals("OpenMeetingRequest")) {
            String caller = phoneKey(r.get("calling_id"));
            List<String> numbers = new ArrayList<String>();
            for (String n : r.get("members").split("\\*")) {
                if (!n.trim().isEmpty()) numbers.add(n.trim());
            }
            if (caller.isEmpty() || numbers.isEmpty()) return json("result", 1003, "desc", "参数错误");
            int used = callBackUsed.containsKey(caller) ? callBackUsed.get(caller) : 0;
            // Minutes are charged as one per called number at request time, not by call length.
            // Example: a caller who has used 98 and asks for 3 numbers gets 98 + 3 = 101 > 100, so
            // the answer is 1001. With 2 numbers the total is 100 and the request passes, leaving
            // free_time 0.
            if (used + numbers.size() > FREE_CALL_BACK_MINUTES) return json("result", 1001, "desc", "免费时长不足");
            callBackUsed.put(caller, used + numbers.size());
            String task = "cb" + newId();
            numbers.add(0, caller);
            callBackTasks.put(task, numbers);
            return json("result", 0, "task_id", task);
        }
        if (name.equals("QueryFreeTime")) {
            String phone = phoneKey(r.get("phone_number"));
            if (phone.isEmpty()) return json("result", 1003, "desc", "参数错误");
            int used = callBackUsed.containsKey(phone) ? callBackUsed.get(phone) : 0;
            return json("result", 0, "free_time", String.valueOf(FREE_CALL_BACK_MINUTES - used));
        }
        return null;
    }

    // ---- business ordering (billing stand-in: never paid) ----

    private Object business(Req r) throws Exception {
        String name = r.path.substring("/business/".length());
        Member m = memberByToken(r.get("token"));
        if (m == null) return json("result", 2000, "desc", "TOKEN无效");
        if (name.equals("querybiz")) {
            JSONArray biz = new JSONArray();
            // A single fixed offer is listed with price "0", state 0 and status 1 for every
            // member. It only carries the member's room number once getRoomNumber has given one.
            biz.put(json("code", "1", "title", "电话会议室", "price", "0", "description", "开通后可召开多人电话会议",
                    "prompt", "", "room_id", m.roomId == 0 ? "" : String.valueOf(m.roomId), "state", 0, "status", 1));
            return json("result", 100, "biz", biz);
        }
        if (name.equals("paybizs1")) {
            if (phoneKey(r.get("tel")).length() < 5) return json("result", "200", "desc", "该号码不支持订购");
            sendSms(phoneKey(r.get("tel")));
            return json("result", "100", "desc", "验证码已发送");
        }
        // Ordering always fails. The SMS code that paybizs1 stores is never compared here and
        // stays in captchas, where a later useCaptcha for the same phone can still consume it.
        if (name.equals("paybizs2")) return json("result", 200, "desc", "订购失败");
        // The order history is always empty, since no order ever succeeds.
        if (name.equals("querybizhistory")) return json("result", 100, "list", new JSONArray());
        return null;
    }

    // ---- moments server (/cf/api) ----

    private boolean friends(Member a, Member b) {
        return a == b || a.contacts.contains(b.account) || b.contacts.contains(a.account);
    }

    private Object moments(Req r, String name) throws Exception {
        if (name.equals("member/download_avatars")) {
            Member m = memberByFreepp(r.get("freepp_id"));
            if (m == null || m.avatar == null) return Bytes.failed(json("status", 3003));
            return new Bytes(m.avatar, "image/jpeg");
        }
        Member me = memberByToken(name.equals("member/avatars") ? r.get("token") : r.get("session"));
        if (me == null) me = memberByToken(r.get("token"));
        if (me == null) return json("status", 2000);
        if (me.freeppid.isEmpty()) return json("status", 1012);
        if (name.equals("member/avatars")) {
            if (r.files.isEmpty()) return json("status", 1001);
            me.avatar = r.files.values().iterator().next();
            return json("status", 100);
        }
        if (name.equals("topic/prepare_upload_moment")) {
            Moment mo = newMoment(me);
            JSONArray list = new JSONArray(r.get("attlist").isEmpty() ? "[]" : r.get("attlist"));
            JSONArray exists = new JSONArray();
            for (int i = 0; i < list.length(); i++) {
                JSONObject a = list.getJSONObject(i);
                if (attachmentsByMd5.containsKey(a.optString("md5"))) exists.put(a.optInt("attid"));
            }
            return json("status", 100, "mtid", mo.id, "exists", exists);
        }
        if (name.equals("topic/get_friend_moments") || name.equals("topic/get_user_moments")) {
            Member who = null;
            if (name.endsWith("user_moments")) {
                who = memberByFreepp(r.get("freepp"));
                if (who == null) return json("status", 3003);
                if (!friends(me, who)) return json("status", 6004);
            }
            List<Moment> list = new ArrayList<Moment>(moments.values());
            java.util.Collections.reverse(list);
            java.util.Collections.sort(list, new java.util.Comparator<Moment>() {
                public int compare(Moment a, Moment b) {
                    return Long.compare(b.time, a.time);
                }
            });
            boolean before = r.get("moment_id").isEmpty();
            JSONArray out = new JSONArray();
            for (Moment mo : list) {
                if (!before) {
                    before = mo.id.equals(r.get("moment_id"));
                    continue;
                }
                Member author = memberByFreepp(mo.freepp);
                if (!mo.sent || author == null || (who != null ? author != who : !friends(me, author))) continue;
                out.put(momentJson(mo));
                if (out.length() >= 20) break;
            }
            return json("status", 100, "moments", out);
        }
        Moment mo = moments.get(r.get("moment_id"));
        if (name.equals("topic/send_moment") && mo == null) mo = newMoment(me);
        if (mo == null) return json("status", 3003);
        boolean mine = me.freeppid.equals(mo.freepp);
        if (name.equals("topic/upload_moment_attachment")) {
            byte[] data = r.files.get("file");
            if (!mine || data == null) return json("status", 1001);
            int attid = Integer.parseInt(r.get("attid"));
            mo.data.put(attid, data);
            if (!r.get("completemd5").isEmpty()) attachmentsByMd5.put(r.get("completemd5"), data);
            mo.atts.put(attid, json("attid", attid, "mime", r.get("mime"), "time", System.currentTimeMillis() / 1000));
            return json("status", 100);
        }
        if (name.equals("topic/send_moment")) {
            if (!mine) return json("status", 1003);
            JSONArray pics = new JSONArray(r.get("picture").isEmpty() ? "[]" : r.get("picture"));
            for (int i = 0; i < pics.length(); i++) attach(mo, pics.getJSONObject(i), "image/jpeg");
            if (!r.get("voice").isEmpty()) {
                JSONObject v = new JSONObject(r.get("voice"));
                JSONObject a = attach(mo, v, v.optString("mime", "audio/amr"));
                if (a != null) a.put("dur", v.optInt("duration"));
            }
            mo.text = r.get("text");
            mo.mentions = r.get("mentions");
            mo.time = System.currentTimeMillis() / 1000;
            mo.sent = true;
            return json("status", 100, "mtid", mo.id);
        }
        if (name.equals("topic/download_moment_attachment")) {
            byte[] data = mo.data.get(Integer.valueOf(r.get("attid")));
            Member author = memberByFreepp(mo.freepp);
            if (data == null || author == null || !friends(me, author)) return Bytes.failed(json("status", 3003));
            return new Bytes(data, "application/octet-stream");
        }
        if (name.equals("topic/delete_moment")) {
            if (!mine) return json("status", 1003);
            moments.remove(mo.id);
            return json("status", 100);
        }
        if (name.equals("topic/send_moment_comment")) {
            // Comments and likes are only stored on the moment. No notice is queued or published
            // to the author or to the addressed user, so clients see them only on the next moments
            // fetch.
            String id = System.currentTimeMillis() + "_" + newId();
            mo.comments.add(json("ctid", id, "src", me.freeppid, "dst", r.get("to_name"), "text", r.get("comment"),
                    "time", System.currentTimeMillis() / 1000));
            return json("status", 100, "ctid", id);
        }
        if (name.equals("topic/set_moment_like")) {
            if ("1".equals(r.get("like"))) mo.likes.add(me.freeppid);
            else mo.likes.remove(me.freeppid);
            return json("status", 100);
        }
        if (name.equals("topic/delete_moment_comment")) {
            for (Iterator<JSONObject> it = mo.comments.iterator(); it.hasNext(); ) {
                JSONObject c = it.next();
                if (c.optString("ctid").equals(r.get("comment_id")) && (mine || c.optString("src").equals(me.freeppid))) {
                    it.remove();
                    return json("status", 100);
                }
            }
            return json("status", 3003);
        }
        return null;
    }

    private Moment newMoment(Member me) {
        Moment mo = new Moment();
        mo.id = System.currentTimeMillis() + "_" + newId();
        mo.freepp = me.freeppid;
        moments.put(mo.id, mo);
        return mo;
    }

    /** Adds a sent attachment to a moment, taking the bytes already stored under its md5 when it "exists". */
    private JSONObject attach(Moment mo, JSONObject a, String mime) throws Exception {
        int attid = a.optInt("attid");
        if (!mo.data.containsKey(attid) && attachmentsByMd5.containsKey(a.optString("md5"))) {
            mo.data.put(attid, attachmentsByMd5.get(a.optString("md5")));
        }
        if (!mo.data.containsKey(attid)) return null;
        JSONObject o = mo.atts.get(attid);
        if (o == null) {
            o = json("attid", attid, "mime", mime, "time", System.currentTimeMillis() / 1000);
            mo.atts.put(attid, o);
        }
        return o;
    }

    private JSONObject momentJson(Moment mo) throws Exception {
        JSONArray atts = new JSONArray();
        for (JSONObject a : mo.atts.values()) {
            if (mo.data.containsKey(a.optInt("attid"))) atts.put(a);
        }
        // Every moment is returned with a fixed location of 0.0/0.0 and isvd true. Location is
        // never taken from the request.
        return json("mtid", mo.id, "freepp", mo.freepp, "text", mo.text, "time", mo.time, "isvd", true,
                "mtns", mo.mentions, "lct", json("lgt", 0.0, "lat", 0.0), "atts", atts,
                "cts", new JSONArray(mo.comments), "lks", new JSONArray(mo.likes));
    }
}
