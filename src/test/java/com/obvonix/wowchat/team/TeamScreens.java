package com.obvonix.wowchat.team;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvonix.wowchat.AppHost;
import com.obvonix.wowchat.PhoneBook;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.assemble.controller.activity.MainActivity;
import com.obvonix.wowchat.team.controller.TeamListActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/** Test helpers: other members as their own clients reach the server, and the team screens as a person goes through them. */
final class TeamScreens {
    /** The longest a step waits for the app (a loaded machine is slower). */
    static final int WAIT = 10000;

    // ---- other members, as their own clients reach the server ----

    /** Registers a colleague; an app user also binds his IM account and records it (returns the binding, else null). */
    static JSONObject colleague(String mobile, String name, boolean appUser) throws Exception {
        if (appUser) {
            return AppHost.member(mobile, "pw" + mobile, name);
        }
        AppHost.register(mobile, "pw" + mobile, name);
        return null;
    }

    /** A team made by its admin's client; returns its id. */
    static int team(String admin, String name) throws Exception {
        return AppHost.post("/openapi/EnterpriseContact/regGroup", "mobile", "+86" + admin, "password", "pw",
                "ower", name, "linkman", "admin", "area", "中国").getInt("gid");
    }

    /** The team's chat group, made by its admin's client as the app makes it (createGroupChat, then uploadGroupNmuber). */
    static String teamGroup(String admin, JSONObject adminIm, int team, String... freepps) throws Exception {
        String group = AppHost.post("/freeppmobile/2.0/create_mms_group.php", "css", adminIm.getString("session"),
                "member", "", "groupname", String.valueOf(team), "pro", "", "freeppmember", String.join(",", freepps)).getString("group");
        AppHost.post("/openapi/EnterpriseContact/uploadGroupNmuber", "mobile", "+86" + admin, "owerid", String.valueOf(team),
                "group_number", group);
        return group;
    }

    /** Adds members (name, mobile pairs) to a department of the team, as the admin's client does. */
    static JSONObject members(String admin, int team, String department, String... nameMobile) throws Exception {
        JSONArray member = new JSONArray();
        for (int i = 0; i < nameMobile.length; i += 2) {
            member.put(new JSONObject().put("username", nameMobile[i]).put("mobile", "+86" + nameMobile[i + 1]));
        }
        String groupuser = new JSONArray().put(new JSONObject().put("groupname", department).put("member", member)).toString();
        return AppHost.post("/openapi/EnterpriseContact/addUserForGroup", "mobile", "+86" + admin,
                "owerid", String.valueOf(team), "groupuser", groupuser);
    }

    /** Puts (contact id, name, number) entries in the phone's address book, which the app reads after login. */
    static void phoneBook(String... idNameNumber) {
        PhoneBook.install(idNameNumber);
    }

    // ---- the screens, as a person goes through them ----

    /** The Contacts tab's team row opens the team list. */
    static Activity teams(MainActivity main) throws Exception {
        ExpandableListView sorts = (ExpandableListView) main.getFragmentManager().findFragmentByTag("contactFragment")
                .getView().findViewById(R.id.imsdk_contactSortEL);
        assertTrue(AppHost.waitFor(() -> sorts.getExpandableListAdapter() != null, WAIT));
        sorts.getExpandableListAdapter().getChildView(0, 0, false, null, sorts).performClick();
        return AppHost.next(main, TeamListActivity.class);
    }

    /** Taps the action button of the screen's navigation line. */
    static void action(Activity a, int navigationLine) {
        a.findViewById(navigationLine).findViewById(R.id.imsdk_rightAction).performClick();
    }

    /** Hands the result that the finished child screen set back to the screen that started it. */
    static void back(Activity parent, Activity child) throws Exception {
        back(parent, child, child);
    }

    /** The same, for a child that the started screen handed on with its result (FLAG_ACTIVITY_FORWARD_RESULT). */
    static void back(Activity parent, Activity started, Activity child) throws Exception {
        assertTrue(AppHost.waitFor(child::isFinishing, WAIT));
        shadowOf(parent).receiveResult(started.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Waits for the list row that shows the text and taps it; returns the activity. */
    static Activity tap(Activity a, String text) throws Exception {
        int[] at = {-1};
        assertTrue(text + " not in " + rows(a), AppHost.waitFor(() -> (at[0] = row(a, text)) >= 0, WAIT));
        ((ListView) a.findViewById(R.id.imsdk_listView)).performItemClick(null, at[0], at[0]);
        return a;
    }

    private static int row(Activity a, String text) {
        String[] rows = rows(a).split("\\|");
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].contains(text)) return i;
        }
        return -1;
    }

    /** The texts of the list's rows, each row's texts joined by spaces, rows ended with "|". */
    static String rows(Activity a) {
        ListView list = (ListView) a.findViewById(R.id.imsdk_listView);
        StringBuilder s = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row != null) s.append(AppHost.texts(row).trim().replaceAll("\\s+", " ")).append('|');
        }
        return s.toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
