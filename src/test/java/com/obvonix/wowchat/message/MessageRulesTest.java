/*
 * Checks which picked files the chat sends. The test opens a chat with a peer helper, taps
 * send-file, confirms that the file picker was started for a result, and replays its answer with
 * four paths. Each refused file must raise its own toast, and only the boundary file reaches the
 * peer.
 */
package com.obvonix.wowchat.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.file.activity.FileSelectActivity;
import com.obvonix.wowchat.message.controller.activity.SessionDetailActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.rallera.android.common.intent.IntentObjectPool;
import org.robolectric.shadows.ShadowToast;

/** The rules the chat jobs rest on. */
public class MessageRulesTest extends MessageHost {

    /** Picked files: a missing, an empty and a too large one are refused with a notice; 4 MiB exactly is sent. */
    @Test
    public void filesOverFourMebibytesEmptyOrMissingAreNotSent() throws Exception {
        Peer bob = new Peer("13908000207", "鲍勃");
        SessionDetailActivity chat = chatWith(start("13908000107", bob), bob).get();
        File dir = storage();
        File empty = file(dir, "empty.txt", new byte[0]);
        // 4194305 bytes is one byte over 4 × 1024 × 1024.
        File large = file(dir, "large.bin", new byte[4194305]);
        // Exactly 4194304 bytes, so the limit itself must still be accepted.
        File limit = file(dir, "limit.bin", new byte[4194304]);
        click(chat, R.id.sessionSendFile);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(FileSelectActivity.class.getName(), pick.getComponent().getClassName());
        Intent result = new Intent();
        // gone.txt is never written, which covers the missing case; the paths travel as an
        // ArrayList through IntentObjectPool under FILE_PATH.
        IntentObjectPool.putObjectExtra(result, FileSelectActivity.FILE_PATH, new ArrayList<String>(Arrays.asList(
                new File(dir, "gone.txt").getPath(), empty.getPath(), large.getPath(), limit.getPath())));
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, result);

        assertTrue(ShadowToast.showedToast(chat.getString(R.string.tipsSendFileNotExists, "gone.txt")));
        assertTrue(ShadowToast.showedToast(chat.getString(R.string.tipsEmptyFileNotice, "empty.txt")));
        // The 4 is the limit in MiB shown in the notice.
        assertTrue(ShadowToast.showedToast(chat.getString(R.string.tipsSendFileSizeTooLarge, "large.bin", 4)));
        // The attachment length proves the boundary file arrived untruncated.
        assertEquals(4194304, bob.attachment(bob.receive("MMS").getString("id")).length);
        assertEquals(1, list(chat).getAdapter().getCount());
    }
}
