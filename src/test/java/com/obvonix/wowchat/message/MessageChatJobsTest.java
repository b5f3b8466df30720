/*
 * Drives the one-to-one chat screen through voice, older history, drafts and screen stacking,
 * starting each test from a fresh login with a MessageHost Peer as the other side. Each test
 * starts the app for its own number and opens the chat through chatWith. It then acts on views by
 * touch or click and checks either what the peer's client fetched (receive, attachment) or the
 * rendered rows, waiting on them through await and rows. The static helpers below support this
 * under Robolectric. record holds the voice button and writes the bytes the shadowed recorder is
 * given as output, drag sends a synthetic swipe, and playable registers media info so the shadow
 * player can handle a file.
 */
package com.obvonix.wowchat.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obvonix.wowchat.AppHost;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.assemble.controller.activity.MainActivity;
import com.obvonix.wowchat.message.controller.activity.SessionDetailActivity;
import com.obvonix.wowchat.message.data.entity.MessageEntity;
import com.obvonix.wowchat.message.view.chat.ChatVoiceMessageView;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The chat jobs of the one-to-one chat not covered elsewhere: voice, older messages on pull-down, drafts, a chat screen closed over another. */
public class MessageChatJobsTest extends MessageHost {

    @Test
    public void voiceIsRecordedSentAndPlayed() throws Exception {
        Peer bob = new Peer("13908002201", "鲍勃");
        SessionDetailActivity chat = chatWith(start("13908002101", bob), bob).get();
        ListView rows = list(chat);
        // 150 frames of 20 ms make 3000 ms of audio, the same length that playable registers and
        // that record holds the button for.
        byte[] amr = amr(150);

        // press and hold the voice button; sliding up before letting go throws the recording away
        click(chat, R.id.editOrSoundChange);
        // With slideUp the finger moves up to y 100 before lifting; the recorder's output file
        // must then no longer exist, so nothing is left to send.
        assertFalse(record(chat, amr, true).exists());
        // A plain release after the 3 s hold keeps the recording, so the peer's client must fetch
        // one MMS item whose attachment is exactly the bytes written in record.
        record(chat, amr, false);
        JSONObject got = bob.receive("MMS");
        assertEquals("audio/amr", got.getString("mime"));
        assertArrayEquals(amr, bob.attachment(got.getString("id")));
        // its 3 s row (whose status shows "sent" only when the row was drawn before the server's answer)
        await("own voice row", () -> rows(rows).matches("(已发送 )?3″\\|"));

        // the peer's voice message is downloaded and plays on a tap, which reports it read
        String id = bob.send(me(), null, "audio/amr", "", amr, "hello.amr");
        // Scans the adapter until the peer's message has the "didDownload" file status and returns
        // its row index; returning null keeps await polling.
        int at = await("voice downloaded", () -> {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                MessageEntity e = (MessageEntity) rows.getAdapter().getItem(i);
                if (id.equals(e.getMessageId()) && "didDownload".equals(e.getMessageFileStatue())) return i;
            }
            return null;
        });
        MessageEntity voice = (MessageEntity) rows.getAdapter().getItem(at);
        File heard = new File(voice.getMessageFileName());
        // The downloaded file must equal the sent bytes exactly.
        assertArrayEquals(amr, java.nio.file.Files.readAllBytes(heard.toPath()));
        // The app wrote this file itself, so media info is registered for it here so the shadow
        // player can handle it.
        playable(heard);
        // The delivery receipt (MRV) arrives after download, before any tap; the read receipt
        // (MRD) is only expected once the message has been played.
        assertEquals(id, bob.receive("MRV").getString("id"));
        // A fresh row view is built from the adapter and its left voice button is clicked, whether
        // or not the row is a child on screen.
        View row = rows.getAdapter().getView(at, null, rows);
        row.findViewById(R.id.leftVoiceButton).performClick();
        // The player is read by reflection from a static field of the voice view; it must be
        // started and point at the downloaded file's path.
        MediaPlayer player = ReflectionHelpers.getStaticField(ChatVoiceMessageView.class, "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(DataSource.toDataSource(heard.getPath()), shadowOf(player).getDataSource());
        assertEquals(id, bob.receive("MRD").getString("id"));
    }

    @Test
    public void pullingDownLoadsOlderMessages() throws Exception {
        Peer bob = new Peer("13908002202", "鲍勃");
        MainActivity main = start("13908002102", bob);
        // The base time lies 30 s in the past, so the twelve message times (one second apart, base
        // + 1 to base + 12) all fall before now and increase with the index.
        long t = System.currentTimeMillis() / 1000 - 30;
        String expected = "";
        for (int i = 1; i <= 12; i++) {
            // Each message is posted straight to the server as the peer, with an id made from the
            // peer's id, the base time and the index, and its time in milliseconds.
            AppHost.post("/freeppmobile/2.0/send_mms.php", "css", bob.session, "id", bob.freepp + "-" + t + "-" + i,
                    "freeppdst", me(), "mime", "text/plain", "text", "第" + i + "条", "ver", "3",
                    "time", String.valueOf((t + i) * 1000), "filename", "");
            expected += "第" + i + "条|";
        }
        // The unread badge reaching 12 shows that every message has arrived before the chat is
        // opened.
        await("all received", () -> "12".equals(badge(main)));
        SessionDetailActivity chat = chatWith(main, bob).get();
        ListView rows = list(chat);
        // At first the chat shows only the newest ten rows, messages 3 to 12; the substring cuts
        // the expected text so it starts at message 3.
        awaitRows(rows, expected.substring(expected.indexOf("第3条")));

        // the user drags the list to its top, then pulls it down past the top
        View pull = chat.findViewById(R.id.imsdk_refreshView);
        drag(pull);
        drag(pull);
        // After the pull, all twelve rows show in order, so the two oldest were loaded.
        awaitRows(rows, expected);
    }

    @Test
    public void textLeftInTheInputComesBackAsDraft() throws Exception {
        Peer bob = new Peer("13908002203", "鲍勃");
        MainActivity main = start("13908002103", bob);
        ActivityController<SessionDetailActivity> chat = chatWith(main, bob);
        type(chat.get(), "明天见");
        // The screen is destroyed while text is still in the input; that text must survive as a
        // draft.
        chat.pause().stop().destroy();

        chat = chatWith(main, bob);
        // Reopening puts the draft back into the input and shows the send button, while the draft
        // does not appear as a message row.
        assertEquals("明天见", input(chat.get()));
        assertEquals(View.VISIBLE, chat.get().findViewById(R.id.sendButton).getVisibility());
        assertEquals("", rows(list(chat.get())));
        // Emptying the input before closing removes the draft, so the third opening starts empty.
        type(chat.get(), "");
        chat.pause().stop().destroy();

        assertEquals("", input(chatWith(main, bob).get()));
    }

    @Test
    public void aChatStillGetsMessagesWhenAnotherChatScreenOverItCloses() throws Exception {
        Peer bob = new Peer("13908002204", "鲍勃");
        Peer carol = new Peer("13908002205", "卡罗");
        MainActivity main = start("13908002104", bob, carol);
        ActivityController<SessionDetailActivity> chat = chatWith(main, bob);
        // The first chat is paused as if covered, then a chat with a second contact is opened and
        // fully destroyed on top of it.
        chat.pause();
        chatWith(main, carol).pause().stop().destroy();
        // Once resumed, the first chat must still show a new message from its own peer.
        chat.resume();
        bob.send(me(), "还在吗");
        awaitRows(list(chat.get()), "还在吗|");
    }

    /** Holds the voice button for 3 s; the microphone's file is what the host's recorder would write there. */
    static File record(Activity chat, byte[] amr, boolean slideUp) throws Exception {
        View button = chat.findViewById(R.id.voiceButton);
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 400));
        // The recorder is read by reflection from the voice progress view after the press; its
        // shadow's output path is where the fake audio is written.
        MediaRecorder recorder = ReflectionHelpers.getField(chat.findViewById(R.id.imsdk_voiceProgress), "recorder");
        File f = new File(shadowOf(recorder).getOutputPath());
        playable(file(f.getParentFile(), f.getName(), amr));
        // Advancing the main looper by 3 s stands for holding the button for the recording's whole
        // length.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        // Both paths lift at y 100, 300 px above the press at 400; only the slide-up path sends a
        // MOVE before the lift.
        button.dispatchTouchEvent(touch(slideUp ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 100));
        if (slideUp) button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100));
        // A further 1.5 s of idling lets the app finish or discard the recording before the caller
        // looks at the file.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        return f;
    }

    static String input(Activity a) {
        return ((EditText) a.findViewById(R.id.messageEdit)).getText().toString();
    }

    /** A finger moving 400 px down across the view. */
    static void drag(View v) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 8; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 8 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Events are 20 ms apart and y runs 20, 70, up to 370 over steps 0 to 7; the min keeps
            // the UP at step 8 at 370, so the finger travels 350 px.
            v.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, action, 50, 20 + Math.min(i, 7) * 50, 0));
        }
        // One second of idling gives the pull time to settle and any load it starts time to run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    static MotionEvent touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and x is fixed at 50.
        return MotionEvent.obtain(now, now, action, 50, y, 0);
    }

    /** An AMR-NB file: the magic line, then this many 20 ms frames of mode 12.2k. */
    static byte[] amr(int frames) {
        // 6 header bytes plus 32 bytes per frame; for example, 150 frames give 6 + 4800 = 4806
        // bytes.
        byte[] b = new byte[6 + frames * 32];
        System.arraycopy("#!AMR\n".getBytes(), 0, b, 0, 6);
        // Only each frame's first byte is set; the remaining 31 bytes stay zero.
        for (int i = 0; i < frames; i++) b[6 + i * 32] = 0x3c;
        return b;
    }

    /** What a phone's media player would know of the file: its length (3 s), by path and by file Uri. */
    static File playable(File f) {
        // A 3000 ms duration with no preparation delay.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3000, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), info);
        // The same info is registered under the file Uri as well as the path, so the file is known
        // whichever way it is opened.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(f)), info);
        return f;
    }
}
