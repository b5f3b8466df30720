/*
 * Checks the Contacts tab's four default groups, in their fixed order, and the add and remove
 * cycle for members of the first one. The group screen lists its members, and its right action
 * opens the member manager. That manager lists contacts outside the group and adds one per tap;
 * after the in-group button it lists members and removes one per tap. The group screen is paused
 * and resumed to reread its members after each change.
 */
package com.obvonix.wowchat.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvonix.wowchat.AppHost;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.assemble.controller.activity.MainActivity;
import com.obvonix.wowchat.contact.controller.activity.ContactGroupActivity;
import com.obvonix.wowchat.contact.controller.activity.ManageGroupMembersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactGroupsTest extends ContactScreens {

    @Test
    public void defaultGroupsShowOnTheTabAndMembersAreAddedAndRemoved() throws Exception {
        phoneBook("1", "周八", "13907000122", "2", "孙七", "13907000121");
        MainActivity main = start("13907000120", 0);
        StringBuilder groups = new StringBuilder();
        // Section 2 of the tab holds the groups; waiting for at least 4 rows lets the default
        // groups appear before their names are read.
        for (View row : tabRows(main, 2, 4)) {
            groups.append(((TextView) row.findViewById(R.id.imsdk_contentSortName)).getText()).append(' ');
        }
        assertEquals("朋友 同事 同学 家人 ", groups.toString());
        ActivityController<? extends Activity> groupScreen = screenFromTab(main, 2, 0);
        Activity group = groupScreen.get();
        assertEquals(ContactGroupActivity.class, group.getClass());
        assertEquals("朋友", ((TextView) group.findViewById(R.id.imsdk_navigationTitle)).getText().toString());
        assertEquals("", rows(list(group)));

        group.findViewById(R.id.imsdk_rightAction).performClick();
        Activity manage = next(ManageGroupMembersActivity.class);
        ListView members = list(manage);
        // Both contacts start outside the group. Each tap adds one, takes it off this list and
        // shows a toast naming the group.
        awaitRows(members, "S:孙七 Z:周八");
        tap(members, "周八");
        awaitRows(members, "S:孙七");
        assertEquals("已添加到分组“朋友”", ShadowToast.getTextOfLatestToast());
        tap(members, "孙七");
        assertTrue(AppHost.waitFor(() -> rows(members).isEmpty(), 5000));
        // Switching to the group's members shows the two just added.
        manage.findViewById(R.id.inGroupButton).performClick();
        assertEquals("S:孙七 Z:周八", rows(members));
        groupScreen.pause().resume();
        awaitRows(list(group), "S:孙七 Z:周八");

        tap(members, "孙七");
        AppHost.waitFor(() -> rows(members).equals("Z:周八"), 5000);
        tap(members, "周八");
        assertTrue(AppHost.waitFor(() -> rows(members).isEmpty(), 5000));
        assertEquals(manage.getString(R.string.tips_removeMemberInGroupSuccess), ShadowToast.getTextOfLatestToast());
        groupScreen.pause().resume();
        assertTrue(AppHost.waitFor(() -> rows(list(group)).isEmpty(), 5000));
    }
}
