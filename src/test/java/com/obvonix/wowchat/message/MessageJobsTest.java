/*
 * Runs the messaging features end to end from a fresh login: the session list, the missed-message
 * notification, a one-to-one chat with text, emoji, receipts, pictures and files, and a group chat
 * with joins, leaves, adding and quitting. Each test creates its Peer clients and starts the app
 * with them in the phone book. It then alternates between acting on screens and checking what the
 * peers' clients fetch, or posts server requests as a peer and waits on the rendered rows. Screens
 * the app launches are built with open from the intent they were started with. Results of picker
 * screens are handed back by hand through receiveResult.
 */
package com.obvonix.wowchat.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.obvonix.wowchat.AppHost;
import com.obvonix.wowchat.file.activity.FileSelectActivity;
import com.obvonix.wowchat.message.controller.activity.ImageShowActivity;
import com.obvonix.wowchat.message.controller.activity.SessionGroupAddActivity;
import com.obvonix.wowchat.message.controller.activity.SessionGroupDetailActivity;
import com.obvonix.wowchat.message.data.entity.MessageEntity;
import com.obvonix.wowchat.message.dataprovider.MessageDataProvider;
import com.quarovex.freeppsdk.FreeppSDK;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.assemble.controller.activity.MainActivity;
import com.obvonix.wowchat.message.controller.activity.SessionDetailActivity;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** The jobs of the messages part, each from the program's start. */
public class MessageJobsTest extends MessageHost {

    @Test
    public void sessionListShowsUnreadDraftsOpensAndDeletes() throws Exception {
        Peer bob = new Peer("13908000201", "鲍勃");
        MainActivity main = start("13908000101", bob);
        bob.send(me(), "晚上一起吃饭");
        // The badge counts the peer's message once it arrives.
        await("badge", () -> "1".equals(badge(main)));
        // drawn as the layout sizes it: a count that can be read, in a circle that holds it
        int size = ReflectionHelpers.getField(main.findViewById(R.id.messageButton), "mRemindTextSize");
        int radius = ReflectionHelpers.getField(main.findViewById(R.id.messageButton), "mRemindCircleRadius");
        // The text size must be at least 10 dp in pixels and the circle's diameter larger than the
        // text; for example, at density 2 a 20 px size needs a radius of at least 11.
        assertTrue(size >= 10 * main.getResources().getDisplayMetrics().density && 2 * radius > size);

        click(main, R.id.messageButton);
        Fragment tab = main.getFragmentManager().findFragmentByTag("sessionFragment");
        ListView sessions = list(tab);
        // The session row reads name, last text and unread count.
        awaitRows(sessions, "鲍勃 晚上一起吃饭 1|");

        tapRow(sessions, 0, false);
        ActivityController<SessionDetailActivity> chat = open(main, SessionDetailActivity.class);
        awaitRows(list(chat.get()), "晚上一起吃饭|");
        type(chat.get(), "回头再说");
        // Closing the chat with text left in the input turns the session row into a draft row,
        // with no unread count shown.
        chat.pause().stop().destroy();
        awaitRows(sessions, "鲍勃 [草稿] 回头再说|");

        // A long press asks to delete the session, and confirming empties the list.
        tapRow(sessions, 0, true);
        okDialog();
        awaitRows(sessions, "");
    }

    @Test
    public void missedMessageNotificationOpensTheMessagesTab() throws Exception {
        Peer bob = new Peer("13908000202", "鲍勃");
        MainActivity main = start("13908000102", bob);
        bob.send(me(), "在吗");
        bob.send(me(), "回个话");
        // Polls until the missed-message notification exists and its text reports two unread
        // messages, then returns it.
        Notification n = await("notification", () -> {
            Notification x = missed();
            return x != null && "您有2条未读消息".equals(x.extras.getString(Notification.EXTRA_TEXT)) ? x : null;
        });
        // The intent saved in the notification's PendingIntent builds a fresh MainActivity, as a
        // tap on the notification would.
        Intent it = shadowOf(n.contentIntent).getSavedIntent();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, it).setup().get();
        Fragment tab = opened.getFragmentManager().findFragmentByTag("sessionFragment");
        assertTrue(((android.widget.RadioButton) opened.findViewById(R.id.messageButton)).isChecked());
        assertTrue(tab.isVisible());
        // The notification must be removed once the messages tab has been opened this way.
        await("notification cleared", () -> missed() == null);
        awaitRows(list(tab), "鲍勃 回个话 2|");
    }

    @Test
    public void oneToOneChatWithTextEmojiReceiptsPicturesAndFiles() throws Exception {
        Peer bob = new Peer("13908000203", "鲍勃");
        MainActivity main = start("13908000103", bob);
        SessionDetailActivity chat = chatWith(main, bob).get();
        ListView rows = list(chat);
        assertTrue(AppHost.screenTexts(chat).contains("鲍勃"));

        // text with an emoji from the panel; the peer gets it, then delivery and read receipts show
        type(chat, "你好");
        // Tapping the face button shows the emoji panel; the first cell of the first page is then
        // built from the adapter and clicked, adding its emoji after the typed text.
        click(chat, R.id.faceButton);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.emojiView).getVisibility());
        ViewPager pages = (ViewPager) chat.findViewById(R.id.gridViewPager);
        GridView page = (GridView) pages.getChildAt(0);
        page.getAdapter().getView(0, null, page).performClick();
        click(chat, R.id.sendButton);
        JSONObject got = bob.receive("MMS");
        // The emoji travels as an escape sequence inside the text, after the typed words.
        assertEquals("你好\\u+1f600", bob.text(got));
        // Each receipt the peer pushes changes the row's status prefix, first to delivered and
        // then to read.
        bob.receipt(me(), "MRV", got.getString("id"));
        awaitRows(rows, "已送达 你好\\u+1f600|");
        bob.receipt(me(), "MRD", got.getString("id"));
        awaitRows(rows, "已读 你好\\u+1f600|");

        // the peer's text shows at once and is reported delivered and read
        String hi = bob.send(me(), "在忙什么");
        // after the user's text, or before it when both fall within the same second
        await("peer's text", () -> rows(rows).matches("(在忙什么\\|)?已读 你好\\\\u\\+1f600\\|(在忙什么\\|)?") && rows(rows).contains("在忙什么"));
        // With the chat open, the client reports the peer's text with a delivery receipt and then
        // a read receipt.
        assertEquals(hi, bob.receive("MRV").getString("id"));
        assertEquals(hi, bob.receive("MRD").getString("id"));

        // a picture from the gallery
        click(chat, R.id.imageButton);
        // The image button starts a pick for result; the answer is faked by writing a real JPEG to
        // mounted storage and returning its file Uri.
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = file(new File(storage(), "DCIM"), "sea.jpg", jpeg(Color.BLUE));
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        got = bob.receive("MMS");
        assertEquals("image/jpeg", got.getString("mime"));
        byte[] sent = bob.attachment(got.getString("id"));
        // The first two bytes must be 0xFF then 0xD8, the JPEG start marker; combined
        // little-endian they give 0xd8ff.
        assertEquals(0xd8ff, (sent[1] & 0xff) << 8 | sent[0] & 0xff); // a JPEG

        // the peer's picture: a thumbnail in the chat, the full picture in the viewer
        bob.send(me(), null, "image/jpeg", "", jpeg(Color.RED), "flower.jpg");
        // Finds the peer's picture by file name; the entity found is then polled until its status
        // shows the thumbnail has downloaded.
        MessageEntity flower = await("thumbnail", () -> {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                MessageEntity e = (MessageEntity) rows.getAdapter().getItem(i);
                if (e.getMessageFileName() != null && e.getMessageFileName().endsWith("flower.jpg")) return e;
            }
            return null;
        });
        await("thumbnail downloaded", () -> "thumbnailsDownload".equals(flower.getMessageFileStatue()));
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // The thumbnail is clicked on a freshly built row for that same entity, which starts
            // the image viewer.
            if (rows.getAdapter().getItem(i) == flower) rows.getAdapter().getView(i, null, rows).findViewById(R.id.leftMessageImage).performClick();
        }
        ImageShowActivity viewer = open(chat, ImageShowActivity.class).get();
        // The viewer hides its progress once the full picture has loaded.
        await("original", () -> viewer.findViewById(R.id.imageLoadingProgress).getVisibility() == View.GONE);
        File dir = new File(flower.getMessageFileName()).getParentFile();
        // The picture's folder then holds exactly the original and the thumbnail; the TreeSet
        // sorts the listing so the comparison does not depend on file order.
        assertEquals("[flower_orig.jpg, flower_thumb.jpg]", new java.util.TreeSet<String>(java.util.Arrays.asList(dir.list())).toString());
        assertTrue(((ImageView) viewer.findViewById(R.id.showImage)).getDrawable() instanceof BitmapDrawable);

        // a picture opened, from the chat opened again, before its thumbnail has come: the viewer waits for the original
        Looper sdk = ((Handler) ReflectionHelpers.getField(FreeppSDK.getInstance(), "m_asyncRequestThread")).getLooper();
        shadowOf(sdk).pause();
        String leaf = bob.send(me(), null, "image/jpeg", "", jpeg(Color.GREEN), "leaf.jpg");
        MessageDataProvider db = MessageModule.getInstance().getDataProvider();
        await("picture received", () -> {
            // Runs one SDK task per poll until the message record exists, and no further.
            if (!db.isMessageHasRecord(leaf)) shadowOf(sdk).runOneTask();
            return db.isMessageHasRecord(leaf);
        });
        // The chat is opened again, so the new picture row comes from the stored record.
        SessionDetailActivity again = chatWith(main, bob).get();
        ListView rows2 = list(again);
        int at = await("picture shown", () -> {
            for (int i = 0; i < rows2.getAdapter().getCount(); i++) {
                if (leaf.equals(((MessageEntity) rows2.getAdapter().getItem(i)).getMessageId())) return i;
            }
            return null;
        });
        rows2.getAdapter().getView(at, null, rows2).findViewById(R.id.leftMessageImage).performClick();
        View waiting = open(again, ImageShowActivity.class).get().findViewById(R.id.imageLoadingProgress);
        // Steps the SDK and main loopers at most 20 times while the viewer still shows its
        // progress.
        for (int i = 0; i < 20 && waiting.getVisibility() == View.VISIBLE; i++) {
            shadowOf(sdk).runOneTask();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The file is checked before unpausing, so only a download finished by those steps counts.
        boolean original = new File(dir, "leaf_orig.jpg").exists();
        shadowOf(sdk).unPause();
        assertTrue("the viewer stopped waiting before the original came", original);

        // a file picked in the file screen
        byte[] report = "季度报告：收入增长".getBytes("UTF-8");
        // The report is written to the root of the mounted storage, where the file screen lists
        // it.
        file(storage(), "report.txt", report);
        click(chat, R.id.sessionSendFile);
        ActivityController<FileSelectActivity> picker = open(chat, FileSelectActivity.class);
        ListView files = list(picker.get());
        await("file listed", () -> rows(files).contains("report.txt"));
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            View row = files.getAdapter().getView(i, null, files);
            // Clicking the row selects the file; the send button then sets the picker's result.
            if (AppHost.texts(row).contains("report.txt")) row.performClick();
        }
        click(picker.get(), R.id.sendFileButton);
        // The picker's result code and intent are passed back to the chat together with the intent
        // that started the picker.
        shadowOf(chat).receiveResult(picker.getIntent(), shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        got = bob.receive("MMS");
        assertEquals("application/octet-stream", got.getString("mime"));
        assertArrayEquals(report, bob.attachment(got.getString("id")));

        // the peer's file, a percent sign in its name
        bob.send(me(), null, "application/octet-stream", "", report, "增长20%.txt");
        await("peer's file", () -> rows(rows).contains("增长20%.txt"));
    }

    @Test
    public void groupChatWithJoinAndLeaveMembersAddingAndQuitting() throws Exception {
        Peer bob = new Peer("13908000204", "鲍勃"), carol = new Peer("13908000205", "卡罗尔"), dave = new Peer("13908000206", "戴夫");
        MainActivity main = start("13908000104", bob, carol, dave);
        // The peer creates the group on the server with the user and a second member; the response
        // carries the group id.
        String group = AppHost.post("/freeppmobile/2.0/create_mms_group.php", "css", bob.session, "groupname", "周末爬山",
                "freeppmember", me() + "," + carol.freepp).getString("group");
        // A group message has no single recipient, so the target is null and the group id is
        // given.
        bob.send(null, group, "text/plain", "周六八点出发", null, "");
        click(main, R.id.messageButton);
        ListView sessions = list(main.getFragmentManager().findFragmentByTag("sessionFragment"));
        awaitRows(sessions, "周末爬山 周六八点出发 1|");

        tapRow(sessions, 0, false);
        SessionDetailActivity chat = open(main, SessionDetailActivity.class).get();
        ListView rows = list(chat);
        // The join notice names both invited members in either order, followed by the peer's
        // message.
        await("join shown", () -> rows(rows).matches("鲍勃邀请了\n(卡罗尔,我0104|我0104,卡罗尔)加入\\|鲍勃 周六八点出发\\|"));
        type(chat, "好的");
        click(chat, R.id.sendButton);
        // The second member's client fetches the peer's message first, then the user's reply.
        assertEquals("周六八点出发", carol.text(carol.receive("MMG")));
        assertEquals("好的", carol.text(carol.receive("MMG")));
        assertEquals("好的", bob.text(bob.receive("MMG")));
        // The user's own group message shows only its text, without a sender name.
        await("own message shows no sender name", () -> rows(rows).endsWith("|鲍勃 周六八点出发|好的|"));
        // The second member leaves by posting as herself, and the chat must then show a leave
        // notice.
        AppHost.post("/freeppmobile/2.0/leave_mms_group.php", "css", carol.session, "group", group, "freeppmember", carol.freepp);
        await("leave shown", () -> rows(rows).contains("卡罗尔已退群"));

        chat.findViewById(R.id.imsdk_rightAction).performClick();
        ActivityController<SessionGroupDetailActivity> detail = open(chat, SessionGroupDetailActivity.class);
        ListView members = list(detail.get());
        // The member list holds the peer with his number and the user, in either order; the member
        // who left is not listed.
        await("members", () -> rows(members).matches("(我0104\\|)?鲍勃 \\+8613908000204\\|(我0104\\|)?") && rows(members).contains("我0104"));
        detail.get().findViewById(R.id.imsdk_rightAction).performClick();
        SessionGroupAddActivity add = open(detail.get(), SessionGroupAddActivity.class).get();
        ListView contacts = list(add);
        await("contacts", () -> rows(contacts).contains("戴夫"));
        // The third member is found by his shown name and tapped to select him; the right action
        // then adds him, and his client receives a join (JMG) for this group.
        for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
            if (AppHost.texts(contacts.getAdapter().getView(i, null, contacts)).contains("戴夫")) tapRow(contacts, i, false);
        }
        click(add, R.id.imsdk_rightAction);
        assertEquals(group, dave.receive("JMG").getString("id"));

        // two more groups whose last messages are their joins, both of the fixed id "1"
        String[] joined = {AppHost.post("/freeppmobile/2.0/create_mms_group.php", "css", carol.session, "groupname", "周日游泳", "freeppmember", me()).getString("group"),
                AppHost.post("/freeppmobile/2.0/create_mms_group.php", "css", bob.session, "groupname", "周一开会", "freeppmember", me()).getString("group")};
        MessageDataProvider db = MessageModule.getInstance().getDataProvider();
        // Waits until each new group has a session and its stored join message before the quit.
        for (String g : joined) await("join stored", () -> db.getSessionInfoByGroupId(g) != null && db.isJoinMessageHasRecord(db.getSessionInfoByGroupId(g).getSessionId(), g));

        // Quitting asks for confirmation, which okDialog accepts.
        click(detail.get(), R.id.quitGroup);
        okDialog();
        // the user leaves the screen before the quit returns; the quit still finishes
        detail.pause().stop().destroy();
        // The peer receives two leave items in order: first the earlier member's, then the user's.
        assertEquals(carol.freepp, bob.receive("LMG").getString("freeppleave"));
        assertEquals(me(), bob.receive("LMG").getString("freeppleave"));
        // The group chat screen underneath must finish once the quit has completed.
        await("chat closed", chat::isFinishing);
        // each listed once, under its own name
        await("the two groups once each", () -> rows(sessions).matches("(周日游泳\\|周一开会|周一开会\\|周日游泳)\\|"));
    }
}
