/*
 * Checks the team settings for a member who is not the admin. The admin's client builds the team,
 * its one department and its chat group. The user logs in, confirms the team message opens that
 * group, then finds deleting hidden and renaming refused. Leaving the team must drop the group's
 * session on the phone and, after the screens are closed, leave the team list empty.
 */
package com.obvonix.wowchat.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.obvonix.wowchat.AppHost.next;
import static com.obvonix.wowchat.team.TeamScreens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.obvonix.wowchat.AppHost;
import com.obvonix.wowchat.AppTest;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.team.controller.*;
import com.obvonix.wowchat.message.MessageModule;
import com.obvonix.wowchat.message.data.entity.SessionEntity;
import org.rallera.android.common.intent.IntentObjectPool;

import org.json.JSONObject;
import org.junit.*;
import org.robolectric.shadows.ShadowToast;

/** For a member who is not the admin: no renaming or deleting, and leaving the team. */
public class TeamMemberTest extends AppTest {

    @Test
    public void aMemberCannotRenameOrDeleteButLeavesTheTeamAndItsChat() throws Exception {
        String boss = "13909000151", me = "13909000150";
        JSONObject tang = colleague(boss, "Tang Hao", true);
        int team = team(boss, "北辰科技");
        members(boss, team, "技术部", "Tang Hao", boss, "Yang Mei", me);
        String group = teamGroup(boss, tang, team);
        Activity teams = teams(AppHost.startAndLogIn(me, "pw" + me, "Yang Mei"));
        Activity company = next(tap(teams, "北辰科技"), CompanyContactActivity.class);
        // No tap here: a team with one department opens it on its own.
        Activity department = next(company, DepartmentActivity.class);
        assertTrue(AppHost.waitFor(() -> rows(department).contains("Tang Hao"), WAIT));
        department.findViewById(R.id.imsdk_start_team_message).performClick();
        assertEquals(group, ((SessionEntity) IntentObjectPool.getObjectExtra(shadowOf(department).getNextStartedActivity(), "data", null))
                .getSessionContactId());
        // The navigation line's action opens the team settings.
        action(department, R.id.imsdk_navigationLine);
        Activity settings = next(department, IMSDKTeamSettingActivity.class);
        assertEquals(View.GONE, settings.findViewById(R.id.delTeamMember_LinearLayout).getVisibility());
        settings.findViewById(R.id.teamName_layout).performClick();
        assertEquals(settings.getString(R.string.you_are_no_vip), ShadowToast.getTextOfLatestToast());
        // The refusal starts no screen.
        assertEquals(null, shadowOf(settings).getNextStartedActivity());

        settings.findViewById(R.id.exitTeam).performClick();
        assertTrue(AppHost.waitFor(() -> "已退出".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        // The local session for the group is gone once the exit completes.
        assertEquals(null, MessageModule.getInstance().getDataProvider().getSessionInfoByGroupId(group));
        back(department, settings);
        department.findViewById(R.id.imsdk_navigationLine).findViewById(R.id.imsdk_backButton).performClick();
        // The department's result goes back to the team list through the company screen's intent,
        // the one the list started.
        back(teams, company, department);
        assertTrue(AppHost.waitFor(() -> rows(teams).isEmpty(), WAIT));
        // With no teams left, the list view is hidden.
        assertEquals(View.GONE, teams.findViewById(R.id.imsdk_listView).getVisibility());
    }
}
