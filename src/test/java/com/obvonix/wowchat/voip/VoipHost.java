package com.obvonix.wowchat.voip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obvonix.wowchat.AppHost;
import com.obvonix.wowchat.AppTest;
import com.obvonix.wowchat.PhoneBook;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.data.dao.ChatFrogDatabaseManager;
import com.obvonix.wowchat.base.util.ResFileUtil;
import com.obvonix.wowchat.voip.freepp.controller.base.BaseMediaPersonalActivity;
import com.obvonix.wowchat.voip.freepp.data.info.VoipRecordInfo;
import com.quarovex.freeppsdk.SdkPeer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Host for the call tests: the tones and phone book the phone would have, the other party's own client, bounded waits.
 */
public abstract class VoipHost extends AppTest {
    final List<Peer> peers = new ArrayList<Peer>();

    /** The phone's tones and phone book (name, number, ...), then the program's start and login. */
    Activity start(String mobile, String... book) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String tone : new String[] {"imsdk_ringing", "imsdk_coming_call", "imsdk_hangup"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ResFileUtil.getRawResUri(app, tone)),
                    new ShadowMediaPlayer.MediaInfo(100, 0));
        }
        String[] rows = new String[book.length / 2 * 3];
        for (int i = 0; i < book.length; i += 2) {
            rows[i / 2 * 3] = "" + i;
            rows[i / 2 * 3 + 1] = book[i];
            rows[i / 2 * 3 + 2] = book[i + 1];
        }
        PhoneBook.install(rows);
        Activity main = AppHost.startAndLogIn("+86" + mobile, "pw" + mobile, "用户" + mobile.substring(7));
        listed(picker(main), PhoneBook.rows.size()); // the phone book is read: the meetings tab lists every number
        return main;
    }

    /** The meetings tab's list of contacts to pick. */
    static ListView picker(Activity main) {
        return (ListView) main.getFragmentManager().findFragmentByTag("meetingFragment").getView().findViewById(R.id.imsdk_listView);
    }

    /** The meetings tab's action button. */
    static void createMeeting(Activity main) {
        click(main.getFragmentManager().findFragmentByTag("meetingFragment").getView().findViewById(R.id.imsdk_rightAction));
    }

    @After
    public void closePeers() throws Exception {
        for (Peer p : peers) p.close();
    }

    Peer peer(String mobile, String nickname) throws Exception {
        Peer p = new Peer(mobile, nickname);
        peers.add(p);
        return p;
    }

    /** Runs the main looper (its clock going on) until the value is neither null nor false; 10 s at most. */
    static <T> T await(String what, Callable<T> c) throws Exception {
        return AppHost.await(what, true, c);
    }

    /** Waits until the meetings tab lists this many rows and the contact reloads have settled (same rows for 1.5 s). */
    static void listed(ListView picker, int rows) throws Exception {
        Object first = null;
        for (int i = 0; i < 8; i++) {
            await(rows + " rows", () -> picker.getAdapter().getCount() == rows);
            if (first == picker.getAdapter().getItem(0)) return;
            first = picker.getAdapter().getItem(0);
            long quiet = System.currentTimeMillis() + 1500;
            await("quiet", () -> System.currentTimeMillis() > quiet);
        }
        throw new AssertionError("the list kept reloading");
    }

    static Intent started(Activity from, Class<?> type) throws Exception {
        Intent it = await(type + " started", () -> from == null
                ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() : shadowOf(from).getNextStartedActivity());
        if (type != null) assertEquals(type.getName(), it.getComponent().getClassName());
        return it;
    }

    /** Opens the screen that was started (from an activity, or from the app's service when from is null). */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) throws Exception {
        return Robolectric.buildActivity(type, started(from, type)).setup();
    }

    /**
     * Opens the screen the app's service started for this incoming call; a call screen once it shows the caller, as a
     * person sees who calls before answering (the screen makes the call's record with that look-up).
     */
    static <T extends Activity> ActivityController<T> ringing(Class<T> type, String callId) throws Exception {
        Intent it = started(null, type);
        assertEquals(callId, it.getStringExtra(VoipModule.CALL_ID));
        ActivityController<T> screen = Robolectric.buildActivity(type, it).setup();
        if (BaseMediaPersonalActivity.class.isAssignableFrom(type)) {
            await("caller shown", () -> text(screen.get(), R.id.imsdk_nickNameTextView).length() > 0);
        }
        return screen;
    }

    /** Waits for the screen to finish itself, then ends it as Android would. */
    static void closes(ActivityController<? extends Activity> c) throws Exception {
        await("screen finished", c.get()::isFinishing);
        c.pause().stop().destroy();
    }

    /** The texts a view shows (all of a group's texts, run together). */
    static String texts(View v) {
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    static String text(Activity a, int id) {
        return texts(a.findViewById(id));
    }

    static View row(ListView list, int position) {
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The digits typed on the dial tab's pad. */
    static void dial(Activity main, String digits) {
        View pad = main.getFragmentManager().findFragmentByTag("recordListFragment").getView();
        int[] keys = {R.id.imsdk_dialNumber0, R.id.imsdk_dialNumber1, R.id.imsdk_dialNumber2, R.id.imsdk_dialNumber3,
                R.id.imsdk_dialNumber4, R.id.imsdk_dialNumber5, R.id.imsdk_dialNumber6, R.id.imsdk_dialNumber7,
                R.id.imsdk_dialNumber8, R.id.imsdk_dialNumber9};
        for (char d : digits.toCharArray()) click(pad.findViewById(keys[d - '0']));
    }

    /** Back on the main screen from another screen: the dial tab resumes. */
    static void resume(Activity main) {
        Fragment dial = main.getFragmentManager().findFragmentByTag("recordListFragment");
        dial.onPause();
        dial.onResume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stored call records the dial tab shows, newest first. */
    static List<VoipRecordInfo> records() {
        return ChatFrogDatabaseManager.CallRecord.getAllFreeContactRecord();
    }

    static VoipRecordInfo awaitRecord(String callType, String statue) throws Exception {
        return await("record " + callType + " " + statue, () -> {
            for (VoipRecordInfo r : records()) {
                VoipRecordInfo.RecordStatue s = r.getRecordStatue();
                if (s.getCallType().equals(callType) && s.getStatueType().equals(statue)) return r;
            }
            return null;
        });
    }

    /** The other party's own client (hears its notices on MQTT, owns a media engine), a member who has used the app. */
    static class Peer extends SdkPeer {
        final String mobile;

        Peer(String mobile, String nickname) throws Exception {
            super(AppHost.member("+86" + mobile, "pw" + mobile, nickname), "pw" + mobile, true);
            this.mobile = "+86" + mobile;
            listen();
            startEngine();
        }

        /** Calls the user; returns the call id. */
        String call(String callee, int type) throws Exception {
            String id = newId();
            call(callee, id, type);
            return id;
        }

        /** A call notice to the user: RCL cancels, RCK refuses (cause 1), MLG tells of a missed meeting. */
        void push(String to, String type, String callId, int callType) throws Exception {
            push(to, new JSONObject().put("type", type).put("callid", callId).put("time", System.currentTimeMillis() / 1000)
                    .put("srcm", account).put("src", freepp).put("calltype", callType).put("cause", "1"));
        }
    }
}
