package com.obvonix.wowchat.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.Notification;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obvonix.wowchat.PhoneBook;
import com.obvonix.wowchat.AppHost;
import com.obvonix.wowchat.AppTest;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.assemble.controller.activity.MainActivity;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.contact.ContactModule;
import com.obvonix.wowchat.message.controller.activity.SessionDetailActivity;
import com.quarovex.freeppsdk.SdkPeer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Host of the message tests: the phone book, the other members' own clients, and looks at the screens. */
public abstract class MessageHost extends AppTest {

    /** The user's start with these members in the phone book; waits until the contacts know them. */
    static MainActivity start(String mobile, Peer... contacts) throws Exception {
        String[] book = new String[contacts.length * 3];
        for (int i = 0; i < contacts.length; i++) {
            book[i * 3] = String.valueOf(i + 1);
            book[i * 3 + 1] = contacts[i].name;
            book[i * 3 + 2] = contacts[i].mobile;
        }
        PhoneBook.install(book);
        MainActivity main = AppHost.startAndLogIn("+86" + mobile, "pw" + mobile, "我" + mobile.substring(7));
        for (Peer p : contacts) await("contact " + p.name, () -> card(p));
        return main;
    }

    /** The contact as the app's contact card holds it. */
    static FreePpContactInfo card(Peer p) {
        return ContactModule.getInstance().getFreePpContactByFreePpId(p.freepp);
    }

    /** Idles the main looper, letting its clock (and so the screen's frames) run on, until the value is neither null nor false (10 s at most). */
    static <T> T await(String what, Callable<T> c) throws Exception {
        return AppHost.await(what, true, c);
    }

    static void awaitRows(ListView list, String expected) throws Exception {
        try {
            await(expected, () -> rows(list).equals(expected));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " but was " + rows(list));
        }
    }

    /** The rows of a list as a person reads them (rows scrolled away as they would draw): each row's shown texts, " " between, "|" after each. */
    static String rows(ListView list) {
        StringBuilder s = new StringBuilder();
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            int shown = i - list.getFirstVisiblePosition();
            View row = shown >= 0 && shown < list.getChildCount() ? list.getChildAt(shown) : list.getAdapter().getView(i, null, list);
            s.append(AppHost.texts(row).replaceAll("\\d\\d:\\d\\d ", "").trim()).append('|');
        }
        return s.toString();
    }

    static ListView list(Fragment f) {
        return (ListView) f.getView().findViewById(R.id.imsdk_listView);
    }

    static void tapRow(ListView list, int i, boolean longPress) {
        View row = list.getAdapter().getView(i, null, list);
        if (longPress) list.getOnItemLongClickListener().onItemLongClick(list, row, i, i);
        else list.performItemClick(row, i, i);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A tap; a list on the screen draws its new rows at once, before anything else arrives. */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        if (a.findViewById(R.id.imsdk_listView) != null) shadowOf(list(a)).populateItems();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    static void okDialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("a dialog", d);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Opens the activity that the given one started, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) throws Exception {
        Intent it = await(type.getSimpleName() + " started", () -> shadowOf(from).getNextStartedActivity());
        assertEquals(type.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(type, it).setup();
    }

    /** The chat with a contact, opened as the contact card's message button opens it. */
    static ActivityController<SessionDetailActivity> chatWith(MainActivity main, Peer p) throws Exception {
        MessageModule.getInstance().enterMessageListActivity(main, card(p));
        return open(main, SessionDetailActivity.class);
    }

    static void type(Activity a, String text) {
        EditText edit = (EditText) a.findViewById(R.id.messageEdit);
        edit.setText(text);
        edit.setSelection(text.length());
    }

    static String badge(MainActivity main) {
        return ReflectionHelpers.getField(main.findViewById(R.id.messageButton), "mRemindText");
    }

    static Notification missed() {
        return AppHost.notification(254);
    }

    static File file(File dir, String name, byte[] data) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }

    /** A small real JPEG picture. */
    static byte[] jpeg(int color) {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The phone's SD card, mounted. */
    static File storage() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Environment.getExternalStorageDirectory();
    }

    /** Another member: registers, binds his IM account through /cs, sends through /freeppmobile, reads /pushservice. */
    static class Peer extends SdkPeer {
        final String mobile, name;

        Peer(String mobile, String name) throws Exception {
            super(AppHost.member("+86" + mobile, "pw" + mobile, name), "pw" + mobile, true);
            this.mobile = "+86" + mobile;
            this.name = name;
        }

        /** A one-to-one (to a freepp id) or group (group != null) message; returns its id. */
        String send(String to, String group, String mime, String text, byte[] data, String filename) throws Exception {
            String id = newId();
            JSONObject r = send(to, group, id, mime, text, data, filename);
            assertEquals(r.toString(), 0, r.getInt("oper_result"));
            return id;
        }

        String send(String to, String text) throws Exception {
            return send(to, null, "text/plain", text, null, "");
        }

        /** A delivery (MRV) or read (MRD) receipt for a message of the user. */
        void receipt(String to, String type, String id) throws Exception {
            push(to, new JSONObject().put("type", type).put("id", id).put("time", System.currentTimeMillis() / 1000));
        }

        /** Waits for a queued item of this type (MMS, MMG, JMG, LMG, MRV, MRD), as the client fetches them. */
        @Override
        public JSONObject receive(String type) throws Exception {
            return await(name + " receives " + type, () -> fetch(type));
        }

        String text(JSONObject item) throws Exception {
            return URLDecoder.decode(item.getString("text"), "UTF-8");
        }
    }
}
