/*
 * Tests the address-book screens against PhoneBook filled with chosen contacts. The first test
 * lists all contacts and only the app users. It then adds rows to PhoneBook.rows and notifies a
 * change on the Data URI so the open list reloads. The second test holds each list's background
 * load, destroys its screen and only then runs the loads, checking that an empty result arriving
 * after the screen is gone does not stop the app.
 */
package com.obvonix.wowchat.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.obvonix.wowchat.PhoneBook;
import com.obvonix.wowchat.assemble.controller.activity.MainActivity;
import com.obvonix.wowchat.contact.controller.activity.ContactActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
// The app keeps its phone-book listener on the first test's application, so the test that reloads on a change runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AddressBookTest extends ContactScreens {

    @Test
    public void theAddressBookListsAllContactsOrOnlyAppUsersAndReloadsWhenThePhoneBookChanges() throws Exception {
        appUser("13907000101", "小张");
        // 王五 has no number, so phone queries skip it, yet the full list still shows it. 张三's
        // number, written with +86 and dashes, is the app user's 13907000101, and 张三 is the only
        // row in the app-user list.
        phoneBook("1", "张三", "+86 139-0700-0101", "2", "李四", "13907000102", "3", "王五", null);
        MainActivity main = start("13907000100", 1);

        Activity book = openFromTab(main, 1, 0);
        assertEquals(ContactActivity.class, book.getClass());
        ListView all = list(book);
        awaitRows(all, "L:李四 W:王五 Z:张三*");

        ListView vip = list(openFromTab(main, 1, 1));
        awaitRows(vip, "Z:张三*");

        // rows is the list the provider reads, so this changes the next query; the notification
        // below makes the open list query again.
        PhoneBook.rows.add(new String[]{"4", "陈六", "13907000103"});
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(ContactsContract.Data.CONTENT_URI, null);
        assertTrue(idleUntil(() -> rows(all).equals("C:陈六 L:李四 W:王五 Z:张三*"), 15));

        // A second contact without a number is listed beside the first.
        PhoneBook.rows.add(new String[]{"5", "周七", null});
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(ContactsContract.Data.CONTENT_URI, null);
        assertTrue(idleUntil(() -> rows(all).equals("C:陈六 L:李四 W:王五 Z:张三* 周七"), 15));
    }

    @Test
    public void theAddressBookOrTheAppUsersLeftBeforeAnEmptyLoadEndsKeepTheAppRunning() throws Exception {
        phoneBook();
        MainActivity main = start("13907000110", 0);
        List<View> rows = tabRows(main, 1, 2);
        // Each list's load is held until its screen is gone, then ends with no contacts.
        List<Runnable> loads = new ArrayList<Runnable>();
        // AsyncTask work is collected here instead of run, so each load waits until the loop
        // below.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        // Opens the first two entries of this tab one at a time and takes each opened screen
        // through pause, stop and destroy before its load can finish.
        for (View row : rows.subList(0, 2)) {
            row.performClick();
            screen(ContactActivity.class).pause().stop().destroy();
        }
        ShadowPausedAsyncTask.overrideExecutor(null);
        // One held load for each screen opened.
        assertEquals(2, loads.size());
        for (Runnable load : loads) {
            load.run();
        }
        // Runs the main-thread work the loads posted; the test passes when none of it throws.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
