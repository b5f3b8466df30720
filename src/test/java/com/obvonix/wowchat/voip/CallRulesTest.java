/*
 * Checks the app's call rules end to end. Other parties are `Peer` clients that push call notices
 * to the user, screens are opened from the intents the app starts, and results are read from the
 * stored call records, the notification and the tabs' lists. The missed-call test needs its steps
 * in order: each call screen is closed before the next notice, and the dial tab is resumed only
 * after both misses are counted.
 */
package com.obvonix.wowchat.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.widget.ListView;

import com.obvonix.wowchat.AppHost;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.voip.freepp.controller.activity.MeetingCallingListServerActivity;
import com.obvonix.wowchat.voip.freepp.controller.activity.TalkingActivity;
import com.obvonix.wowchat.voip.freepp.data.info.CallHangupReason;
import com.obvonix.wowchat.voip.freepp.data.info.VoipRecordInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the call jobs rest on: what a call's end writes and notifies, why it ended, how many may meet. */
public class CallRulesTest extends VoipHost {

    @Test
    public void missedCallsAreRecordedAndNotifiedUntilTheDialTabIsSeen() throws Exception {
        // Each `Peer` made through `peer` is kept in `peers` and closed after the test, so no
        // client outlives it.
        Peer bob = peer("13910000221", "鲍勃");
        Peer carol = peer("13910000222", "卡罗");
        // The phone book holds only bob's name and number, so carol's call arrives from a number
        // the book does not know.
        Activity main = start("13910000121", "鲍勃", "13910000221");
        String call = bob.call(me(), 1);
        // Waits for the screen to show the caller, because that look-up creates the call's record.
        ActivityController<TalkingActivity> screen = ringing(TalkingActivity.class, call);
        // An RCL notice cancels the ringing call, so the screen finishes itself and `closes` can
        // destroy it.
        bob.push(me(), "RCL", call, 1);
        closes(screen);
        VoipRecordInfo missed = awaitRecord("audio_type", "missed");
        assertEquals(CallHangupReason.imsdk_hangup_missed, missed.getRecordStatue().getHangupReason());
        assertEquals("您有1个未接来电", missedNotice().extras.getString(Notification.EXTRA_TEXT));
        // a meeting carol left before it reached the user
        carol.push(me(), "MLG", carol.freepp + "-1-01", 5);
        VoipRecordInfo meeting = awaitRecord("meeting_type", "missed");
        assertEquals(carol.freepp, meeting.getFreePpId());
        // `Peer.mobile` keeps the +86 prefix, but the record stores the bare number.
        assertEquals("13910000222", meeting.getContactPhone()); // carol is not in the phone book
        // One notification id carries the count, so a second miss updates the same notice instead
        // of adding another.
        await("second miss", () -> "您有2个未接来电".equals(missedNotice().extras.getString(Notification.EXTRA_TEXT)));
        // Pausing and resuming the dial tab clears the missed-call notice.
        resume(main);
        assertNull(missedNotice());
        // a tap on the missed meeting opens nothing; the next tap still calls bob back
        ListView list = (ListView) main.getFragmentManager().findFragmentByTag("recordListFragment").getView()
                .findViewById(R.id.imsdk_listView);
        await("both records", () -> list.getAdapter().getCount() == 3);
        // Records are newest first, so row 1 is carol's meeting and row 2 is bob's missed call,
        // the row clicked next.
        clickRow(list, 1);
        assertNull(shadowOf(main).getNextStartedActivity());
        clickRow(list, 2);
        assertEquals("13910000221", started(main, TalkingActivity.class).getStringExtra(VoipModule.CALLER_INFO));
    }

    @Test
    public void anOutgoingCallThatEndsUnansweredKeepsWhyItEnded() throws Exception {
        Peer bob = peer("13910000223", "鲍勃");
        // bob's number is in the book, so the number typed on the pad below reaches his client.
        Activity main = start("13910000123", "鲍勃", "13910000223");
        // bob refuses
        dial(main, "13910000223");
        click(main.findViewById(R.id.imsdk_callFreeNumber));
        ActivityController<TalkingActivity> refused = open(main, TalkingActivity.class);
        // `bob.notice` waits for the NCL notice to learn the call id, then refuses it with cause
        // 1.
        bob.push(me(), "RCK", bob.notice("NCL").getString("callid"), 1);
        await("refusal shown", () -> text(refused.get(), R.id.imsdk_linkStatusTextView).equals("对方忙"));
        closes(refused);
        VoipRecordInfo busy = awaitRecord("audio_type", "unanswered");
        assertEquals(CallHangupReason.imsdk_hangup_busy, busy.getRecordStatue().getHangupReason());
        // A refused call was never answered, so its recorded talk time is 0.
        assertEquals(0, busy.getRecordStatue().getCallTime());
        // the user gives up before bob answers
        click(main.findViewById(R.id.imsdk_callFreeNumber));
        ActivityController<TalkingActivity> cancelled = open(main, TalkingActivity.class);
        // Waiting for NCL makes the call reach bob before the user hangs up.
        bob.notice("NCL");
        click(cancelled.get().findViewById(R.id.imsdk_finishBtn));
        closes(cancelled);
        // Each attempt adds a record, so the cancelled call is the second and newest, at index 0.
        await("cancel recorded", () -> records().size() == 2
                && records().get(0).getRecordStatue().getHangupReason() == CallHangupReason.imsdk_hangup_canceled);
    }

    @Test
    public void aMeetingTakesElevenMembersAndACallBackMeetingFiveNumbers() throws Exception {
        // Twelve registered members with numbers 13910000310 to 321, each entered as a name and
        // number pair.
        List<String> book = new ArrayList<String>();
        for (int i = 0; i < 12; i++) {
            AppHost.member("+86139100003" + (10 + i), "pw139100003" + (10 + i), "成员" + (char) ('A' + i));
            book.add("成员" + (char) ('A' + i));
            book.add("139100003" + (10 + i));
        }
        // Six numbers, 350 to 355, that are never registered and so have no freepp id.
        for (int i = 0; i < 6; i++) {
            book.add("号码" + (char) ('A' + i));
            book.add("139100003" + (50 + i));
        }
        Activity main = start("13910000124", book.toArray(new String[0]));
        click(main.findViewById(R.id.meetingButton));
        ListView picker = picker(main);
        assertEquals(18, picker.getAdapter().getCount());
        List<Integer> members = new ArrayList<Integer>();
        List<Integer> numbers = new ArrayList<Integer>();
        for (int i = 0; i < 18; i++) {
            // The list order is not assumed; each row is sorted by whether its contact has a
            // freepp id.
            String id = ((FreePpContactInfo) picker.getAdapter().getItem(i)).getPhoneNumberInfo().getFreePpId();
            (id == null || id.isEmpty() ? numbers : members).add(i);
        }
        assertEquals(12, members.size());
        for (int i : members) clickRow(picker, i);
        createMeeting(main);
        // Twelve members are over the limit, so a dialog naming 11 appears and no screen starts.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("11"));
        assertNull(shadowOf(main).getNextStartedActivity());
        // Clicking a picked row again unpicks it, leaving eleven members, which is enough to start
        // the meeting.
        clickRow(picker, members.get(0));
        createMeeting(main);
        started(main, MeetingCallingListServerActivity.class);
        for (int i : members.subList(1, 12)) clickRow(picker, i);
        for (int i : numbers) clickRow(picker, i);
        createMeeting(main);
        // Six plain numbers are over the limit of five, so a toast names 5 and nothing starts.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("5"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Both miss counts are read from the notification under this one id.
     */
    private static Notification missedNotice() {
        return AppHost.notification(0x00ff);
    }
}
