package com.obvonix.wowchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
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
import com.quarovex.freeppstreamsdk.impl.FreePPSDKContext;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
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
            final StubServer started = server;
            Runtime.getRuntime().addShutdownHook(new Thread(started::stop));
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
        startRequestedServices();
        GuidancePageActivity guide = Robolectric.buildActivity(GuidancePageActivity.class).setup().get();
        ((ViewPager) guide.findViewById(R.id.ViewPager_Welcome)).setCurrentItem(2);
        waitFor(() -> guide.findViewById(R.id.btn_lastPager_start) != null, 2000);
        guide.findViewById(R.id.btn_lastPager_start).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.user)).setText(mobile);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 10000));
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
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

    public static JSONObject post(String path, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.messenger.example" + path).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        StringBuilder text = new StringBuilder();
        for (int b; (b = in.read()) != -1; ) {
            text.append((char) b);
        }
        in.close();
        return new JSONObject(new String(text.toString().getBytes("ISO-8859-1"), "UTF-8"));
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
