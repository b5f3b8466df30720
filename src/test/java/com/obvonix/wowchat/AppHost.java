package com.obvonix.wowchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obvonix.wowchat.assemble.controller.activity.GuidancePageActivity;
import com.obvonix.wowchat.assemble.controller.activity.MainActivity;
import com.obvonix.wowchat.uc.controller.activity.LoginActivity;
import com.quarovex.freeppsdk.FreeppSDK;
import com.quarovex.freeppsdk.util.CsLoginAESUtil;
import com.quarovex.freeppstreamsdk.impl.FreePPSDKContext;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The host's part: the replacement server, the services Android starts, and a look at the screen. */
public final class AppHost {
    private static StubServer server;

    /** Starts the replacement server once; it sets the proxy setting that points every host at it. */
    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            server = StubServer.start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        }
        return server;
    }

    /** Starts each service that the app asked for with startService, as Android would. */
    @SuppressWarnings("unchecked")
    public static void startRequestedServices() throws Exception {
        // A new process would start with no push connection: drop the one an earlier test left open.
        if (FreePPSDKContext.getContext() != null) {
            FreeppSDK.getInstance().resetCurrentAccount(true);
        }
        Intent intent;
        int startId = 0;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, ++startId);
        }
    }

    /**
     * The program's start with a member that the server knows: the services start, the guide page's start button
     * opens the login screen, and the phone number and password log in; returns the main screen that opens.
     */
    public static MainActivity startAndLogIn(String mobile, String password, String nickname) throws Exception {
        register(mobile, password, nickname);
        LoginActivity login = loginScreen();
        ((EditText) login.findViewById(R.id.user)).setText(mobile);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return next(login, MainActivity.class);
    }

    /** The program's start up to the login screen that the guide page's start button opens. */
    public static LoginActivity loginScreen() throws Exception {
        startRequestedServices();
        GuidancePageActivity guide = Robolectric.buildActivity(GuidancePageActivity.class).setup().get();
        ((ViewPager) guide.findViewById(R.id.ViewPager_Welcome)).setCurrentItem(2);
        waitFor(() -> guide.findViewById(R.id.btn_lastPager_start) != null, 2000);
        guide.findViewById(R.id.btn_lastPager_start).performClick();
        return next(guide, LoginActivity.class);
    }

    /** Waits for the activity that the screen starts, checks its class and opens it. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        assertTrue(type.getSimpleName(), waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 10000));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
        return poll(false, millis, condition) != null;
    }

    /** A member registered through the server's paths, as another phone's app would do it. */
    public static String register(String mobile, String password, String nickname) throws Exception {
        post("/openapi/public/sendMobileCaptcha", "mobile", mobile);
        JSONObject first = post("/openapi/Member/registerFirst", "mobile", mobile,
                "captcha", server().captcha(mobile), "password", password);
        String account = first.getString("account");
        post("/openapi/Member/registerSecond", "account", account, "nickname", nickname);
        return account;
    }

    /** An SDK account bound as its client binds it: app_check_account, then app_bind_account with the password under the challenge (or under wrongKey when given). */
    public static JSONObject bind(String account, String password, String wrongKey) throws Exception {
        String challenge = post("/cs/2.0/app_check_account.php", "appkey", "peer", "account", account).getString("challenge");
        return post("/cs/2.0/app_bind_account.php", "appkey", "peer", "account", account,
                "pw", CsLoginAESUtil.encryptDatas(wrongKey == null ? challenge : wrongKey, password)).put("account", account);
    }

    /** A member who has used the app: registered, SDK account bound by its client, freepp id given to the backend; returns the binding. */
    public static JSONObject member(String mobile, String password, String nickname) throws Exception {
        String account = register(mobile, password, nickname);
        JSONObject r = bind(account, password, null);
        post("/openapi/Member/registerSecond", "account", account, "nickname", nickname, "freepp_id", r.getString("freepp"));
        return r;
    }

    /** A member who uses the app: a member() who has logged in; returns its token and freepp. */
    public static JSONObject imUser(String mobile, String nickname) throws Exception {
        String freepp = member(mobile, "pw" + mobile, nickname).getString("freepp");
        String token = post("/openapi/Member/login", "account", mobile, "password", "pw" + mobile)
                .getJSONObject("memberInfo").getString("token");
        return new JSONObject().put("token", token).put("freepp", freepp);
    }

    /** A plain client's form POST to the server; returns the JSON answer. */
    public static JSONObject post(String path, String... keyValues) throws Exception {
        return upload(path, null, keyValues);
    }

    /** A client's POST to the server, multipart with a "file" part when file is given; returns the JSON answer. */
    public static JSONObject upload(String path, byte[] file, String... keyValues) throws Exception {
        return new JSONObject(new String(bytes(path, file, keyValues), "UTF-8"));
    }

    /**
     * A client's POST through the proxy setting (SDK paths to the SDK's host, the rest to the app backend): a form, or
     * multipart with a "file" part when file is given; returns the answer's bytes, and fails unless it is 200.
     */
    public static byte[] bytes(String path, byte[] file, String... keyValues) throws Exception {
        boolean sdk = path.startsWith("/cs/") || path.startsWith("/freeppmobile/") || path.startsWith("/pushservice/");
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + (sdk ? "sdk" : "api") + ".messenger.example" + path)
                .openConnection();
        c.setDoOutput(true);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String b = "peer-boundary";
        if (file == null) {
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            for (int i = 0; i < keyValues.length; i += 2) {
                body.write(((i == 0 ? "" : "&") + keyValues[i] + "=" + URLEncoder.encode(keyValues[i + 1], "UTF-8")).getBytes("UTF-8"));
            }
        } else {
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
            for (int i = 0; i < keyValues.length; i += 2) {
                body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + keyValues[i] + "\"\r\n\r\n"
                        + keyValues[i + 1] + "\r\n").getBytes("UTF-8"));
            }
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"f\"\r\n\r\n").getBytes("UTF-8"));
            body.write(file);
            body.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
        }
        OutputStream out = c.getOutputStream();
        body.writeTo(out);
        out.close();
        InputStream in = c.getInputStream();
        byte[] answer = in.readAllBytes();
        in.close();
        return answer;
    }

    /** Runs the main looper (with clock, letting its clock run on 50 ms a step) until the value is neither null nor false; 10 s at most. */
    public static <T> T await(String what, boolean clock, Callable<T> c) throws Exception {
        T v = poll(clock, 10000, c);
        if (v == null) throw new AssertionError("timed out waiting for " + what);
        return v;
    }

    /** The loop of waitFor and await: the value once it is neither null nor false, or null when the time is up. */
    private static <T> T poll(boolean clock, long millis, Callable<T> c) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            if (clock) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            T v = c.call();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            if (System.currentTimeMillis() > end) return null;
            Thread.sleep(20);
        }
    }

    /** The texts that a person sees on the activity's screen, one a line. */
    public static String screenTexts(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The texts of a view and the views in it that are visible, each followed by a space. */
    public static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        String s = v instanceof TextView && ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() + " " : "";
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    /** The notification with this id that the app shows, or null. */
    public static Notification notification(int id) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, String path) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        OutputStream out = new FileOutputStream(path);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
