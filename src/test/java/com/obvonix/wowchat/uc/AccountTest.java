/*
 * Runs the account screens under Robolectric: password login, login with an SMS code, two-step
 * registration, fast registration, password reset, automatic re-login on a later start, and the
 * More tab with logout. Each test builds or reaches a screen and fills its fields with type. It
 * then clicks a button and waits for the expected toast with waitToast, or for the next screen
 * with next. SMS codes are read from AppHost.server().captcha, so either the real code or, through
 * wrongCode, a code sure to differ can be typed. addCallRecord puts one call record into the local
 * table, which shows whether a login kept or cleared the previous user's data.
 */
package com.obvonix.wowchat.uc;

import static com.obvonix.wowchat.AppHost.loginScreen;
import static com.obvonix.wowchat.AppHost.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvonix.wowchat.AppHost;
import com.obvonix.wowchat.AppTest;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.assemble.LoaderService;
import com.obvonix.wowchat.assemble.controller.activity.AboutUsActivity;
import com.obvonix.wowchat.assemble.controller.activity.FastRegisterActivity;
import com.obvonix.wowchat.assemble.controller.activity.FeedbackActivity;
import com.obvonix.wowchat.assemble.controller.activity.GuidancePageActivity;
import com.obvonix.wowchat.assemble.controller.activity.MainActivity;
import com.obvonix.wowchat.assemble.controller.fragment.MoreFragment;
import com.obvonix.wowchat.base.client.ChatApi;
import com.obvonix.wowchat.base.data.dao.ChatFrogDatabaseManager;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.uc.biz.UcenterEvent;
import com.obvonix.wowchat.uc.controller.activity.AgreementWebActivity;
import com.obvonix.wowchat.uc.controller.activity.LoginActivity;
import com.obvonix.wowchat.uc.controller.activity.LogonWithoutPasswordActivity;
import com.obvonix.wowchat.uc.controller.activity.RegisterStep1Activity;
import com.obvonix.wowchat.uc.controller.activity.RegisterStep2Activity;
import com.obvonix.wowchat.uc.controller.activity.ResetPasswordActivity;
import com.obvonix.wowchat.uc.controller.activity.UserInfoActivity;
import com.obvonix.wowchat.uc.controller.fragment.InputCodeFragment;
import com.obvonix.wowchat.voip.freepp.data.info.VoipRecordInfo;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** The accounts jobs and the More tab, each from the program's start, against the replacement server. */
public class AccountTest extends AppTest {

    @Test
    public void logsInWithPasswordAfterRefusingAnEmptyFieldAndAWrongPassword() throws Exception {
        // The account must exist on the server before the login screen can succeed with it.
        AppHost.register("13906000001", "secret01", "甲");
        LoginActivity login = loginScreen();
        type(login, R.id.user, "13906000001");
        // With the password still empty, a click must neither show a toast nor start a screen.
        login.findViewById(R.id.loginButton).performClick();
        // The condition is never true, so this only lets 300 ms pass, giving any request time to
        // answer before the two null checks.
        AppHost.waitFor(() -> false, 300);
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(login).peekNextStartedActivity());

        type(login, R.id.password, "wrong01");
        login.findViewById(R.id.loginButton).performClick();
        // A wrong password is refused by the server's answer, and the screen stays.
        waitToast("密码或验证码错误");
        assertNull(shadowOf(login).peekNextStartedActivity());

        type(login, R.id.password, "secret01");
        login.findViewById(R.id.loginButton).performClick();
        next(login, MainActivity.class);
        // A successful login finishes the login screen, so Back from the main screen does not
        // return to it.
        assertTrue(login.isFinishing());
        // The nickname given at registration is now the logged-in user's.
        assertEquals("甲", AppCommonUtil.UserInformation.getUserInfo().getNickName());
    }

    @Test
    public void logsInWithPhoneAndSmsCodeAfterTheCountdownStartsAndAWrongCode() throws Exception {
        AppHost.register("13906000002", "secret02", "乙");
        AppHost.startRequestedServices();
        // The screen that LoginModule.enterLogonActivity opens for the config's sign "1".
        Activity logon = Robolectric.buildActivity(LogonWithoutPasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LogonWithoutPasswordActivity.class)).setup().get();
        type(logon, R.id.imsdk_logonEdit, "13906000002");
        // With no code requested yet, login is refused with verify_code_fail.
        logon.findViewById(R.id.imsdk_logonButton).performClick();
        waitToast(logon.getString(R.string.verify_code_fail));

        Button getCode = (Button) logon.findViewById(R.id.imsdk_getVcode);
        getCode.performClick();
        waitToast(logon.getString(R.string.getVcodeSuccess));
        // Sending a code disables the button for the countdown.
        assertFalse(getCode.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second of main-looper time moves the label to 59 seconds, so the countdown ticks
        // once a second.
        assertEquals("59秒后重新获取", getCode.getText().toString());

        // wrongCode returns a code that differs from the one the server sent, so the refusal must
        // come from the code alone.
        type(logon, R.id.imsdk_vcodeEdit, wrongCode("13906000002"));
        logon.findViewById(R.id.imsdk_logonButton).performClick();
        waitToast("密码或验证码错误");

        type(logon, R.id.imsdk_vcodeEdit, AppHost.server().captcha("13906000002"));
        logon.findViewById(R.id.imsdk_logonButton).performClick();
        next(logon, MainActivity.class);
        assertEquals("乙", AppCommonUtil.UserInformation.getUserInfo().getNickName());
    }

    @Test
    public void registersInTwoStepsAndIsLoggedInButARegisteredPhoneIsRefused() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.registerBtn).performClick();
        RegisterStep1Activity step1 = next(login, RegisterStep1Activity.class);
        step1.findViewById(R.id.agreeButton).performClick();
        Activity agreement = next(step1, AgreementWebActivity.class);
        // The agreement screen's web view must load the server's registration text page.
        assertEquals("http://api.messenger.example/member/regContent",
                shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl());

        type(step1, R.id.registerPhone, "13906000003");
        step1.findViewById(R.id.imsdk_getVcodeReg).performClick();
        waitToast(step1.getString(R.string.getVcodeSuccess));
        type(step1, R.id.imsdk_vcodeEditReg, AppHost.server().captcha("13906000003"));
        type(step1, R.id.passwordEditText, "secret03");
        ((CheckBox) step1.findViewById(R.id.checkBox)).setChecked(true);
        step1.findViewById(R.id.nextbutton).performClick();
        RegisterStep2Activity step2 = next(step1, RegisterStep2Activity.class);
        type(step2, R.id.nicknameEditText, "丙");
        step2.findViewById(R.id.next_button).performClick();
        // Finishing the nickname step registers, logs in and opens the main screen with that
        // nickname.
        next(step2, MainActivity.class);
        assertEquals("丙", AppCommonUtil.UserInformation.getUserInfo().getNickName());

        // The same phone again: the server answers 3000 and step 1 stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        step1.findViewById(R.id.imsdk_getVcodeReg).performClick();
        waitToast(step1.getString(R.string.getVcodeSuccess));
        type(step1, R.id.imsdk_vcodeEditReg, AppHost.server().captcha("13906000003"));
        step1.findViewById(R.id.nextbutton).performClick();
        // The server refuses the already registered phone, and step 1 opens no further screen.
        waitToast(step1.getString(R.string.errorRegisterAccountExit));
        assertNull(shadowOf(step1).peekNextStartedActivity());
    }

    @Test
    public void leavingTheNicknameStepLogsInWithTheAccountOfStepOne() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.registerBtn).performClick();
        RegisterStep1Activity step1 = next(login, RegisterStep1Activity.class);
        type(step1, R.id.registerPhone, "13906000009");
        step1.findViewById(R.id.imsdk_getVcodeReg).performClick();
        waitToast(step1.getString(R.string.getVcodeSuccess));
        type(step1, R.id.imsdk_vcodeEditReg, AppHost.server().captcha("13906000009"));
        type(step1, R.id.passwordEditText, "secret09");
        ((CheckBox) step1.findViewById(R.id.checkBox)).setChecked(true);
        step1.findViewById(R.id.nextbutton).performClick();
        RegisterStep2Activity step2 = next(step1, RegisterStep2Activity.class);
        // Giving up the nickname step passes a result to step 1, whose own result goes to the
        // login screen, and the login screen then opens main with step 1's account.
        step2.findViewById(R.id.abandonTextView).performClick();
        returnResult(step2, step1);
        returnResult(step1, login);
        next(login, MainActivity.class);
    }

    @Test
    public void fastRegistersWithPhoneAndCodeAndShowsTheServersAnswerForARegisteredPhone() throws Exception {
        AppHost.startRequestedServices();
        // Two rounds with the same phone: the first registers and the screen finishes, while the
        // second is told the phone is already registered and the screen stays open.
        for (int round = 0; round < 2; round++) {
            Activity fast = Robolectric.buildActivity(FastRegisterActivity.class).setup().get();
            type(fast, R.id.registerPhone, "13906000004");
            fast.findViewById(R.id.imsdk_registerGetVCode).performClick();
            waitToast(fast.getString(R.string.getVcodeSuccess));
            type(fast, R.id.registerVcode, AppHost.server().captcha("13906000004"));
            fast.findViewById(R.id.registerFinish).performClick();
            if (round == 0) {
                assertTrue(AppHost.waitFor(fast::isFinishing, 10000));
            } else {
                waitToast("手机已经注册");
                assertFalse(fast.isFinishing());
            }
        }
    }

    @Test
    public void resetsAForgottenPasswordAndLogsInWithTheNewOne() throws Exception {
        AppHost.register("13906000005", "secret05", "丁");
        LoginActivity login = loginScreen();
        login.findViewById(R.id.forgetBtn).performClick();
        ResetPasswordActivity reset = next(login, ResetPasswordActivity.class);
        type(reset, R.id.accountText, "13906000005");
        reset.findViewById(R.id.imsdk_getVcodeFind).performClick();
        waitToast(reset.getString(R.string.getVcodeSuccess));
        // The new password is typed before the wrong code, so only the code makes this attempt
        // fail.
        type(reset, R.id.newpasswordEditText, "renewed05");
        type(reset, R.id.imsdk_vcodeEditFind, wrongCode("13906000005"));
        reset.findViewById(R.id.nextButton).performClick();
        waitToast(reset.getString(R.string.errorRegistError));

        type(reset, R.id.imsdk_vcodeEditFind, AppHost.server().captcha("13906000005"));
        reset.findViewById(R.id.nextButton).performClick();
        waitToast(reset.getString(R.string.resetPasswordSuccess));
        // A successful reset returns to the login screen, where the new password must work.
        LoginActivity again = next(reset, LoginActivity.class);
        type(again, R.id.user, "13906000005");
        type(again, R.id.password, "renewed05");
        again.findViewById(R.id.loginButton).performClick();
        next(again, MainActivity.class);

        // InputCodeFragment is checked on its own: with type "1" and this account its notice ends
        // with the number masked to its first three and last four digits, so 13906000005 becomes
        // 139****0005.
        InputCodeFragment code = new InputCodeFragment();
        code.setType("1");
        code.setAccount("13906000005");
        // commitNow attaches the fragment at once, so getView is not null on the next line.
        reset.getFragmentManager().beginTransaction().replace(R.id.fragmentContent, code).commitNow();
        assertEquals(reset.getString(R.string.resetPasswordTipStart) + reset.getString(R.string.resetPasswordTipPhone)
                + "139****0005", ((TextView) code.getView().findViewById(R.id.noticeText)).getText().toString());
    }

    @Test
    public void aSecondStartLogsInAgainFromTheStoredAccount() throws Exception {
        AppHost.startAndLogIn("13906000006", "secret06", "戊");
        // The first run's login leaves this flag false; only the automatic login of the second
        // start below must turn it true.
        assertFalse(UcenterEvent.isHasLogin());
        // This record must still be there after the second start logs in the same user.
        addCallRecord();

        // The second start: the application starts its loader service again, then the launcher opens.
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), LoaderService.class));
        AppHost.startRequestedServices();
        GuidancePageActivity guide = Robolectric.buildActivity(GuidancePageActivity.class).setup().get();
        ((ViewPager) guide.findViewById(R.id.ViewPager_Welcome)).setCurrentItem(2);
        AppHost.waitFor(() -> guide.findViewById(R.id.btn_lastPager_start) != null, 2000);
        guide.findViewById(R.id.btn_lastPager_start).performClick();
        next(guide, MainActivity.class);
        // The stored account logs in again without any typing, within ten seconds.
        assertTrue(AppHost.waitFor(UcenterEvent::isHasLogin, 10000));
        // The same user's login keeps the local data.
        assertEquals(1, ChatFrogDatabaseManager.CallRecord.getAllFreeContactRecord().size());
    }

    @Test
    public void theMoreTabReachesItsScreensAndLogsOut() throws Exception {
        MainActivity main = AppHost.startAndLogIn("13906000007", "secret07", "己");
        main.findViewById(R.id.moreButton).performClick();
        // Idling runs the fragment switch, so the More fragment is shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        MoreFragment more = (MoreFragment) main.getFragmentManager().findFragmentByTag("moreFragment");
        assertFalse(more.isHidden());
        assertEquals("己", ((TextView) main.findViewById(R.id.moreNickName)).getText().toString());

        main.findViewById(R.id.moreUserInfoLayout).performClick();
        // The profile screen is started for a result with REQUEST_USER_INFO, so the result
        // delivered below comes back to main.
        assertEquals(ChatApi.REQUEST_USER_INFO, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        next(main, UserInfoActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // What NickNameActivity and the avatar upload leave behind, then the profile screen's result.
        AppCommonUtil.UserInformation.getUserInfo().setNickName("己二");
        File avatar = new File(main.getCacheDir(), "avatar07.png");
        // A 12x12 PNG in the cache directory serves as the uploaded avatar; its file URI goes into
        // the shared setting the More tab reads.
        ImageIO.write(new BufferedImage(12, 12, BufferedImage.TYPE_INT_RGB), "png", avatar);
        String uri = "file://" + avatar.getPath();
        AppCommonUtil.sharedUtil.put(ChatApi.USER_AVATAR, uri);
        // The RESULT_RETURN_AVATAR result code makes the More tab read the nickname and avatar
        // again.
        shadowOf(main).receiveResult(new Intent(main, UserInfoActivity.class), ChatApi.RESULT_RETURN_AVATAR, null);
        assertEquals("己二", ((TextView) main.findViewById(R.id.moreNickName)).getText().toString());
        // A bitmap in the image loader's memory cache for that URI shows the avatar was loaded
        // after the result.
        assertTrue(AppHost.waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(uri,
                ImageLoader.getInstance().getMemoryCache()).isEmpty(), 5000));

        main.findViewById(R.id.moreChangePassword).performClick();
        Intent change = shadowOf(main).peekNextStartedActivity();
        // Change password reuses the reset screen, marked by the RESET mode extra.
        assertEquals(ResetPasswordActivity.RESET, change.getStringExtra(ResetPasswordActivity.MODE));
        next(main, ResetPasswordActivity.class);
        main.findViewById(R.id.moreAbout).performClick();
        next(main, AboutUsActivity.class);
        main.findViewById(R.id.moreFeedback).performClick();
        next(main, FeedbackActivity.class);

        main.findViewById(R.id.moreShare).performClick();
        // The share panel is tracked in the static isShow flag; Back closes the panel first and
        // leaves main running.
        assertTrue(MoreFragment.isShow);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(MoreFragment.isShow);
        assertFalse(main.isFinishing());

        // This record belongs to the user logging out and must be gone once a different user logs
        // in.
        addCallRecord();
        main.findViewById(R.id.moreLogout).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        // The finished main screen goes as Android takes it down: paused, stopped, destroyed.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        ShadowInstrumentation.getInstrumentation().callActivityOnStop(main);
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(main);
        // After the main screen is destroyed, no user info is left and the token is empty.
        assertNull(AppCommonUtil.UserInformation.getUserInfo());
        assertEquals("", AppCommonUtil.SecretInformation.getToken());

        // Another user's login clears the local data that the last one left.
        AppHost.register("13906000008", "secret08", "庚");
        type(login, R.id.user, "13906000008");
        type(login, R.id.password, "secret08");
        login.findViewById(R.id.loginButton).performClick();
        // The team data that this login fetches, in a task queued behind the login's, answers before the main
        // screen opens, as it may on a phone.
        assertTrue(AppHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 10000));
        boolean[] fetched = {false};
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so once this marker has run,
        // every task queued before it, including the team fetch, has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> fetched[0] = true);
        assertTrue(AppHost.waitFor(() -> fetched[0], 10000));
        // Runs what those tasks posted to the main thread before the main screen is built.
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity second = next(login, MainActivity.class);
        // The previous user's call record was cleared by this user's login.
        assertEquals(0, ChatFrogDatabaseManager.CallRecord.getAllFreeContactRecord().size());
        // The More tab shows this member's own head, not the last member's.
        second.findViewById(R.id.moreButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no avatar of its own, the new user gets the default head, not the cached image of
        // the last user.
        assertEquals(R.drawable.imsdk_default_head_135,
                shadowOf(((ImageView) second.findViewById(R.id.moreAvatar)).getDrawable()).getCreatedFromResId());
    }

    /**
     * Inserts one outgoing audio record and checks that the table now holds exactly one, so
     * callers must start from an empty table.
     */
    private static void addCallRecord() throws Exception {
        VoipRecordInfo.RecordStatue statue = new VoipRecordInfo.RecordStatue();
        statue.setTimeLong(System.currentTimeMillis());
        statue.setCallType("audio_type");
        statue.setStatueType("outgoing");
        statue.setHangupReason(0);
        VoipRecordInfo record = new VoipRecordInfo();
        record.setContactPhone("13906000099");
        record.setAccount("+8613906000099");
        record.setRecordStatue(statue);
        ChatFrogDatabaseManager.CallRecord.insertContactRecord(record);
        assertEquals(1, ChatFrogDatabaseManager.CallRecord.getAllFreeContactRecord().size());
    }

    /** The finished child's result reaches the screen that started it. */
    private static void returnResult(Activity child, Activity parent) {
        // Robolectric does not pass a finished activity's result to the screen that started it on
        // its own, so the child's result code and data are delivered here by hand; the child must
        // already be finishing.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** A code that is not the one the server sent. */
    private static String wrongCode(String mobile) throws Exception {
        // Of the two fixed codes, picks the one that is not the server's code, so the result never
        // matches.
        return "000000".equals(AppHost.server().captcha(mobile)) ? "111111" : "000000";
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void waitToast(String text) throws Exception {
        // The expected text is also the failure message; resetting afterwards keeps a later wait
        // from matching this same toast.
        assertTrue(text, AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000));
        ShadowToast.reset();
    }
}
