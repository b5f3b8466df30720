/*
 * Drives a phone-number and SMS-code sign-in screen. Tapping the code button checks the number
 * with AppCommonUtil.MatchRule and asks GetCaptcha to send a code. On success it disables the
 * button and starts a shared countdown, whose ticks arrive as "IMSDKLogonCountDownTimer"
 * broadcasts that relabel the button until they reach zero. Tapping sign-in checks the number
 * again, requires a non-empty code and passes both to UcenterEvent, which opens MainActivity and
 * closes this screen on success. The broadcast receiver is registered in createView and
 * unregistered in onDestroy, so those two calls must stay paired.
 */
package com.obvonix.wowchat.uc.controller.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.assemble.controller.activity.MainActivity;
import com.obvonix.wowchat.base.controller.BaseActivity;
import com.obvonix.wowchat.base.service.GetCaptcha;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.uc.biz.UcenterEvent;

import org.rallera.base.util.LogUtil;

public class LogonWithoutPasswordActivity extends BaseActivity {
    private EditText phoneText;
    private EditText vcodeText;
    private Button getVcode;
    /**
     * Normalised phone number from the most recent button tap; both the code request and the
     * sign-in overwrite it before using it.
     */
    private String matchPhone;
    private Button forgetButton;
    private Button registerButton;
    private Button logonButton;

    /**
     * Request code that onActivityResult compares against before closing this screen.
     */
    private static final int registerResult = 255;

    @Override
    public void createView(Bundle savedInstanceState) {
        setContentView(R.layout.imsdk_layout_logon);
        IntentFilter it = new IntentFilter();
        it.addAction("IMSDKLogonCountDownTimer");
        // Subscribes to countdown ticks sent under this action; the same receiver object must be
        // passed to unregisterReceiver in onDestroy.
        this.registerReceiver(this.receiver, it);
    }

    @Override
    protected void initComponent() {
        phoneText = (EditText) this.findViewById(R.id.imsdk_logonEdit);
        vcodeText = (EditText) this.findViewById(R.id.imsdk_vcodeEdit);
        getVcode = (Button) this.findViewById(R.id.imsdk_getVcode);
        forgetButton = (Button) this.findViewById(R.id.imsdk_forgetBtn);
        registerButton = (Button) this.findViewById(R.id.imsdk_registerBtn);
        logonButton = (Button) this.findViewById(R.id.imsdk_logonButton);
    }

    @Override
    protected void initData() {
        // Overwrites the stored token each time the screen's data is initialised, before any
        // sign-in attempt can run.
        AppCommonUtil.SecretInformation.setToken("");
    }

    @Override
    protected void initWidgetEvent() {
        // Calls the base implementation first so any wiring it does is kept before the listeners
        // below are added.
        super.initWidgetEvent();
        getVcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGetVcode();
            }
        });

        logonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logonEvent();
            }
        });

        forgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTipDialog(getString(R.string.tipsRegisterTips),
                        getString(R.string.tipsRegisterNotice));
            }
        });

        phoneText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setGetVcode() {
        String phone = phoneText.getText().toString();

        // The validator's result, not the raw text, is what gets sent; TextUtils.isEmpty treats
        // both a null and an empty result as a rejected number.
        matchPhone = AppCommonUtil.MatchRule.mathPhoneNumber(phone);

        if (TextUtils.isEmpty(matchPhone)) {
            showToast(R.string.invalidPhoneNumber);
        } else {
            showProgressDialog(getString(R.string.sendingVcode), false);
            GetCaptcha get = new GetCaptcha(context);
            get.getCaptcha(matchPhone, new GetCaptcha.GetCaptchaListener() {

                @Override
                public void success() {
                    dismissProgressDialog();
                    showToast(R.string.getVcodeSuccess);
                    // Disabling the button blocks repeat requests until the countdown receiver
                    // re-enables it at zero.
                    getVcode.setEnabled(false);
                    AppCommonUtil.CountDownUtil.startLoginCodeCountDown();
                    // Sets the first label straight away so the button shows a count before the
                    // first broadcast tick arrives, for example "60" followed by the seconds and
                    // resend texts.
                    getVcode.setText(60 + getString(R.string.registerSecondCount) + getString(R.string.registerResendCode));
                }

                @Override
                public void fault(Exception e) {
                    dismissProgressDialog();
                    LogUtil.e("get vcode error ", e);
                    showToast(R.string.getVcodeFault);
                }
            });
        }
    }

    private void logonEvent() {

        String phone = phoneText.getText().toString();
        // Validates again instead of reusing matchPhone, so a number edited after the code was
        // requested is the one that signs in.
        matchPhone = AppCommonUtil.MatchRule.mathPhoneNumber(phone);
        if (TextUtils.isEmpty(matchPhone)) {
            showToast(R.string.invalidPhoneNumber);
        } else {
            final String vcode = vcodeText.getText().toString();
            // Only emptiness is checked here; whether the code is correct is left to
            // UcenterEvent.logon.
            if (TextUtils.isEmpty(vcode)) {
                showToast(R.string.verify_code_fail);
            } else {
                showProgressDialog(getString(R.string.logining), false);
                UcenterEvent event = new UcenterEvent(context);
                event.setLogonResultListener(new UcenterEvent.LogonResultListener() {
                    @Override
                    public void logonSuccess(Object result) {
                        // Opens the main screen and finishes this one, so Back does not return to
                        // sign-in.
                        Intent it = new Intent(context, MainActivity.class);
                        startActivity(it);
                        finish();
                    }

                    @Override
                    public void fault(Exception e) {
                        dismissProgressDialog();
                        LogUtil.e("login error ", e);
                        // Shows the exception's own message to the user rather than a fixed
                        // string.
                        showToast(e.getMessage());
                    }
                });
                // The listener is attached before logon is called, so the result callbacks have
                // somewhere to go.
                event.logon(matchPhone, vcode);
            }
        }
    }

    /**
     * Updates the code button from countdown broadcasts. A missing "countDownTicker" extra yields
     * -1 and the intent is ignored. For example, 42 keeps the button disabled and shows "42"
     * followed by the seconds and resend texts, while 0 re-enables it and restores the get-code
     * label.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int second = intent.getIntExtra("countDownTicker", -1);
            if (second != -1) {
                if (second != 0) {
                    getVcode.setEnabled(false);
                    getVcode.setText(second + getString(R.string.registerSecondCount) + getString(R.string.registerResendCode));
                } else {
                    getVcode.setEnabled(true);
                    getVcode.setText(R.string.imsdk_getSMSCode);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in createView.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Closes this screen only when both the request code equals registerResult (255) and the
        // result is RESULT_OK.
        if (requestCode == registerResult && resultCode == RESULT_OK) {
            finish();
        }
    }
}
