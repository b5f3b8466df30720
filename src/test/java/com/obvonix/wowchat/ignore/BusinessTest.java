/*
 * Opens the business screens by intent after a login and checks three things. The list loads its
 * entries from the server. An order made from a row asks for a code, counts down, and ends with
 * the failure toast while the screen stays open. The order screen refuses to request a code or to
 * order without a number and a code.
 */
package com.obvonix.wowchat.ignore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obvonix.wowchat.AppHost;
import com.obvonix.wowchat.AppTest;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.assemble.controller.activity.BusinessIntroduceActivity;
import com.obvonix.wowchat.assemble.controller.activity.BusinessListActivity;
import com.obvonix.wowchat.base.data.ChatConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Business ordering, opened by intent after a login; the billing stand-in never lets an order through. */
public class BusinessTest extends AppTest {

    @Test
    public void theListOpenedByIntentLoadsTheBusinessesFromTheServer() throws Exception {
        AppHost.startAndLogIn("13911000001", "secret01", "业务一");
        BusinessListActivity list = openList();
        String texts = AppHost.screenTexts(list);
        // The screen's texts are passed as the failure message, so a miss shows what the screen
        // held.
        assertTrue(texts, texts.contains("电话会议室") && texts.contains("¥ 0元"));
    }

    @Test
    public void anOrderFromARowRunsBothStepsAndShowsTheFailure() throws Exception {
        AppHost.startAndLogIn("13911000002", "secret02", "业务二");
        BusinessIntroduceActivity intro = openIntroduce();
        ((EditText) intro.findViewById(R.id.phoneNumber)).setText("13911000002");
        // The number typed above is what the code request is sent for.
        intro.findViewById(R.id.getCodeBtn).performClick();
        assertTrue(AppHost.waitFor(() -> toast(intro, R.string.sendCodeSuccess), 5000));
        // the 60 s countdown runs, and the code button waits for it
        assertTrue(AppHost.waitFor(() -> !intro.findViewById(R.id.getCodeBtn).isEnabled(), 5000));
        assertEquals(View.VISIBLE, intro.findViewById(R.id.timer).getVisibility());

        ((EditText) intro.findViewById(R.id.orderCode)).setText(AppHost.server().captcha("13911000002"));
        // With the server's code for this number typed in, the order passes the screen's own
        // checks and asks for confirmation.
        intro.findViewById(R.id.orderButton).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The order is rejected after confirmation; the flag that records an order must remain
        // false.
        assertTrue(AppHost.waitFor(() -> toast(intro, R.string.OrderBusinessFailed), 5000));
        assertFalse(intro.isFinishing());
        assertFalse(ChatConfig.hasOrderedBusiness);
    }

    @Test
    public void theOrderScreenAsksForTheNumberAndTheCodeBeforeItSendsAnything() throws Exception {
        AppHost.startAndLogIn("13911000003", "secret03", "业务三");
        BusinessIntroduceActivity intro = openIntroduce();
        intro.findViewById(R.id.getCodeBtn).performClick();
        // Checked at once without waiting: the empty number is caught before anything is sent.
        assertTrue(toast(intro, R.string.dialNumberEmpty));

        ((EditText) intro.findViewById(R.id.phoneNumber)).setText("13911000003");
        // With a number but no code, the order stops at the toast.
        intro.findViewById(R.id.orderButton).performClick();
        assertTrue(toast(intro, R.string.fillCompleteInfo));
        // No confirm dialog is left showing, so nothing was sent.
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    private static BusinessListActivity openList() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessListActivity.class);
        BusinessListActivity list = Robolectric.buildActivity(BusinessListActivity.class, intent).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.imsdk_listView);
        // Rows are counted as laid-out children, so this waits until the server's entries have
        // been drawn.
        assertTrue(AppHost.waitFor(() -> rows.getChildCount() > 0, 5000));
        return list;
    }

    /** Taps the list's first row and opens the screen that it starts. */
    private static BusinessIntroduceActivity openIntroduce() throws Exception {
        BusinessListActivity list = openList();
        ListView rows = (ListView) list.findViewById(R.id.imsdk_listView);
        // The first row's click starts the order screen, and its intent is read back from the
        // list's shadow.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(BusinessIntroduceActivity.class.getName(), next.getComponent().getClassName());
        BusinessIntroduceActivity intro = Robolectric.buildActivity(BusinessIntroduceActivity.class, next).setup().get();
        assertTrue(AppHost.screenTexts(intro).contains("电话会议室"));
        return intro;
    }

    private static boolean toast(BusinessIntroduceActivity intro, int text) {
        // True when the latest toast has exactly the resource's text.
        return intro.getString(text).equals(ShadowToast.getTextOfLatestToast());
    }
}
