/*
 * Checks that logging in from the guide page reaches the main screen with its five tabs. Under
 * each tag, the main activity's fragment manager must hold a fragment of the expected class whose
 * view has been created.
 */
package com.obvonix.wowchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;

import com.obvonix.wowchat.assemble.controller.fragment.MoreFragment;
import com.obvonix.wowchat.contact.controller.fragment.ContactSortListFragment;
import com.obvonix.wowchat.message.controller.fragment.SessionRecordFragment;
import com.obvonix.wowchat.voip.freepp.controller.fragment.DialFragment;
import com.obvonix.wowchat.voip.freepp.controller.fragment.MeetingMainListFragment;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void startsAtTheGuideThenLogsInToTheMainScreenWithItsFiveTabs() throws Exception {
        // Registers this number on the replacement server first, so the login uses a member the
        // server knows.
        Activity mainActivity = AppHost.startAndLogIn("13900000501", "secret501", "启动");
        assertTab(mainActivity, "recordListFragment", DialFragment.class);
        assertTab(mainActivity, "sessionFragment", SessionRecordFragment.class);
        assertTab(mainActivity, "meetingFragment", MeetingMainListFragment.class);
        assertTab(mainActivity, "contactFragment", ContactSortListFragment.class);
        assertTab(mainActivity, "moreFragment", MoreFragment.class);
    }

    private static void assertTab(Activity main, String tag, Class<? extends Fragment> type) {
        // An absent tag gives null, so getClass throws NullPointerException and the test fails
        // there rather than in assertEquals.
        Fragment fragment = main.getFragmentManager().findFragmentByTag(tag);
        assertEquals(type, fragment.getClass());
        assertTrue(fragment.getView() != null);
    }
}
