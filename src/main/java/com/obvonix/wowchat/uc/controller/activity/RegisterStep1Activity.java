/*
 * Runs the first step of registration: phone number, SMS code, password and agreement. Requesting
 * a code works as on the sign-in screen: validate, call GetCaptcha, disable the button, start the
 * shared countdown, and relabel from "IMSDKLogonCountDownTimer" broadcasts. The next-step button
 * runs sendCode, which checks in order the number, the code, a password of at least six characters
 * and the agreement box. It then posts to the URL read from UcenterConfigProvider under
 * "registerAPIFirst". The response is packed into a "code,account" string and unpacked on the UI
 * side. Success opens RegisterStep2Activity for a result, and a result code of 1 from there closes
 * this screen and passes 1 on.
 */
package com.obvonix.wowchat.uc.controller.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.client.ChatApi;
import com.obvonix.wowchat.base.client.OKHttpClientManager;
import com.obvonix.wowchat.base.controller.BaseActivity;
import com.obvonix.wowchat.base.service.GetCaptcha;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.uc.config.UcenterConfigProvider;

import java.util.Map;

import org.json.JSONObject;
import org.rallera.base.util.LogUtil;

public class RegisterStep1Activity extends BaseActivity {

    private EditText phoneNumberEdit;//电话号码输入框
    private EditText passwordEditText;//密码框
    private Button protocolButton;//点击查看协议
    private Button nextStepButton;//下一步
    private CheckBox agreeCheckBox;//同意协议checkbox
    private CheckBox showPasswordCheck;
    private TextView abandonTextView;//放弃注册文本
    private Button getVcodeReg;
    private EditText vcodeTextReg;
    /**
     * Normalised number from the last code request; sendCode validates the field again on its own
     * instead of reading this.
     */
    private String matchPhone;

    @Override
    public void createView(Bundle savedInstanceState) {
        setContentView(R.layout.layout_register_step1);
        IntentFilter it = new IntentFilter();
        it.addAction("IMSDKLogonCountDownTimer");
        // Receiver registration is paired with unregisterReceiver in onDestroy.
        this.registerReceiver(this.receiver, it);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initComponent() {
        phoneNumberEdit = (EditText) this.findViewById(R.id.registerPhone);
        passwordEditText = (EditText) this.findViewById(R.id.passwordEditText);
        protocolButton = (Button) this.findViewById(R.id.agreeButton);
        nextStepButton = (Button) this.findViewById(R.id.nextbutton);
        agreeCheckBox = (CheckBox) this.findViewById(R.id.checkBox);
        showPasswordCheck = (CheckBox) this.findViewById(R.id.showPasswordCheck);
        abandonTextView = (TextView) this.findViewById(R.id.abandonTextView);
        getVcodeReg = (Button) this.findViewById(R.id.imsdk_getVcodeReg);
        vcodeTextReg = (EditText) this.findViewById(R.id.imsdk_vcodeEditReg);
    }

    @Override
    protected void initWidgetEvent() {
        getVcodeReg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setGetVcode();
            }
        });
        showPasswordCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (showPasswordCheck.isChecked()) {
                    // Checked shows the password as plain text; unchecked masks it again.
                    passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

            }
        });

        // The watcher inserts formatting characters as the user types, which is why the number
        // goes through mathPhoneNumber before any request.
        phoneNumberEdit.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        protocolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterStep1Activity.this,
                        AgreementWebActivity.class);
                startActivity(intent);
            }
        });

        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });

        abandonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without setting a result.
                finish();
            }
        });
    }

    private void setGetVcode() {
        String phone = phoneNumberEdit.getText().toString();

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
                    getVcodeReg.setEnabled(false);
                    AppCommonUtil.CountDownUtil.startLoginCodeCountDown();
                    // Hard-codes the first label as 60 so the count shows before the first
                    // broadcast tick.
                    getVcodeReg.setText(60 + getString(R.string.registerSecondCount) + getString(R.string.registerResendCode));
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

    /**
     * Same countdown handling as the sign-in screen: -1 means the extra is missing, so the intent
     * is ignored, and 0 re-enables the button with its normal label.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int second = intent.getIntExtra("countDownTicker", -1);
            if (second != -1) {
                if (second != 0) {
                    getVcodeReg.setEnabled(false);
                    getVcodeReg.setText(second + getString(R.string.registerSecondCount) + getString(R.string.registerResendCode));
                } else {
                    getVcodeReg.setEnabled(true);
                    getVcodeReg.setText(R.string.imsdk_getSMSCode);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private void sendCode() {
        final String phoneNumber = phoneNumberEdit.getText().toString();
        final String password = passwordEditText.getText().toString();
        // Only the validator's verdict is used here; the normalised value is computed again in
        // setParam.
        if (TextUtils.isEmpty(AppCommonUtil.MatchRule.mathPhoneNumber(phoneNumber))) {
            showToast(R.string.errorNumber);
        } else {
            final String vcode = vcodeTextReg.getText().toString();
            if (TextUtils.isEmpty(vcode)) {
                showToast(R.string.verify_code_fail);
            } else if (TextUtils.isEmpty(password) || password.length() < 6) {
                showToast(R.string.errorPasswordEmpty);
            } else if (!agreeCheckBox.isChecked()) {
                showToast(R.string.choose_user_agreement);
            } else {
                showProgressDialog(getString(R.string.loading), false);
                // The endpoint path is read from configuration rather than written here.
                OKHttpClientManager.connectNetworkByPost(UcenterConfigProvider.readConfig("registerAPIFirst"), new OKHttpClientManager.HttpConnectionListener() {
                    @Override
                    public void setParam(Map<String, String> param) throws Exception {
                        param.put("captcha", vcode);
                        param.put("password", password);
                        // Sends the normalised number, while the "phone" extra passed to step two
                        // is the raw field text, which may still contain formatting characters.
                        param.put("mobile", AppCommonUtil.MatchRule.mathPhoneNumber(phoneNumber));
                    }

                    @Override
                    public Object receiveClientResult(String result) throws Exception {
                        // Reads "account" only when the code is "1000", so other responses need
                        // not contain it. The return value packs both values: "1000" with account
                        // "u1" becomes "1000,u1", and code "2001" becomes "2001,".
                        String statue = new JSONObject(result).getString("code");
                        LogUtil.d("statue:" + statue);
                        String account = "";
                        if ("1000".equals(statue)) {
                            account = new JSONObject(result).getString("account");
                        }

                        LogUtil.d("account:" + account);

                        return statue + "," + account;
                    }

                    @Override
                    public void uploadUI(Object object) {
                        dismissProgressDialog();
                        String result = (String) object;
                        // Splits at the first comma, so for "2001," the code is 2001 and the
                        // account is empty, and any commas inside an account stay in the account
                        // part.
                        int statue = Integer.parseInt(result.substring(0, result.indexOf(",")));
                        switch (statue) {
                            case ChatApi.CODE_SUCCESS:
                                String account = result.substring(result.indexOf(",") + 1, result.length());
                                Intent it = new Intent(context, RegisterStep2Activity.class);
                                it.putExtra("account", account);
                                it.putExtra("phone", phoneNumber);
                                it.putExtra("password", password);

                                // Request code 1 is sent, but onActivityResult below checks only
                                // the result code.
                                startActivityForResult(it, 1);
                                break;
                            case ChatApi.CODE_PHONE_HAS_REG:
                                showToast(R.string.errorRegisterAccountExit);
                                break;
                            // This response code shows the phone-exists message; codes not listed
                            // fall to default and only the dialog closed above is seen.
                            case 9999:
                                showToast(R.string.errorRegisterPhoneExit);
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void clientError(Exception e) {
                        dismissProgressDialog();
                        LogUtil.e("regist error ", e);
                        showToast(R.string.errorRegistError);
                    }
                });
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Ignores the request code; a result code of 1 from step two is passed up to this screen's
        // caller before it finishes.
        if (resultCode == 1) {
            setResult(1);
            finish();
        }
    }
}
