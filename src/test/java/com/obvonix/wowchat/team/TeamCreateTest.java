package com.obvonix.wowchat.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.obvonix.wowchat.AppHost.next;
import static com.obvonix.wowchat.team.TeamScreens.*;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;

import com.obvonix.wowchat.AppHost;
import com.obvonix.wowchat.AppTest;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.contact.ContactModule;
import com.obvonix.wowchat.team.controller.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.*;
import org.robolectric.shadows.ShadowToast;

/** Create a team with its name and logo, then pick its first members from the phone book. */
public class TeamCreateTest extends AppTest {

    @Test
    public void createATeamAndPickItsFirstMembers() throws Exception {
        String me = "13909000130", friend = "13909000131";
        JSONObject xu = colleague(friend, "Xu Jing", true);
        phoneBook("1", "XuJing", friend, "2", "MaChao", "13909000139");
        Activity teams = teams(AppHost.startAndLogIn(me, "pw" + me, "He Yun"));
        Activity create = create(teams, "晨光工作室", 2);

        Activity choose = next(create, ChooseMemberToTeamAcitivity.class);
        tap(choose, "XuJing");
        action(choose, R.id.imsdk_navigationLine);
        back(create, choose);
        back(teams, create);
        assertEquals(teams.getString(R.string.create_group_success), ShadowToast.getTextOfLatestToast());

        Activity department = next(next(tap(teams, "晨光工作室"), CompanyContactActivity.class), DepartmentActivity.class);
        assertTrue(AppHost.waitFor(() -> rows(department).contains("XuJing"), WAIT));
        assertEquals("H He Yun|X XuJing|共2位成员|", rows(department));
        // The logo picked (third) and the team's own chat group, made by the app: the member is in that one group.
        JSONObject head = AppHost.post("/openapi/EnterpriseContact/getList", "mobile", "+86" + me)
                .getJSONArray("list").getJSONArray(0).getJSONObject(0);
        assertEquals("3", head.getString("logo_id"));
        JSONArray groups = new JSONObject(AppHost.post("/freeppmobile/2.0/get_my_group.php", "css", xu.getString("session"))
                .getString("groups")).getJSONArray("groups");
        assertEquals(1, groups.length());
        assertEquals(head.getString("group_number"), groups.getJSONObject(0).getString("mmsgroupid"));
    }

    @Test
    public void tappingAContactNamedLikeTheUserKeepsTheUserInTheTeam() throws Exception {
        String me = "13909000140";
        phoneBook("5", "贺云", "13909000149");
        Activity teams = teams(AppHost.startAndLogIn(me, "pw" + me, "贺云"));
        // The address book is read after login; the list then holds the one contact.
        assertTrue(AppHost.waitFor(() -> ContactModule.getInstance().getAllContacts().size() == 1, WAIT));
        Activity create = create(teams, "晨光二部", 0);

        Activity choose = next(create, ChooseMemberToTeamAcitivity.class);
        tap(choose, "13909000149");
        action(choose, R.id.imsdk_navigationLine);
        back(create, choose);
        // The namesake stays unpicked and the user, picked from the start, is the team's one member.
        JSONArray users = AppHost.post("/openapi/EnterpriseContact/getList", "mobile", "+86" + me)
                .getJSONArray("list").getJSONArray(0).getJSONObject(1).getJSONArray("userlist");
        assertEquals(1, users.length());
        assertEquals("+86" + me, users.getJSONObject(0).getString("mobile"));
    }

    /** Opens the create screen from the teams tab, names the team, picks the logo and goes on to the member picker. */
    static Activity create(Activity teams, String name, int logo) throws Exception {
        teams.findViewById(R.id.createTeam).performClick();
        Activity create = next(teams, CreateTeamActivity.class);
        ((EditText) create.findViewById(R.id.etv_group_name)).setText(name);
        ((GridView) create.findViewById(R.id.grid_skin)).performItemClick(null, logo, logo);
        action(create, R.id.imsdk_navigationLine);
        return create;
    }
}
