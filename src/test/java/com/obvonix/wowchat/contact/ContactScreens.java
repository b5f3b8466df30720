package com.obvonix.wowchat.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvonix.wowchat.AppHost;
import com.obvonix.wowchat.AppTest;
import com.obvonix.wowchat.PhoneBook;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.assemble.controller.activity.MainActivity;
import com.obvonix.wowchat.base.data.entity.ContactInfo;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Contacts: the address book with app users marked, the contact card, contact groups and the lookups. The shared
 * steps; each test class is one job or rule, in a JVM of its own.
 */
public abstract class ContactScreens extends AppTest {

    /** Fills the phone book (triples of id, name, number) and installs it before the services read it. */
    static void phoneBook(String... idNameNumber) {
        PhoneBook.install(idNameNumber);
    }

    /** Another member who uses the app: registered, logged in, bound to the SDK and opened for IM as its app does. */
    static String appUser(String mobile, String nickname) throws Exception {
        return AppHost.imUser(mobile, nickname).getString("freepp");
    }

    /** Logs in and waits for the address book to be read into the app, with app users found on the server. */
    static MainActivity start(String mobile, int freeUsers) throws Exception {
        MainActivity main = AppHost.startAndLogIn(mobile, "pw" + mobile, "我");
        assertTrue(AppHost.waitFor(() -> stored().equals(freeUsers + "/" + PhoneBook.rows.size()), 10000));
        return main;
    }

    /** App users / rows (numbers, or contacts without one) that the app has stored from the phone book. */
    static String stored() {
        List<FreePpContactInfo> free = ContactModule.getInstance().getAllFreePpInfo();
        int rows = 0;
        for (ContactInfo c : ContactModule.getInstance().getAllContacts()) {
            rows += Math.max(1, c.getContactPhoneList().size());
        }
        return (free == null ? 0 : free.size()) + "/" + rows;
    }

    /** Runs the main looper, advancing its clock a second a step, until the condition holds. */
    static boolean idleUntil(Callable<Boolean> condition, int seconds) throws Exception {
        for (int i = 0; i <= seconds; i++) {
            if (AppHost.waitFor(condition, 300)) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return false;
    }

    /** Taps a row of the Contacts tab (group, child) and opens the screen it starts. */
    static Activity openFromTab(MainActivity main, int group, int child) throws Exception {
        return screenFromTab(main, group, child).get();
    }

    static ActivityController<? extends Activity> screenFromTab(MainActivity main, int group, int child) throws Exception {
        tabRows(main, group, child + 1).get(child).performClick();
        return screen(null);
    }

    /** The rows of one section of the Contacts tab, once it has at least the given number. */
    static List<View> tabRows(MainActivity main, int group, int atLeast) throws Exception {
        main.findViewById(R.id.contactButton).performClick();
        Fragment tab = main.getFragmentManager().findFragmentByTag("contactFragment");
        ExpandableListView sections = (ExpandableListView) tab.getView().findViewById(R.id.imsdk_contactSortEL);
        assertTrue(AppHost.waitFor(() -> sections.getExpandableListAdapter() != null
                && sections.getExpandableListAdapter().getChildrenCount(group) >= atLeast, 5000));
        ExpandableListAdapter adapter = sections.getExpandableListAdapter();
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            rows.add(adapter.getChildView(group, i, false, null, sections));
        }
        return rows;
    }

    /** The screen last started, built as Android would; type checked when given. */
    static Activity next(Class<? extends Activity> type) throws Exception {
        return screen(type).get();
    }

    @SuppressWarnings("unchecked")
    static ActivityController<? extends Activity> screen(Class<? extends Activity> type) throws Exception {
        Intent intent = started();
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (type != null) {
            assertEquals(type, cls);
        }
        return Robolectric.buildActivity(cls, intent).setup();
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The contacts a list shows, by name; app users marked with a star. */
    static String rows(ListView list) {
        StringBuilder s = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ContactInfo) {
                ContactInfo c = (ContactInfo) adapter.getItem(i);
                View row = adapter.getView(i, null, list);
                boolean mark = row.findViewById(R.id.imsdk_contactMarkButton).getVisibility() == View.VISIBLE;
                TextView alpha = (TextView) row.findViewById(R.id.imsdk_alpha);
                s.append(s.length() == 0 ? "" : " ").append(alpha.getVisibility() == View.VISIBLE ? alpha.getText() + ":" : "")
                        .append(c.getContactName()).append(mark ? "*" : "");
            }
        }
        return s.toString();
    }

    /** Waits for the list to show these rows, then checks that it does. */
    static void awaitRows(ListView list, String expected) throws Exception {
        AppHost.waitFor(() -> rows(list).equals(expected), 5000);
        assertEquals(expected, rows(list));
    }

    static void tap(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ContactInfo && ((ContactInfo) adapter.getItem(i)).getContactName().equals(name)) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError(name + " not in " + rows(list));
    }

    /** Types digits on the dial pad and returns the contacts it lists, app users marked with a star. */
    static String dial(MainActivity main, String digits) throws Exception {
        Fragment pad = main.getFragmentManager().findFragmentByTag("recordListFragment");
        main.findViewById(R.id.recordButton).performClick();
        int[] keys = {R.id.imsdk_dialNumber0, R.id.imsdk_dialNumber1, R.id.imsdk_dialNumber2, R.id.imsdk_dialNumber3,
                R.id.imsdk_dialNumber4, R.id.imsdk_dialNumber5, R.id.imsdk_dialNumber6, R.id.imsdk_dialNumber7,
                R.id.imsdk_dialNumber8, R.id.imsdk_dialNumber9, R.id.imsdk_dialNumberStar, R.id.imsdk_dialNumberSign};
        ListView list = (ListView) pad.getView().findViewById(R.id.imsdk_listView);
        main.findViewById(R.id.imsdk_dialNumberDelete).performLongClick();
        for (char c : digits.toCharArray()) {
            pad.getView().findViewById(keys[c == '*' ? 10 : c == '#' ? 11 : c - '0']).performClick();
        }
        String[] found = {""};
        AppHost.waitFor(() -> !(found[0] = found(list)).isEmpty(), 5000);
        return found[0];
    }

    /** The names that the dial pad's search shows, app users marked with a star. */
    private static String found(ListView list) {
        StringBuilder s = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ContactInfo) {
                ContactInfo c = (ContactInfo) adapter.getItem(i);
                s.append(s.length() == 0 ? "" : " ").append(((TextView) adapter.getView(i, null, list).findViewById(R.id.imsdk_contactNameText)).getText()).append(c.hasFreePpAccount() ? "*" : "");
            }
        }
        return s.toString();
    }

    /** The card's row for a number. */
    static View number(ListView numbers, String number) {
        for (int i = 0; i < numbers.getAdapter().getCount(); i++) {
            View row = numbers.getAdapter().getView(i, null, numbers);
            if (((TextView) row.findViewById(R.id.imsdk_freeNumber)).getText().toString().equals(number)) {
                return row;
            }
        }
        throw new AssertionError(number);
    }
}
