package com.obvonix.wowchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.obvonix.wowchat.assemble.controller.activity.GuidancePageActivity;
import com.obvonix.wowchat.assemble.controller.activity.MainActivity;
import com.obvonix.wowchat.assemble.controller.fragment.MoreFragment;
import com.obvonix.wowchat.contact.controller.fragment.ContactSortListFragment;
import com.obvonix.wowchat.message.controller.fragment.SessionRecordFragment;
import com.obvonix.wowchat.uc.controller.activity.LoginActivity;
import com.obvonix.wowchat.voip.freepp.controller.fragment.DialFragment;
import com.obvonix.wowchat.voip.freepp.controller.fragment.MeetingMainListFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void serve() throws Exception {
        AppHost.server();
    }

    @Test
    public void startsAtTheGuideThenLogsInToTheMainScreenWithItsFiveTabs() throws Exception {
        AppHost.register("13900000501", "secret501", "启动");
        AppHost.startRequestedServices();

        GuidancePageActivity guide = Robolectric.buildActivity(GuidancePageActivity.class).setup().get();
        ((ViewPager) guide.findViewById(R.id.ViewPager_Welcome)).setCurrentItem(2);
        AppHost.waitFor(() -> guide.findViewById(R.id.btn_lastPager_start) != null, 2000);
        guide.findViewById(R.id.btn_lastPager_start).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.user)).setText("13900000501");
        ((EditText) login.findViewById(R.id.password)).setText("secret501");
        login.findViewById(R.id.loginButton).performClick();
        assertTrue(AppHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 10000));
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        Activity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertTab(mainActivity, "recordListFragment", DialFragment.class);
        assertTab(mainActivity, "sessionFragment", SessionRecordFragment.class);
        assertTab(mainActivity, "meetingFragment", MeetingMainListFragment.class);
        assertTab(mainActivity, "contactFragment", ContactSortListFragment.class);
        assertTab(mainActivity, "moreFragment", MoreFragment.class);
    }

    private static void assertTab(Activity main, String tag, Class<? extends Fragment> type) {
        Fragment fragment = main.getFragmentManager().findFragmentByTag(tag);
        assertEquals(type, fragment.getClass());
        assertTrue(fragment.getView() != null);
    }
}
