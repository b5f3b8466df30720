/*
 * Walks the team screens as a logged-in member: the team list, the team's departments, one
 * department's members and two contact cards. The team is first built on the server through the
 * TeamScreens helpers acting as the admin's client, with one app user, the logged-in user and one
 * member who is never registered. A card must offer video call and messaging for the app user, but
 * only a phone call for the unregistered member.
 */
package com.obvonix.wowchat.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.obvonix.wowchat.AppHost.next;
import static com.obvonix.wowchat.team.TeamScreens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obvonix.wowchat.AppHost;
import com.obvonix.wowchat.AppTest;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.message.controller.activity.SessionDetailActivity;
import com.obvonix.wowchat.team.controller.*;

import org.junit.*;

/** My teams, a team's departments, a department's members, a colleague's card. */
public class TeamBrowseTest extends AppTest {

    @Test
    public void myTeamsLeadToDepartmentsMembersAndAColleaguesCard() throws Exception {
        String boss = "13909000111", me = "13909000110", phoneOnly = "13909000119";
        colleague(boss, "Zhang Wei", true);
        int team = team(boss, "星河科技");
        // Arguments after the department name are name and mobile pairs; phoneOnly is added here
        // only and is never registered.
        members(boss, team, "研发部", "Zhang Wei", boss, "Li Lei", me, "王芳", phoneOnly);
        members(boss, team, "市场部", "Zhang Wei", boss);
        Activity teams = teams(AppHost.startAndLogIn(me, "pw" + me, "Li Lei"));

        Activity company = next(tap(teams, "星河科技"), CompanyContactActivity.class);
        // Rows load asynchronously, so the test polls until both departments appear.
        assertTrue(AppHost.waitFor(() -> rows(company).contains("研发部") && rows(company).contains("市场部"), WAIT));
        Activity department = next(tap(company, "研发部"), DepartmentActivity.class);
        assertTrue(AppHost.waitFor(() -> rows(department).contains("王芳"), WAIT));
        // A–Z: one letter header per initial, rows in pinyin order.
        assertEquals("L Li Lei|W 王芳|Z Zhang Wei|共3位成员|", rows(department));

        Activity card = next(tap(department, "Zhang Wei"), CompanyContactDetailInfoActivity.class);
        String texts = AppHost.screenTexts(card);
        assertTrue(texts, texts.contains("星河科技") && texts.contains("+86" + boss));
        assertEquals(card.getString(R.string.imsdk_videoCall), text(card, R.id.imsdk_companyContactVideoButton));
        // Only the start of the chat screen is checked; that intent is not launched.
        card.findViewById(R.id.imsdk_companyContactMessageButton).performClick();
        assertEquals(SessionDetailActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());

        Activity plainCard = next(tap(department, "王芳"), CompanyContactDetailInfoActivity.class);
        assertEquals(View.GONE, plainCard.findViewById(R.id.imsdk_companyContactVideoButton).getVisibility());
        assertEquals(card.getString(R.string.imsdk_make_Call), text(plainCard, R.id.imsdk_companyContactCallButton));
        plainCard.findViewById(R.id.imsdk_companyContactCallButton).performClick();
        Intent dial = shadowOf(plainCard).getNextStartedActivity();
        // Joining action and data lets one assert check both: a dial intent to the +86 number.
        assertEquals(Intent.ACTION_DIAL + " tel:+86" + phoneOnly, dial.getAction() + " " + dial.getData());
    }
}
