/*
 * Drives the contact card for three phone-book contacts, one of whom uses the app. The
 * all-contacts list marks that app user, and the card offers in-app call, chat and video on the
 * app user's number but the phone's own dialer and SMS on a landline. The test then edits the
 * contact through the system contacts editor and changes the phone book behind it, to check that
 * the card reloads. Finally it walks the invite flow for a contact with a number and for one
 * without.
 */
package com.obvonix.wowchat.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvonix.wowchat.AppHost;
import com.obvonix.wowchat.PhoneBook;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.assemble.controller.activity.MainActivity;
import com.obvonix.wowchat.contact.controller.activity.ContactDetailActivity;
import com.obvonix.wowchat.message.controller.activity.SessionDetailActivity;
import com.obvonix.wowchat.voip.freepp.controller.activity.TalkingActivity;
import com.obvonix.wowchat.voip.freepp.controller.activity.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactCardTest extends ContactScreens {

    @Test
    public void theContactCardCallsAndMessagesAppUsersFreeOthersByPhoneInvitesAndReloadsAfterEditing() throws Exception {
        appUser("13907000111", "小赵");
        // Rows are id, name, number triples. The two rows with id 1 give one contact two numbers,
        // and the null number gives a contact with none. start then waits for 1 app user and 4
        // stored rows: 2 numbers + 1 number + max(1, 0).
        phoneBook("1", "赵一", "13907000111", "1", "赵一", "010-62345678", "2", "钱二", "13907000112", "3", "孙三", null);
        MainActivity main = start("13907000110", 1);
        ListView all = list(openFromTab(main, 1, 0));
        // A letter prefix appears only where a new initial starts, and the star marks the app
        // user. Rows sort by pinyin initial, so Q, S, Z.
        awaitRows(all, "Q:钱二 S:孙三 Z:赵一*");

        tap(all, "赵一");
        ActivityController<? extends Activity> card = screen(ContactDetailActivity.class);
        Activity detail = card.get();
        assertEquals("赵一", ((TextView) detail.findViewById(R.id.imsdk_contactName)).getText().toString());
        // The card hides the invite button for a contact who already uses the app.
        assertEquals(View.GONE, detail.findViewById(R.id.imsdk_inviteButton).getVisibility());
        ListView numbers = (ListView) detail.findViewById(R.id.imsdk_numberList);
        View free = number(numbers, "13907000111");
        View landline = number(numbers, "010-62345678");
        // Video is offered only on the number that belongs to an app user.
        assertEquals(View.VISIBLE, free.findViewById(R.id.imsdk_videoImageView).getVisibility());
        assertEquals(View.GONE, landline.findViewById(R.id.imsdk_videoImageView).getVisibility());

        free.findViewById(R.id.imsdk_callImageView).performClick();
        Intent call = started();
        assertEquals(TalkingActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("13907000111", call.getStringExtra("callerInfo"));
        // Pausing and resuming the card after each click brings it back to the foreground, as
        // after returning from the started screen, before the next button is tried.
        card.pause().resume();
        free.findViewById(R.id.imsdk_meetingImageView).performClick();
        assertEquals(SessionDetailActivity.class.getName(), started().getComponent().getClassName());
        card.pause().resume();
        free.findViewById(R.id.imsdk_videoImageView).performClick();
        assertEquals(VideoActivity.class.getName(), started().getComponent().getClassName());
        card.pause().resume();
        landline.findViewById(R.id.imsdk_callImageView).performClick();
        // A number without an app account goes to the system instead: tel: for calls, smsto: for
        // messages.
        assertEquals("tel:010-62345678", started().getDataString());
        card.pause().resume();
        landline.findViewById(R.id.imsdk_meetingImageView).performClick();
        assertEquals("smsto:010-62345678", started().getDataString());
        card.pause().resume();

        detail.findViewById(R.id.imsdk_editProButton).performClick();
        Intent edit = started();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        // The editor is opened on the system contacts URI built from the contact id, here 1.
        assertEquals("content://com.android.contacts/contacts/1", edit.getDataString());
        // Dropping row 1 removes the landline of contact 1, and renaming row 0 changes its name.
        // After the edit result the card must read the phone book again, showing the new name and
        // a single number.
        PhoneBook.rows.remove(1);
        PhoneBook.rows.get(0)[1] = "赵一凡";
        shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, null);
        assertTrue(AppHost.waitFor(() -> "赵一凡".equals(((TextView) detail.findViewById(R.id.imsdk_contactName)).getText().toString())
                && numbers.getAdapter().getCount() == 1, 5000));
        card.pause().resume();

        detail.findViewById(R.id.imsdk_backButton).performClick();
        assertTrue(detail.isFinishing());
        tap(all, "钱二");
        Activity other = next(ContactDetailActivity.class);
        other.findViewById(R.id.imsdk_inviteButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The invite runs on the main looper after the dialog closes; idling it lets the SMS
        // intent or the toast be posted before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent sms = started();
        assertEquals("smsto:13907000112", sms.getDataString());
        assertEquals(other.getString(R.string.imsdk_inviteContactSMS), sms.getStringExtra("sms_body"));

        tap(all, "孙三");
        Activity none = next(ContactDetailActivity.class);
        none.findViewById(R.id.imsdk_inviteButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no number to invite, a toast explains it and no screen is started, so started()
        // gives null.
        assertEquals(none.getString(R.string.imsdk_contactHasNoNumber), ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }
}
