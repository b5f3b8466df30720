/*
 * Exercises the calling features from the main screen: the dial tab's keypad, search and history,
 * free audio and video calls in both directions, meetings in both directions, and call-back calls
 * paid from free minutes. Each test creates peers with peer and starts the app logged in with
 * start, which takes the user's own number followed by name/number pairs for contacts. The UI is
 * driven with click, dial and clickRow, and the screen each action opens is followed with open or
 * started. Peers act on the other side of a call: their engines dial, answer and hang up, notice
 * returns the server notice a peer got, such as NCL, and engineEvent returns what a peer's engine
 * reported as JSON. Outcomes are checked in stored call records through awaitRecord and records,
 * and record writes history rows directly.
 */
package com.obvonix.wowchat.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obvonix.wowchat.AppHost;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.data.dao.ChatFrogDatabaseManager;
import com.obvonix.wowchat.contact.controller.activity.ContactActivity;
import com.obvonix.wowchat.contact.controller.activity.ContactDetailActivity;
import com.obvonix.wowchat.voip.callback.controller.CallingWaitActivity;
import com.obvonix.wowchat.voip.freepp.controller.activity.MeetingCallActivity;
import com.obvonix.wowchat.voip.freepp.controller.activity.MeetingCallingListServerActivity;
import com.obvonix.wowchat.voip.freepp.controller.activity.MeetingRecordDetailActivity;
import com.obvonix.wowchat.voip.freepp.controller.activity.TalkingActivity;
import com.obvonix.wowchat.voip.freepp.controller.activity.VideoActivity;
import com.obvonix.wowchat.voip.freepp.data.info.VoipRecordInfo;
import com.quarovex.freeppsdk.FreeppSDK;
import com.quarovex.freeppstreamsdk.impl.CallEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The jobs of the calls part, each from the program's start, against the replacement server and the stand-in engine. */
public class CallJobsTest extends VoipHost {

    @Test
    public void dialTabSearchesContactsAndCallsAgainFromTheRecords() throws Exception {
        Peer bob = peer("13910000201", "鲍勃");
        // The second contact's number has no peer, so it is not a member and is offered to the
        // system dialer below.
        Activity main = start("13910000101", "鲍勃", "13910000201", "卡尔", "13910000291");
        View dial = main.getFragmentManager().findFragmentByTag("recordListFragment").getView();
        // The list's first row is not a search result: one match makes the count 2, and that match
        // sits at position 1.
        ListView list = (ListView) dial.findViewById(R.id.imsdk_listView);
        // the pad: digits, delete one, clear all
        dial(main, "13910000");
        // Delete drops the last digit, so 13910000 becomes 1391000; a long press clears the field.
        click(main.findViewById(R.id.imsdk_dialNumberDelete));
        assertEquals("1391000", text(main, R.id.imsdk_desNumber));
        main.findViewById(R.id.imsdk_dialNumberDelete).performLongClick();
        assertEquals("", text(main, R.id.imsdk_desNumber));
        // the digits find the contact; a member is called in the app, anyone else through the system dialer
        dial(main, "0000201");
        await("bob found", () -> list.getAdapter().getCount() == 2);
        clickRow(list, 1);
        assertEquals("+8613910000201", started(main, TalkingActivity.class).getStringExtra(VoipModule.CALLER_INFO));
        // Brings main back to the foreground so the list refreshes and the next clicks go to it.
        resume(main);
        dial(main, "0000291");
        await("carl found", () -> list.getAdapter().getCount() == 2 && texts(row(list, 1)).contains("卡尔"));
        clickRow(list, 1);
        // For a non-member a dialog asks first, and its positive button hands the number to the
        // system dial action as a tel: URI.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Intent system = started(main, null);
        assertEquals(Intent.ACTION_DIAL, system.getAction());
        assertEquals("tel:13910000291", system.getDataString());

        // the records of the last two weeks: an audio call, a meeting, and one too old to show
        long now = System.currentTimeMillis();
        record(bob, "audio_type", now - 60000, null);
        // Fifteen days back (1,296,000,000 ms), which is outside the two weeks shown, so this
        // record must not be listed.
        record(bob, "audio_type", now - 15L * 24 * 3600 * 1000, null);
        record(bob, "meeting_type", now - 30000, bob);
        resume(main);
        // Three rows are the first row plus the two recent records, newest first: the meeting at 1
        // and the audio call at 2.
        await("two records", () -> list.getAdapter().getCount() == 3);
        assertTrue(texts(row(list, 1)).contains("已接通"));
        assertTrue(texts(row(list, 2)).contains("鲍勃"));
        clickRow(list, 2);
        Intent again = started(main, TalkingActivity.class);
        assertEquals("+8613910000201", again.getStringExtra(VoipModule.CALLER_INFO));
        resume(main);
        clickRow(list, 1);
        open(main, MeetingCallActivity.class);
        resume(main);
        // The meeting row's info button opens its detail, which lists the single member that
        // record gave it.
        click(row(list, 1).findViewById(R.id.imsdk_contactInfoButton));
        Activity detail = open(main, MeetingRecordDetailActivity.class).get();
        ListView members = (ListView) detail.findViewById(R.id.imsdk_callMemberList);
        assertEquals(1, members.getAdapter().getCount());
    }

    @Test
    public void freeAudioCallOutAndIn() throws Exception {
        Peer bob = peer("13910000202", "鲍勃");
        Peer carol = peer("13910000212", "卡罗");
        Activity main = start("13910000102", "鲍勃", "13910000202", "卡罗", "13910000212");
        // out: the number typed on the dial pad, then the free-call button
        dial(main, "13910000202");
        click(main.findViewById(R.id.imsdk_callFreeNumber));
        ActivityController<TalkingActivity> out = open(main, TalkingActivity.class);
        Activity talk = out.get();
        // The invitation forwarded to the callee carries the call id; the callee's engine dials
        // the caller's relay with that id to answer.
        String call = bob.notice("NCL").getString("callid");
        assertEquals("鲍勃", text(talk, R.id.imsdk_nickNameTextView));
        // bob's client answers: its engine reaches the caller's relay naming the call
        bob.engine.dail(me(), bob.relay, bob.freepp + ":" + bob.password, call, "");
        // The mute box is enabled only once the call is connected.
        await("talking", () -> talk.findViewById(R.id.imsdk_muteCheckBox).isEnabled());
        click(talk.findViewById(R.id.imsdk_muteCheckBox));
        click(talk.findViewById(R.id.imsdk_handsFreeCheckBox));
        assertTrue(((CheckBox) talk.findViewById(R.id.imsdk_muteCheckBox)).isChecked());
        click(talk.findViewById(R.id.imsdk_finishBtn));
        // The peer's engine must report the hangup before the talking screen closes.
        bob.engineEvent(CallEvent.TYPE_IAX_HANGUP);
        closes(out);
        // The finished call is stored as call_out with the callee's freepp id.
        assertEquals(bob.freepp, awaitRecord("audio_type", "call_out").getFreePpId());

        // in: right after that call, carol calls, the ringing screen answers, carol hangs up
        ActivityController<TalkingActivity> c = ringing(TalkingActivity.class, carol.call(me(), 1));
        Activity incoming = c.get();
        assertTrue(incoming.findViewById(R.id.imsdk_ringingView).isShown());
        click(incoming.findViewById(R.id.imsdk_callAnswerButton));
        // Answering on the ringing screen gives the peer's engine an incoming leg with number no,
        // which the peer then answers and later hangs up.
        int no = carol.engineEvent(CallEvent.TYPE_IAX_INCOMING).getInt("no");
        carol.engine.answer(no);
        await("answered, the ringing row gone", () -> incoming.findViewById(R.id.imsdk_muteCheckBox).isEnabled()
                && !incoming.findViewById(R.id.imsdk_ringingView).isShown());
        carol.engine.hangup(no);
        closes(c);
        assertEquals(carol.freepp, awaitRecord("audio_type", "answered").getFreePpId());
    }

    @Test
    public void videoCallOutFromAContactCardAndIn() throws Exception {
        Peer bob = peer("13910000203", "鲍勃");
        Activity main = start("13910000103", "鲍勃", "13910000203");
        // out: contacts tab, the phone's contacts, bob's card, its video button
        click(main.findViewById(R.id.contactButton));
        ListView sorts = (ListView) main.getFragmentManager().findFragmentByTag("contactFragment")
                .getView().findViewById(R.id.imsdk_contactSortEL);
        // Clicks the row whose label is the first entry of the local contact group names, which
        // opens the phone's contacts.
        String phoneContacts = main.getResources().getStringArray(R.array.imsdk_localContactSort)[0];
        for (int i = 0; i < sorts.getCount(); i++) {
            if (texts(row(sorts, i)).equals(phoneContacts)) click(sorts.getChildAt(i));
        }
        Activity contacts = open(main, ContactActivity.class).get();
        ListView people = (ListView) contacts.findViewById(R.id.imsdk_listView);
        // The contact list fills in the background, so the test waits for an adapter with rows.
        await("bob listed", () -> people.getAdapter() != null && people.getAdapter().getCount() > 0);
        clickRow(people, 0);
        Activity card = open(contacts, ContactDetailActivity.class).get();
        ListView numbers = (ListView) card.findViewById(R.id.imsdk_numberList);
        click(row(numbers, 0).findViewById(R.id.imsdk_videoImageView));
        ActivityController<VideoActivity> out = open(card, VideoActivity.class);
        Activity video = out.get();
        // The answer controls are hidden on an outgoing call and shown on the incoming one below.
        assertFalse(video.findViewById(R.id.imsdk_answerLayout).isShown());
        JSONObject ncl = bob.notice("NCL");
        // The video invitation carries calltype 2, where the audio call did not need checking.
        assertEquals(2, ncl.getInt("calltype"));
        bob.engine.dail(me(), bob.relay, bob.freepp + ":" + bob.password, ncl.getString("callid"), "");
        await("talking", () -> video.findViewById(R.id.imsdk_btn_close_or_open_camera).isShown());
        ViewGroup remote = (ViewGroup) video.findViewById(R.id.imsdk_fl_remote_video);
        ViewGroup local = (ViewGroup) video.findViewById(R.id.imsdk_fl_local_video);
        // Once connected, the remote and local frames each hold exactly one view.
        await("video views", () -> remote.getChildCount() == 1 && local.getChildCount() == 1);
        click(video.findViewById(R.id.imsdk_btn_switch_camera));
        // Switching the camera must leave the SDK's last error code at 0.
        assertEquals(0, FreeppSDK.getInstance().getLastErrorCode());
        click(video.findViewById(R.id.imsdk_btn_hangup));
        bob.engineEvent(CallEvent.TYPE_IAX_HANGUP);
        closes(out);
        assertEquals(bob.freepp, awaitRecord("video_type", "call_out").getFreePpId());

        // in: bob's video call rings, is answered, and bob hangs up
        ActivityController<VideoActivity> in = ringing(VideoActivity.class, bob.call(me(), 2));
        Activity ringing = in.get();
        assertTrue(ringing.findViewById(R.id.imsdk_answerLayout).isShown());
        click(ringing.findViewById(R.id.imsdk_answerButton));
        int no = bob.engineEvent(CallEvent.TYPE_IAX_INCOMING).getInt("no");
        bob.engine.answer(no);
        await("talking", () -> ringing.findViewById(R.id.imsdk_btn_close_or_open_camera).isShown());
        assertEquals(1, ((ViewGroup) ringing.findViewById(R.id.imsdk_fl_remote_video)).getChildCount());
        bob.engine.hangup(no);
        closes(in);
        assertEquals(bob.freepp, awaitRecord("video_type", "answered").getFreePpId());
    }

    @Test
    public void meetingOutFromTheMeetingsTabAndIn() throws Exception {
        Peer bob = peer("13910000204", "Bob");
        Peer carol = peer("13910000214", "卡罗");
        Activity main = start("13910000104", "鲍勃", "13910000204", "卡罗", "13910000214");
        // out: both members picked in the meetings tab, then the action button
        click(main.findViewById(R.id.meetingButton));
        ListView picker = picker(main);
        clickRow(picker, 0);
        clickRow(picker, 1);
        createMeeting(main);
        ActivityController<MeetingCallingListServerActivity> out = open(main, MeetingCallingListServerActivity.class);
        Activity meeting = out.get();
        assertFalse(meeting.findViewById(R.id.imsdk_ringingView).isShown());
        JSONObject invite = bob.notice("NCL");
        assertEquals(5, invite.getInt("calltype"));
        // The invitation's src is the room number, which must lie between 77700001 and 77701000
        // and be the same in both invitations.
        long room = Long.parseLong(invite.getString("src"));
        assertTrue(room >= 77700001 && room <= 77701000);
        assertEquals(String.valueOf(room), carol.notice("NCL").getString("src"));
        ListView members = (ListView) meeting.findViewById(R.id.imsdk_meetingListView);
        await("members shown", () -> members.getAdapter().getCount() == 2);
        assertTrue(texts(row(members, 0)).contains("鲍勃") && texts(row(members, 1)).contains("卡罗"));
        // bob's client joins the room on the relay
        bob.engine.dail(String.valueOf(room), invite.getString("rs"), bob.freepp + ":" + bob.password, invite.getString("callid"), "");
        bob.engineEvent(CallEvent.TYPE_IAX_ANSWER);
        click(meeting.findViewById(R.id.imsdk_meetingCancel));
        closes(out);
        assertEquals(3, awaitRecord("meeting_type", "call_out").getMeetingRecordList().size());

        // in: bob's client opens a meeting with the user; the user answers and leaves
        String call = bob.freepp + "-" + System.currentTimeMillis() / 1000 + "-77";
        // Posts a new conference from the peer's session with the user as callee under that call
        // id, so the app's meeting screen rings for it.
        AppHost.post("/freeppmobile/2.0/new_conference.php", "session", bob.session, "conference_id", "77700999",
                "callee_info", "[{\"cid\":\"" + call + "\",\"frp\":\"" + me() + "\"}]", "calltype", "5", "version", "2.1");
        ActivityController<MeetingCallingListServerActivity> in = ringing(MeetingCallingListServerActivity.class, call);
        Activity ringing = in.get();
        assertTrue(ringing.findViewById(R.id.imsdk_ringingView).isShown());
        // The host is shown by the name in this user's contacts, not the peer's own name given to
        // peer.
        await("host named", () -> text(ringing, R.id.imsdk_contactName).equals("鲍勃"));
        click(ringing.findViewById(R.id.imsdk_callAnswerButton));
        await("joined", () -> ringing.findViewById(R.id.imsdk_callStatusLayout).isShown()
                && FreeppSDK.getInstance().getLastErrorCode() == 0);
        click(ringing.findViewById(R.id.imsdk_meetingCancel));
        closes(in);
        // Two meeting records: the outgoing meeting above and this answered one.
        await("second meeting record", () -> records().size() == 2);
    }

    @Test
    public void callBackCallsSpendTheFreeMinutes() throws Exception {
        // Neither contact number has a peer, so both are non-members handled by the call-back
        // server.
        Activity main = start("13910000105", "卡尔", "13910000295", "黛安", "13910000296");
        View dial = main.getFragmentManager().findFragmentByTag("recordListFragment").getView();
        ListView list = (ListView) dial.findViewById(R.id.imsdk_listView);
        // The dial list's first row is a TextView with the free-minute count, which starts at 100.
        TextView minutes = (TextView) list.getAdapter().getView(0, null, list);
        await("free minutes", () -> minutes.getText().toString().equals("100"));
        // one number: typed on the pad, then the call-back button
        dial(main, "13910000295");
        click(main.findViewById(R.id.imsdk_callBackNumber));
        Activity waiting = open(main, CallingWaitActivity.class).get();
        await("contact named", () -> text(waiting, R.id.imsdk_contactName).equals("卡尔"));
        // The waiting screen shows the user's own number alongside the contact's name.
        assertEquals("13910000105", text(waiting, R.id.imsdk_tel_number));
        resume(main);
        // One call-back to one number costs one minute: 100 becomes 99.
        await("one minute spent", () -> minutes.getText().toString().equals("99"));
        // a meeting of two numbers that are no members: the meetings tab hands it to the call-back server
        click(main.findViewById(R.id.meetingButton));
        ListView picker = picker(main);
        clickRow(picker, 0);
        clickRow(picker, 1);
        createMeeting(main);
        Activity meeting = open(main, CallingWaitActivity.class).get();
        // The two names may fill the two views in either order, so the pattern accepts both.
        await("members named", () -> (text(meeting, R.id.imsdk_callbackView1) + text(meeting, R.id.imsdk_callbackView2))
                .matches("黛安卡尔|卡尔黛安"));
        resume(main);
        // A meeting of two numbers costs two minutes: 99 becomes 97.
        await("two more minutes spent", () -> minutes.getText().toString().equals("97"));
    }

    /** A call record as a call screen writes it; a meeting also lists its member. */
    static void record(Peer who, String type, long time, Peer member) throws Exception {
        VoipRecordInfo r = new VoipRecordInfo();
        r.setFreePpId(who.freepp);
        r.setAccount(who.account);
        r.setContactPhone(who.mobile);
        r.setRecordStatue(new VoipRecordInfo.RecordStatue());
        r.getRecordStatue().setCallType(type);
        r.getRecordStatue().setStatueType("call_out");
        r.getRecordStatue().setTimeLong(time);
        // Every record written here is an outgoing call of 65000 ms with hangup reason 0.
        r.getRecordStatue().setCallTime(65000);
        r.getRecordStatue().setHangupReason(0);
        // A meeting gets one member entry sharing the same status object, which the detail screen
        // lists as its only member.
        if (member != null) {
            r.addMeetingRecord(new VoipRecordInfo());
            r.getMeetingRecordList().get(0).setFreePpId(member.freepp);
            r.getMeetingRecordList().get(0).setRecordStatue(r.getRecordStatue());
        }
        ChatFrogDatabaseManager.CallRecord.insertContactRecord(r);
    }
}
