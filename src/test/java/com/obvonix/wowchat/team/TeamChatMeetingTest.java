/*
 * Checks the two team-wide buttons of a department screen. The admin's client builds a team with
 * one department and a chat group that also holds the other app user, and the logged-in user then
 * opens the department. The message button must start a chat on that group. The meeting button
 * must list the app users other than the user, refuse to start with nobody picked, and pass the
 * picked colleagues to the meeting call screen.
 */
package com.obvonix.wowchat.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.obvonix.wowchat.AppHost.next;
import static com.obvonix.wowchat.team.TeamScreens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obvonix.wowchat.AppHost;
import com.obvonix.wowchat.AppTest;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.message.controller.activity.SessionDetailActivity;
import com.obvonix.wowchat.team.controller.*;
import com.obvonix.wowchat.message.data.entity.SessionEntity;
import com.obvonix.wowchat.voip.VoipModule;
import com.obvonix.wowchat.voip.freepp.controller.activity.MeetingCallingListServerActivity;
import org.rallera.android.common.intent.IntentObjectPool;

import org.json.JSONObject;
import org.junit.*;
import org.robolectric.shadows.ShadowToast;

/** The team's group chat and a team meeting from a department. */
public class TeamChatMeetingTest extends AppTest {

    @Test
    public void teamGroupChatAndTeamMeetingFromTheDepartment() throws Exception {
        String boss = "13909000121", me = "13909000120", dev = "13909000122";
        JSONObject zhao = colleague(boss, "Zhao Lan", true);
        JSONObject qian = colleague(dev, "Qian Ming", true);
        int team = team(boss, "云帆团队");
        // The third member's number is never registered, so he has no app account and must stay
        // out of the meeting list.
        members(boss, team, "设计部", "Zhao Lan", boss, "Qian Ming", dev, "Sun Li", "13909000129", "Zhou Yi", me);
        // The second app user joins the group by the freepp field of his binding.
        String groupNumber = teamGroup(boss, zhao, team, qian.getString("freepp"));
        Activity teams = teams(AppHost.startAndLogIn(me, "pw" + me, "Zhou Yi"));
        // One department: the team opens it straight away.
        Activity department = next(next(tap(teams, "云帆团队"), CompanyContactActivity.class), DepartmentActivity.class);
        assertTrue(AppHost.waitFor(() -> rows(department).contains("Sun Li"), WAIT));

        department.findViewById(R.id.imsdk_start_team_message).performClick();
        Intent chat = shadowOf(department).getNextStartedActivity();
        assertEquals(SessionDetailActivity.class.getName(), chat.getComponent().getClassName());
        // The chat's SessionEntity travels under "data" in IntentObjectPool; its contact id must
        // be the group number.
        assertEquals(groupNumber, ((SessionEntity) IntentObjectPool.getObjectExtra(chat, "data", null)).getSessionContactId());

        department.findViewById(R.id.imsdk_start_team_meating).performClick();
        Activity meeting = next(department, TeamMeetingActivity.class);
        // Only colleagues with the app, never the user himself.
        assertEquals("Q Qian Ming +86" + dev + "|Z Zhao Lan +86" + boss + "|", rows(meeting));
        action(meeting, R.id.teamMeatingNavigation);
        // With nothing picked, the action must show this toast.
        assertEquals(meeting.getString(R.string.no_team_member), ShadowToast.getTextOfLatestToast());
        // Tapping a row picks that colleague.
        tap(meeting, "Zhao Lan");
        tap(meeting, "Qian Ming");
        action(meeting, R.id.teamMeatingNavigation);
        Intent call = shadowOf(meeting).getNextStartedActivity();
        assertEquals(MeetingCallingListServerActivity.class.getName(), call.getComponent().getClassName());
        // Both picked colleagues travel in the list under VoipModule.CONTACT_LIST.
        assertEquals(2, ((java.util.List<?>) IntentObjectPool.getObjectExtra(call, VoipModule.CONTACT_LIST, null)).size());
    }
}
