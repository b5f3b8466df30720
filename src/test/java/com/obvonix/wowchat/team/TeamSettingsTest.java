/*
 * Walks the team settings screens end to end as the user who created the team. The test seeds a
 * colleague, a team with one department of three members and one phone-book entry, then logs in
 * and goes from the team list through the company and department screens into settings. There it
 * renames the team, picks a new logo, adds the phone-book contact and deletes a member. Each
 * screen is opened by a click and reached with next, and left through back. It then backs out to
 * check the refreshed department and team list, and reads what the server stored from getList.
 */
package com.obvonix.wowchat.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.obvonix.wowchat.AppHost.next;
import static com.obvonix.wowchat.team.TeamScreens.*;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.obvonix.wowchat.AppHost;
import com.obvonix.wowchat.AppTest;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.team.controller.*;

import org.json.JSONArray;
import org.junit.*;
import org.robolectric.shadows.ShadowToast;

/** As the team's admin: rename, change the logo, add a member from the phone book, delete a member. */
public class TeamSettingsTest extends AppTest {

    @Test
    public void theAdminRenamesChangesTheLogoAddsAndDeletesMembers() throws Exception {
        // Four numbers: the logged-in creator, a colleague who stays, a plain member who is
        // deleted later, and the phone-book contact who is added.
        String me = "13909000140", dev = "13909000141", plain = "13909000149", newcomer = "13909000143";
        colleague(dev, "Chen Gang", true);
        int team = team(me, "远航科技");
        // The three name/number pairs here are what the member counter in settings reports as 3.
        members(me, team, "总部", "Deng Hui", me, "Chen Gang", dev, "Lin Na", plain);
        phoneBook("7", "GaoFeng", newcomer);
        Activity teams = teams(AppHost.startAndLogIn(me, "pw" + me, "Deng Hui"));
        Activity company = next(tap(teams, "远航科技"), CompanyContactActivity.class);
        Activity department = next(company, DepartmentActivity.class);
        // Members load in the background, so the test waits for the last one before opening
        // settings.
        assertTrue(AppHost.waitFor(() -> rows(department).contains("Lin Na"), WAIT));
        action(department, R.id.imsdk_navigationLine);
        Activity settings = next(department, IMSDKTeamSettingActivity.class);
        assertEquals("3/120", text(settings, R.id.numberSet));
        // For the creator of the team the exit row is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.exitTeam).getVisibility());

        settings.findViewById(R.id.teamName_layout).performClick();
        // The same edit screen serves both the name and the logo; saving with the navigation
        // action finishes it, and back returns to settings.
        Activity rename = next(settings, ModifyGroupInfoActivity.class);
        ((EditText) rename.findViewById(R.id.etv_group_name)).setText("远航集团");
        action(rename, R.id.imsdk_navigationLine);
        back(settings, rename);
        assertEquals("远航集团", text(settings, R.id.teamNameText));
        settings.findViewById(R.id.teamAvatar_LinearLayout).performClick();
        Activity logo = next(settings, ModifyGroupInfoActivity.class);
        ((GridView) logo.findViewById(R.id.grid_skin)).performItemClick(null, 3, 3);
        action(logo, R.id.imsdk_navigationLine);
        back(settings, logo);

        settings.findViewById(R.id.addTeamMember_layout).performClick();
        Activity add = next(settings, AddTeamMemberActivity.class);
        tap(add, "GaoFeng");
        action(add, R.id.addTeamMemberNavigation);
        // Success shows only as a toast, so the test polls the latest toast text.
        assertTrue(AppHost.waitFor(() -> add.getString(R.string.add_group_member_success).equals(ShadowToast.getTextOfLatestToast()), WAIT));

        settings.findViewById(R.id.delTeamMember_LinearLayout).performClick();
        Activity delete = next(settings, DelTeamMemberActivity.class);
        tap(delete, "Lin Na");
        // Each row is an index letter, a name and a +86 number, with rows ending in "|"; the
        // creator is not offered for deletion.
        assertEquals("C Chen Gang +86" + dev + "|L Lin Na +86" + plain + "|", rows(delete));
        action(delete, R.id.addTeamMemberNavigation);
        assertTrue(AppHost.waitFor(() -> delete.getString(R.string.del_group_member_success).equals(ShadowToast.getTextOfLatestToast()), WAIT));
        // The screen downloads the team again and lists who is left.
        assertTrue(AppHost.waitFor(() -> rows(delete).equals("C Chen Gang +86" + dev + "|"), WAIT));

        // Back out to the team list, which downloads the changed team again.
        settings.findViewById(R.id.teamSetingNavigation).findViewById(R.id.imsdk_backButton).performClick();
        back(department, settings);
        // Only the creator and the remaining colleague are counted; the added phone-book contact
        // does not show in this department, though getList lists it.
        assertTrue(AppHost.waitFor(() -> rows(department).equals("C Chen Gang|D Deng Hui|共2位成员|"), WAIT));
        department.findViewById(R.id.imsdk_navigationLine).findViewById(R.id.imsdk_backButton).performClick();
        back(teams, company, department);
        assertTrue(AppHost.waitFor(() -> rows(teams).equals("远航集团|"), WAIT));
        // Reads the first team of the creator's getList answer directly from the server, which is
        // where the new logo and the new member are checked.
        JSONArray list = AppHost.post("/openapi/EnterpriseContact/getList", "mobile", "+86" + me).getJSONArray("list").getJSONArray(0);
        assertEquals("4", list.getJSONObject(0).getString("logo_id"));
        assertTrue(list.toString(), list.toString().contains("GaoFeng"));
    }
}
