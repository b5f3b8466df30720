/*
 * Lets the signed-in user change their nickname. initData reads the account and nickname from
 * AppCommonUtil.UserInformation and fills the field, with the cursor at the end. The submit button
 * trims and checks the input, hides the keyboard, then posts to "/openapi/Member/registerSecond"
 * through OKHttpClientManager. The listener builds the parameters (including an id from
 * FreeppSDK.bindAppAccount), pulls out the response "code", and on success updates the cached user
 * info, returns RESULT_OK and finishes. The account and nickName fields link initData,
 * validateInput and the request callbacks, so validateInput must run before the request is built.
 */
package com.obvonix.wowchat.uc.controller.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quarovex.freeppsdk.FreeppSDK;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.client.ChatApi;
import com.obvonix.wowchat.base.client.OKHttpClientManager;
import com.obvonix.wowchat.base.controller.BaseActivity;
import com.obvonix.wowchat.base.util.AppCommonUtil;

import java.util.Map;

import org.json.JSONObject;
import org.rallera.base.util.LogUtil;

public class NickNameActivity extends BaseActivity implements View.OnClickListener {
    private Button mModifyPostButton;
    private EditText mNickNameEditText;
    private String nickName;
    private String account;

    /**
     * Prefix for log lines, such as "NickNameActivity, ".
     */
    private String TAG = NickNameActivity.class.getSimpleName() + ", ";

    @Override
    public void createView(Bundle savedInstanceState) {
        setContentView(R.layout.layout_nick_name_modify);
    }

    @Override
    protected void initComponent() {
        mModifyPostButton = (Button) findViewById(R.id.button_modify_post);
        mNickNameEditText = (EditText) findViewById(R.id.editText_nick_name);
        mModifyPostButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        account = AppCommonUtil.UserInformation.getUserInfo().getAccount();
        nickName = AppCommonUtil.UserInformation.getUserInfo().getNickName();
        mNickNameEditText.setText(nickName);
        // Puts the cursor after the existing name so typing appends to it.
        mNickNameEditText.setSelection(nickName.length());
    }

    /**
     * Back finishes the screen; every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stores the trimmed text in nickName as a side effect, and modifyNickNameSubmit sends that
     * field; for example, "  Tom " becomes "Tom" and returns true, while an all-space entry shows
     * a toast and returns false.
     */
    public boolean validateInput() {
        boolean b = false;

        nickName = (mNickNameEditText.getText().toString().trim());

        if ("".equals(nickName)) {
            Toast.makeText(context, this.getResources().getString(R.string.no_empty_nicke_name), Toast.LENGTH_SHORT).show();
            b = false;
        } else {
            b = true;
        }
        return b;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_modify_post:
                // The keyboard is hidden and the request sent only when validation passes.
                if (validateInput()) {
                    hideSoftKeyBoard();
                    modifyNickNameSubmit();
                }
                break;
        }
    }

    public void modifyNickNameSubmit() {
        showProgressDialog(getString(R.string.modifyNickName_submiting),
                false);

        OKHttpClientManager.connectNetworkByPost("/openapi/Member/registerSecond", new OKHttpClientManager.HttpConnectionListener() {

            @Override
            public void setParam(Map<String, String> param) throws Exception {
                // The id returned for the account is sent as "freepp_id", alongside the account
                // and the trimmed nickname from validateInput.
                String freeppId = FreeppSDK.getInstance().bindAppAccount(account, "", "");
                param.put("freepp_id",freeppId);
                param.put("account", account);
                param.put("nickname", nickName);

            }

            @Override
            public Object receiveClientResult(String result) throws Exception {
                JSONObject object = new JSONObject(result);
                LogUtil.d(TAG + "receiveClientResult object = " +object.toString());
                // Only the "code" string is passed on, and uploadUI parses it as an int, so a
                // non-numeric code throws there.
                return new JSONObject(result).getString("code");
            }

            @Override
            public void uploadUI(Object object) {
                int statue = Integer.parseInt(object.toString());
                LogUtil.d(TAG + "receiveClientResult statue = " +statue);
                switch (statue) {
                    case ChatApi.CODE_SUCCESS:
                        // Updates the cached user info before finishing, so screens reading it
                        // afterwards see the new name.
                        updataUserInfo();
                        setResult(RESULT_OK);
                        finish();
                        showToast("昵称修改成功!");
                        break;
                    default:
                        // On failure the dialog is closed and the screen stays open, so the user
                        // can retry.
                        dismissProgressDialog();
                        showToast(getString(R.string.modifyNickName_failure));
                        break;
                }
            }

            @Override
            public void clientError(Exception e) {
                LogUtil.e("verifycode failed", e);
                dismissProgressDialog();
                showToast(R.string.modifyNickName_failure);
            }
        });
    }

    private void updataUserInfo() {
        AppCommonUtil.UserInformation.getUserInfo().setNickName(nickName);
    }

    /**
     * 显示/隐藏 输入法
     */
    public void hideSoftKeyBoard() {
        // toggleSoftInput flips the keyboard's current state and is called only while the input
        // method reports itself active.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            // 收键盘
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
