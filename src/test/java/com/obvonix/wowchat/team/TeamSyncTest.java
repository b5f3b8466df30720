package com.obvonix.wowchat.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.obvonix.wowchat.AppHost.next;
import static com.obvonix.wowchat.team.TeamScreens.*;

import android.app.Activity;

import com.obvonix.wowchat.AppHost;
import com.obvonix.wowchat.AppTest;
import com.obvonix.wowchat.assemble.controller.activity.MainActivity;
import com.obvonix.wowchat.team.controller.*;
import com.obvonix.wowchat.team.data.CompanyContactDataProvider;

import org.junit.*;

/** The rules the jobs rest on: the team tree from getList, and the version check that decides a new download. */
public class TeamSyncTest extends AppTest {

    @Test
    public void eachTeamIsListedOnceAndDownloadedAgainOnlyWhenItsVersionRises() throws Exception {
        String boss = "13909000161", me = "13909000160";
        colleague(boss, "Fang Yu", false);
        int team = team(boss, "蓝海科技");
        members(boss, team, "一部", "Fang Yu", boss, "Lu Xin", me);
        members(boss, team, "二部", "Lu Xin", me);
        MainActivity main = AppHost.startAndLogIn(me, "pw" + me, "Lu Xin");
        Activity teams = teams(main);
        // In two of its departments, the user still sees the team once, and both departments under it.
        assertTrue(AppHost.waitFor(() -> !rows(teams).isEmpty(), WAIT));
        assertEquals("蓝海科技|", rows(teams));
        Activity company = next(tap(teams, "蓝海科技"), CompanyContactActivity.class);
        assertTrue(AppHost.waitFor(() -> rows(company).equals("一部|二部|"), WAIT));

        // Same version on the server: the local copy is kept (a local mark survives the next check).
        CompanyContactDataProvider.getInstance().updateNameByDepartMentId(String.valueOf(team), "本地副本");
        Activity again = teams(main);
        assertTrue(AppHost.waitFor(() -> !rows(again).isEmpty(), WAIT));
        assertEquals("本地副本|", rows(again));

        // A change on the server raises the version: the team is downloaded again.
        AppHost.post("/openapi/EnterpriseContact/setGroup", "mobile", "+86" + boss, "owerid", String.valueOf(team),
                "ower", "蓝海集团", "linkman", "", "area", "");
        Activity changed = teams(main);
        assertTrue(AppHost.waitFor(() -> !rows(changed).isEmpty(), WAIT));
        assertEquals("蓝海集团|", rows(changed));
    }
}
