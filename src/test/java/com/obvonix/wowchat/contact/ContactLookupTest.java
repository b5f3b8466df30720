/*
 * Checks the contact module's lookups by phone, app id and account. An app user in the phone book
 * is found locally under the phone-book name, while one outside it is fetched from the server.
 * Numbers or accounts without an app user give null.
 */
package com.obvonix.wowchat.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obvonix.wowchat.assemble.controller.activity.MainActivity;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactLookupTest extends ContactScreens {

    @Test
    public void lookupsFindAppUsersLocallyThenOnTheServerAndTheDialPadFindsContactsByDigits() throws Exception {
        String friend = appUser("13907000131", "小吴");
        String stranger = appUser("13907000132", "小郑");
        phoneBook("1", "吴九", "13907000131", "2", "冯十", "13907000133");
        MainActivity main = start("13907000130", 1);
        ContactModule contacts = ContactModule.getInstance();

        // The written form with country code and spaces still matches the stored number.
        assertEquals("吴九", contacts.getFreePpContactByPhone("+86 139 0700 0131").getContactName());
        assertEquals("吴九", contacts.getFreePpContactByFreePpId(friend).getContactName());
        FreePpContactInfo remote = contacts.getFreePpContactByFreePpId(stranger);
        assertEquals(stranger, remote.getFreePpId());
        assertEquals(remote.getAccount(), contacts.getFreePpContactByAccount(remote.getAccount()).getAccount());
        assertEquals(stranger, contacts.getFreePpContactByPhone("13907000132").getFreePpId());
        // Null comes back for a number found nowhere, for a phone-book contact with no app
        // account, and for an unknown account.
        assertNull(contacts.getFreePpContactByPhone("13907000199"));
        assertNull(contacts.getFreePpContactByPhone("13907000133"));
        assertNull(contacts.getFreePpContactByAccount("nobody"));

        // On the keypad W is 9 and J is 5, so 95 finds the contact by the initials of its pinyin;
        // the star marks the app user.
        assertEquals("吴九*", dial(main, "95"));
        assertEquals("冯十", dial(main, "13907000133"));
    }
}
