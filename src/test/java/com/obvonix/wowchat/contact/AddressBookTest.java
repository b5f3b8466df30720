package com.obvonix.wowchat.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.obvonix.wowchat.PhoneBook;
import com.obvonix.wowchat.assemble.controller.activity.MainActivity;
import com.obvonix.wowchat.contact.controller.activity.ContactActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddressBookTest extends ContactScreens {

    @Test
    public void theAddressBookListsAllContactsOrOnlyAppUsersAndReloadsWhenThePhoneBookChanges() throws Exception {
        appUser("13907000101", "小张");
        phoneBook("1", "张三", "+86 139-0700-0101", "2", "李四", "13907000102", "3", "王五", null);
        MainActivity main = start("13907000100", 1);

        Activity book = openFromTab(main, 1, 0);
        assertEquals(ContactActivity.class, book.getClass());
        ListView all = list(book);
        awaitRows(all, "L:李四 W:王五 Z:张三*");

        ListView vip = list(openFromTab(main, 1, 1));
        awaitRows(vip, "Z:张三*");

        PhoneBook.rows.add(new String[]{"4", "陈六", "13907000103"});
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(ContactsContract.Data.CONTENT_URI, null);
        assertTrue(idleUntil(() -> rows(all).equals("C:陈六 L:李四 W:王五 Z:张三*"), 15));

        // A second contact without a number is listed beside the first.
        PhoneBook.rows.add(new String[]{"5", "周七", null});
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(ContactsContract.Data.CONTENT_URI, null);
        assertTrue(idleUntil(() -> rows(all).equals("C:陈六 L:李四 W:王五 Z:张三* 周七"), 15));
    }
}
