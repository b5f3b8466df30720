/*
 * Drives the moments screens against the server the app talks to. The test user logs in, while
 * other members, built as Peer objects, post moments, comments, likes and attachments straight to
 * the server over HTTP. Feed, compose, detail and user pages are built from intents. Results are
 * checked on screen through row and find, and on the server through mine, which fetches the user's
 * own moments as JSON with the arrays atts, lks and cts. Screens opened for a result are built by
 * hand and their result code passed back to the feed, as postText shows.
 */
package com.obvonix.wowchat.ignore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvonix.wowchat.AppHost;
import com.obvonix.wowchat.AppTest;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.ignore.moments.entity.ClickUserName;
import com.obvonix.wowchat.ignore.moments.gallery.GalleryThumbnailsMainTakePgotoMomentActivity;
import com.obvonix.wowchat.ignore.moments.show.common.MomentDetailActivity;
import com.obvonix.wowchat.ignore.moments.show.custom.wordclickedtextview.WordClickTextView;
import com.obvonix.wowchat.ignore.moments.show.main.FriendMomentActivity;
import com.obvonix.wowchat.ignore.moments.show.send.MomentPostAudioMomentActivity;
import com.obvonix.wowchat.ignore.moments.show.send.MomentPostTextActivity;
import com.obvonix.wowchat.ignore.moments.show.user.UserMomentActivity;
import com.obvonix.wowchat.ignore.moments.util.SDCardUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The moments screens, started by intent after the program's start and a login, against the replacement server. */
public class MomentsTest extends AppTest {

    @Test
    public void theCoreStartedWithTheProgramBringsAFriendsMomentAndAvatarIntoTheFeed() throws Exception {
        AppHost.startAndLogIn("13911000011", "secret11", "圈一");
        // befriend makes the two members friends, so the friend's moment and avatar belong in this
        // feed.
        Peer friend = new Peer("13911000012", "好友");
        friend.befriend("13911000011");
        friend.upload("/cf/api/member/avatars", RED, "token", friend.token);
        friend.moments("send_moment", "text", "来自好友的动态");

        FriendMomentActivity feed = openFeed();
        assertTrue(AppHost.waitFor(() -> row(feed, "来自好友的动态") != null, 5000));
        // The avatar is saved under the avatar path as the friend's app id plus .jpg, and must
        // hold exactly the uploaded bytes.
        File avatar = new File(SDCardUtil.AVATAR_PATH + friend.freepp + ".jpg");
        assertTrue(AppHost.waitFor(avatar::exists, 5000));
        assertArrayEquals(RED, Files.readAllBytes(avatar.toPath()));
    }

    @Test
    public void aTextMomentIsPostedFromTheFeedThenLikedAndCommented() throws Exception {
        AppHost.startAndLogIn("13911000021", "secret21", "圈二");
        FriendMomentActivity feed = openFeed();
        postText(feed, "今天天气很好");
        String me = me();
        // The server holds one moment for the user and the feed shows it.
        assertTrue(AppHost.waitFor(() -> mine(me).length() == 1 && row(feed, "今天天气很好") != null, 5000));

        // A like is stored in the moment's lks array.
        row(feed, "今天天气很好").findViewById(R.id.btn_like).performClick();
        assertTrue(AppHost.waitFor(() -> mine(me).getJSONObject(0).getJSONArray("lks").length() == 1, 5000));

        // Reply opens the feed's comment box, and send posts its text, which the server stores in
        // cts with the user as src.
        row(feed, "今天天气很好").findViewById(R.id.btn_reply).performClick();
        ((EditText) feed.findViewById(R.id.et_comment)).setText("我也觉得");
        feed.findViewById(R.id.btn_send).performClick();
        assertTrue(AppHost.waitFor(() -> mine(me).getJSONObject(0).getJSONArray("cts").length() == 1, 5000));
        JSONObject comment = mine(me).getJSONObject(0).getJSONArray("cts").getJSONObject(0);
        assertEquals("我也觉得", comment.getString("text"));
        assertEquals(me, comment.getString("src"));
    }

    @Test
    public void theDetailsShowTheCommentsAndDeleteACommentThenTheMoment() throws Exception {
        AppHost.startAndLogIn("13911000031", "secret31", "圈三");
        String me = me();
        Peer friend = new Peer("13911000032", "评论者");
        friend.befriend("13911000031");
        FriendMomentActivity feed = openFeed();
        postText(feed, "周末去爬山");
        assertTrue(AppHost.waitFor(() -> mine(me).length() == 1, 5000));
        String id = mine(me).getJSONObject(0).getString("mtid");
        // The friend comments first over HTTP, then the user replies in the feed, so the moment
        // ends with 2 comments.
        friend.moments("send_moment_comment", "moment_id", id, "comment", "带上我");
        row(feed, "周末去爬山").findViewById(R.id.btn_reply).performClick();
        ((EditText) feed.findViewById(R.id.et_comment)).setText("好的");
        feed.findViewById(R.id.btn_send).performClick();
        assertTrue(AppHost.waitFor(() -> mine(me).getJSONObject(0).getJSONArray("cts").length() == 2, 5000));

        // Tapping the moment's body opens its details screen.
        row(feed, "周末去爬山").findViewById(R.id.ll_moment_detail).performClick();
        Intent open = shadowOf(feed).getNextStartedActivity();
        assertEquals(MomentDetailActivity.class.getName(), open.getComponent().getClassName());
        MomentDetailActivity detail = Robolectric.buildActivity(MomentDetailActivity.class, open).setup().get();
        String texts = AppHost.screenTexts(detail);
        assertTrue(texts, texts.contains("周末去爬山") && texts.contains("好的"));

        // Tapping the row around the user's own comment opens a list dialog. Item 1 deletes that
        // comment, leaving only the friend's.
        View mineRow = find(detail.getWindow().getDecorView(), "好的");
        ((View) mineRow.getParent()).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        assertTrue(AppHost.waitFor(() -> mine(me).getJSONObject(0).getJSONArray("cts").length() == 1, 5000));
        assertEquals("带上我", mine(me).getJSONObject(0).getJSONArray("cts").getJSONObject(0).getString("text"));

        // Confirming the delete closes the details and leaves the user with no moments on the
        // server.
        detail.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> detail.isFinishing() && mine(me).length() == 0, 5000));
    }

    @Test
    public void aNameOpensThatUsersMomentsAndAStrangersPageSaysYouAreNotFriends() throws Exception {
        AppHost.startAndLogIn("13911000041", "secret41", "圈四");
        Peer friend = new Peer("13911000042", "老朋友");
        friend.befriend("13911000041");
        friend.moments("send_moment", "text", "好友的动态");
        Peer stranger = new Peer("13911000043", "路人");
        stranger.moments("send_moment", "text", "路人的动态");
        FriendMomentActivity feed = openFeed();
        assertTrue(AppHost.waitFor(() -> row(feed, "好友的动态") != null, 5000));

        // The sender's name opens that member's page, passing its app id as freepp_id.
        row(feed, "好友的动态").findViewById(R.id.tv_sender_name).performClick();
        Intent open = shadowOf(feed).getNextStartedActivity();
        assertEquals(friend.freepp, open.getStringExtra("freepp_id"));
        UserMomentActivity page = Robolectric.buildActivity(UserMomentActivity.class, open).setup().get();
        assertTrue(AppHost.waitFor(() -> AppHost.screenTexts(page).contains("好友的动态"), 5000));

        // A page opened for a member who is not a friend says so and does not show that member's
        // moment.
        Intent other = new Intent(feed, UserMomentActivity.class).putExtra("freepp_id", stranger.freepp);
        UserMomentActivity closed = Robolectric.buildActivity(UserMomentActivity.class, other).setup().get();
        assertTrue(AppHost.waitFor(() -> AppHost.screenTexts(closed).contains("你们还不是好友"), 5000));
        assertFalse(AppHost.screenTexts(closed).contains("路人的动态"));
    }

    @Test
    public void picturesAndAClipPickedForAMomentAreUploadedOneByOneThenSent() throws Exception {
        AppHost.startAndLogIn("13911000051", "secret51", "圈五");
        String me = me();
        FriendMomentActivity feed = openFeed();
        // Add, then album, opens the compose screen for a result, and the compose screen at once
        // opens the gallery for a result.
        feed.findViewById(R.id.btn_add).performClick();
        feed.findViewById(R.id.btn_album).performClick();
        Intent compose = shadowOf(feed).getNextStartedActivityForResult().intent;
        MomentPostTextActivity post = Robolectric.buildActivity(MomentPostTextActivity.class, compose).setup().get();

        Intent gallery = shadowOf(post).getNextStartedActivityForResult().intent;
        assertEquals(GalleryThumbnailsMainTakePgotoMomentActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery's answer is a list of file paths; two PNG files are handed back.
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(file("a.png", RED));
        picked.add(file("b.png", BLUE));
        shadowOf(post).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("gallery_thumbnails_select_list", picked));

        // The recorder returns the path of a clip file in audio_filePath.
        post.findViewById(R.id.momn_audio_record).performClick();
        Intent recorder = shadowOf(post).getNextStartedActivityForResult().intent;
        assertEquals(MomentPostAudioMomentActivity.class.getName(), recorder.getComponent().getClassName());
        shadowOf(post).receiveResult(recorder, Activity.RESULT_OK,
                new Intent().putExtra("audio_filePath", file("clip.amr", "#!AMR\n".getBytes("UTF-8"))));
        ((EditText) post.findViewById(R.id.et_content)).setText("两张图一段话");
        post.findViewById(R.id.momn_do_post_btn).performClick();
        // Posting finishes compose, and its result code is passed to the feed as on return.
        shadowOf(feed).receiveResult(compose, shadowOf(post).getResultCode(), null);

        // The moment holds 3 attachments in pick order, two pictures and then the clip. The
        // pictures are stored as image/jpeg even though PNG files were picked.
        assertTrue(AppHost.waitFor(() -> mine(me).length() == 1 && mine(me).getJSONObject(0).getJSONArray("atts").length() == 3, 5000));
        JSONArray atts = mine(me).getJSONObject(0).getJSONArray("atts");
        assertEquals("image/jpeg", atts.getJSONObject(0).getString("mime"));
        assertEquals("image/jpeg", atts.getJSONObject(1).getString("mime"));
        assertEquals("audio/amr", atts.getJSONObject(2).getString("mime"));
        assertEquals("两张图一段话", mine(me).getJSONObject(0).getString("text"));
    }

    @Test
    public void reopeningTheFeedReplacesAStoredMomentsCommentsAndLikesWithTheServers() throws Exception {
        AppHost.startAndLogIn("13911000061", "secret61", "圈六");
        Peer friend = new Peer("13911000062", "改评论的人");
        friend.befriend("13911000061");
        String id = friend.moments("send_moment", "text", "会被评论的动态").getString("mtid");
        // Each comment id is kept so the comment can be deleted later.
        String first = friend.moments("send_moment_comment", "moment_id", id, "comment", "第一条评论").getString("ctid");
        friend.moments("set_moment_like", "moment_id", id, "like", "1");
        FriendMomentActivity feed = openFeed();
        assertTrue(AppHost.waitFor(() -> row(feed, "第一条评论") != null, 5000));
        // The feed shows one liker.
        assertEquals("1", ((TextView) row(feed, "第一条评论").findViewById(R.id.tv_liker_count)).getText().toString());

        // The server now has no first comment, no like and a second comment. A new feed must show
        // that state rather than what the first feed stored.
        friend.moments("delete_moment_comment", "moment_id", id, "comment_id", first);
        friend.moments("set_moment_like", "moment_id", id, "like", "0");
        friend.moments("send_moment_comment", "moment_id", id, "comment", "第二条评论");
        FriendMomentActivity again = openFeed();
        assertTrue(AppHost.waitFor(() -> row(again, "第二条评论") != null, 5000));
        View moment = row(again, "第二条评论");
        assertTrue(find(moment, "第一条评论") == null);
        // With no likes the liker area is not shown.
        assertFalse(moment.findViewById(R.id.ll_liker).isShown());
    }

    @Test
    public void aFriendsPictureAndVoiceAreDownloadedForTheFeed() throws Exception {
        AppHost.startAndLogIn("13911000071", "secret71", "圈七");
        Peer friend = new Peer("13911000072", "发图的人");
        friend.befriend("13911000071");
        // The friend's moment is built in steps. It is prepared with the list of attachment ids
        // and md5 values, each attachment is uploaded under that moment id, and then it is sent
        // with the picture and voice parts.
        String id = friend.moments("prepare_upload_moment", "attlist", "[{\"attid\":1,\"md5\":\"blue\"},{\"attid\":2,\"md5\":\"voice\"}]")
                .getString("mtid");
        byte[] voice = "#!AMR\n".getBytes("UTF-8");
        friend.upload("/cf/api/topic/upload_moment_attachment", BLUE, "session", friend.token, "moment_id", id,
                "attid", "1", "mime", "image/jpeg", "completemd5", "blue");
        friend.upload("/cf/api/topic/upload_moment_attachment", voice, "session", friend.token, "moment_id", id,
                "attid", "2", "mime", "audio/amr", "completemd5", "voice");
        friend.moments("send_moment", "moment_id", id, "text", "听听这个", "picture", "[{\"attid\":1,\"md5\":\"blue\"}]",
                "voice", "{\"attid\":2,\"md5\":\"voice\",\"mime\":\"audio/amr\",\"duration\":3}");

        FriendMomentActivity feed = openFeed();
        assertTrue(AppHost.waitFor(() -> row(feed, "听听这个") != null, 5000));
        // The feed saves the picture's thumbnail as moment id + _1_thumb.jpg and the voice as
        // moment id + _2.faa, each named by its attachment id.
        File thumb = new File(SDCardUtil.MOMENTS_IMAGES_SAVE_PATH + id + "_1_thumb.jpg");
        File clip = new File(SDCardUtil.MOMENTS_AUDIOS_SAVE_PATH + id + "_2.faa");
        // Waiting on file lengths lets the downloads finish before the bytes are compared.
        assertTrue(AppHost.waitFor(() -> thumb.length() == BLUE.length && clip.length() == voice.length, 5000));
        assertArrayEquals(BLUE, Files.readAllBytes(thumb.toPath()));
        assertArrayEquals(voice, Files.readAllBytes(clip.toPath()));
    }

    @Test
    public void eachLikersNameReportsThatLikerWhenOneNameHoldsTheOther() {
        WordClickTextView likers = new WordClickTextView(RuntimeEnvironment.getApplication());
        ArrayList<ClickUserName> names = new ArrayList<ClickUserName>();
        // The second name is the start of the first, which is the case checked here: each
        // clickable span must belong to its own name.
        for (String name : new String[] {"小王子", "小王"}) {
            ClickUserName user = new ClickUserName();
            user.setFreeppId(name);
            user.setDisplayName(name);
            names.add(user);
        }
        ArrayList<String> reported = new ArrayList<String>();
        likers.setWordClickTexViewAble(user -> reported.add(user.getFreeppId()));
        likers.setText(names);
        Spanned text = (Spanned) likers.getText();
        // Names are joined with a comma. The first name takes offsets 0 to 2, the comma 3, and the
        // second name 4 to 5.
        assertEquals("小王子,小王", text.toString());
        // Offset 2 lies only in the first name's span and offset 5 only in the second's, so each
        // click must report that name's id.
        text.getSpans(2, 3, ClickableSpan.class)[0].onClick(likers);
        text.getSpans(5, 6, ClickableSpan.class)[0].onClick(likers);
        assertEquals(Arrays.asList("小王子", "小王"), reported);
    }

    // ---- helpers ----

    /** Two small PNG pictures, 2x2 pixels, red and blue. */
    private static final byte[] RED = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGM4IScHRAwQCgAfJgQRoo8irwAAAABJRU5ErkJggg==");
    private static final byte[] BLUE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGOQkzsBRAwQCgAZ1gQRShBSHAAAAABJRU5ErkJggg==");

    /**
     * Writes the bytes into the app's cache dir and returns the path, in the form a picker hands
     * back.
     */
    private static String file(String name, byte[] data) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), data);
        return f.getPath();
    }

    /**
     * Each call builds and sets up a new feed activity, so a second call gives a separate feed.
     */
    private static FriendMomentActivity openFeed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendMomentActivity.class);
        return Robolectric.buildActivity(FriendMomentActivity.class, intent).setup().get();
    }

    /** Posts a text moment through the feed's menu and the compose screen, and hands the result back. */
    private static void postText(FriendMomentActivity feed, String text) {
        feed.findViewById(R.id.btn_add).performClick();
        feed.findViewById(R.id.btn_text).performClick();
        Intent compose = shadowOf(feed).getNextStartedActivityForResult().intent;
        assertEquals(MomentPostTextActivity.class.getName(), compose.getComponent().getClassName());
        MomentPostTextActivity post = Robolectric.buildActivity(MomentPostTextActivity.class, compose).setup().get();
        ((EditText) post.findViewById(R.id.et_content)).setText(text);
        // the back arrow asks before dropping the typed text; kept, the text is posted
        post.findViewById(R.id.momn_back_btn).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否放棄發佈內容?", shadowOf(ask).getMessage());
        // The negative button keeps the compose screen open with its text.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(post.isFinishing());
        post.findViewById(R.id.momn_do_post_btn).performClick();
        assertTrue(post.isFinishing());
        // The compose screen's result code goes back to the feed under the intent it started.
        shadowOf(feed).receiveResult(compose, shadowOf(post).getResultCode(), null);
    }

    /** The user's own moments as the server keeps them. */
    private static JSONArray mine(String freepp) throws Exception {
        // Uses the logged-in user's session token, and freepp picks whose moments are read.
        return AppHost.post("/cf/api/topic/get_user_moments", "session", AppCommonUtil.UserInformation.getToken(),
                "freepp", freepp).getJSONArray("moments");
    }

    /** The feed's row that shows the text, or null. */
    private static View row(FriendMomentActivity feed, String text) {
        ListView list = (ListView) feed.findViewById(R.id.lv_message);
        // Only rows the list has laid out as children are searched, so a row outside them is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        return null;
    }

    /** The shown TextView whose text contains the given text, or null. */
    private static View find(View view, String text) {
        // isShown also checks parents, so text in a hidden part of a row does not count. Matching
        // is by contains, not equality.
        if (!view.isShown()) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Another member with an IM account, driving the moments server over plain HTTP as its own phone would. */
    static class Peer {
        /**
         * Both come from the IM user created for the mobile: token is the session sent with every
         * request, and freepp is the member's app id.
         */
        final String token, freepp;

        Peer(String mobile, String nickname) throws Exception {
            JSONObject user = AppHost.imUser(mobile, nickname);
            token = user.getString("token");
            freepp = user.getString("freepp");
        }

        /** Looks the member up by mobile number, which makes the two friends. */
        void befriend(String mobile) throws Exception {
            AppHost.post("/openapi/IM/mobileGetMemberInfo", "token", token, "mobile", mobile);
        }

        JSONObject moments(String path, String... keyValues) throws Exception {
            // The session pair is put first: moments("send_moment", "text", "hi") posts session,
            // token, text, hi to /cf/api/topic/send_moment.
            String[] all = new String[keyValues.length + 2];
            all[0] = "session";
            all[1] = token;
            System.arraycopy(keyValues, 0, all, 2, keyValues.length);
            return AppHost.post("/cf/api/topic/" + path, all);
        }

        /** A multipart POST of the fields and a file part named "file"; returns the answer, which must be status 100. */
        JSONObject upload(String path, byte[] data, String... keyValues) throws Exception {
            JSONObject answer = AppHost.upload(path, data, keyValues);
            // Status 100 is taken as success; any other status fails the test here.
            assertEquals(100, answer.getInt("status"));
            return answer;
        }
    }
}
