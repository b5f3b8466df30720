/*
 * Lets a user who has just finished step one of registration add an optional nickname, then logs
 * them straight in. The account, password and phone number arrive as Intent extras, are read once
 * in initData, and are held in fields that both the request and the login later read. Pressing
 * next posts the account and nickname. Only a success code leads on to logon, which opens
 * MainActivity and closes this screen. Abandoning, or getting result 1 back from a child screen,
 * ends this screen with result 1 for the caller instead.
 */
package com.obvonix.wowchat.uc.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.assemble.controller.activity.MainActivity;
import com.obvonix.wowchat.base.client.ChatApi;
import com.obvonix.wowchat.base.client.OKHttpClientManager;
import com.obvonix.wowchat.base.controller.BaseActivity;
import com.obvonix.wowchat.base.data.ChatConfig;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.uc.biz.UcenterEvent;
import com.obvonix.wowchat.uc.config.UcenterConfigProvider;

import java.util.Map;

import org.json.JSONObject;
import org.rallera.base.util.LogUtil;

/**
 * 注册第二步：设置昵称后自动登录
 *
 */
public class RegisterStep2Activity extends BaseActivity {
    
    // 用户名
    private String username;
    
    // 密码
    private String password;
    /**
     * Read from the "phone" extra. The login and the abandon path use this value, while the server
     * request only sends username, which comes from "account".
     */
    private String phoneNumbers;
    private Button nextButton;
    private TextView abandonTextView;
    
    private EditText nicknameEditText;
    
    @Override
    protected void initData() {
        // The request and login both read these three fields, so they must be filled before either
        // button is pressed. A missing extra leaves its field null.
        username = getIntent().getStringExtra("account");
        password = getIntent().getStringExtra("password");
        phoneNumbers = getIntent().getStringExtra("phone");
    }
    
    @Override
    protected void initWidgetEvent() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                // Login is never started here directly. It runs only after uploadUI sees a success
                // code from this request.
                registerAPISecond();
                
            }
        });
        
        abandonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                // The account of step 1 stands without a nickname: result code 1 has the login
                // screen log in with the account and password kept here.
                ChatConfig.getChatConfig().setAccountInfo(phoneNumbers, password);
                setResult(1);
                finish();
            }
        });
        
    }
    
    @Override
    public void createView(Bundle bundle) {
        setContentView(R.layout.layout_register_step2);
        
    }
    
    @Override
    protected void initComponent() {
        
        nicknameEditText = (EditText) findViewById(R.id.nicknameEditText);
        
        nextButton = (Button) findViewById(R.id.next_button);
        abandonTextView = (TextView) findViewById(R.id.abandonTextView);
    }
    
    /**
     * receiveClientResult reduces the response body to its "code" string. uploadUI then parses
     * that string to an int and picks login or an error toast, while clientError handles a failed
     * connection.
     */
    private void registerAPISecond() {
        showProgressDialog(getString(R.string.loading), false);
        OKHttpClientManager.connectNetworkByPost(UcenterConfigProvider.readConfig("registerAPISecond"),
                new OKHttpClientManager.HttpConnectionListener() {
                    
                    @Override
                    public void setParam(Map<String, String> paramMap) throws Exception {
                        LogUtil.d("username:" + username);
                        // The input is trimmed, so a blank or whitespace-only nickname leaves out
                        // the "nickname" key and only the account is sent.
                        String nickname = nicknameEditText.getText().toString().trim();
                        paramMap.put("account", username);
                        if (!"".equals(nickname)) {
                            paramMap.put("nickname", nickname);
                        }
                    }
                    
                    @Override
                    public Object receiveClientResult(String result) throws Exception {
                        JSONObject object = new JSONObject(result);
                        // org.json's getString throws if the body is not JSON or has no "code", so
                        // no value reaches uploadUI in that case.
                        String code = object.getString("code");
                        return code;
                    }
                    
                    @Override
                    public void uploadUI(Object statue) {
                        dismissProgressDialog();
                        // The code comes through as an Object holding a string, for example "5",
                        // which parses to the int 5 for the switch. A non-numeric code would throw
                        // NumberFormatException.
                        int code = Integer.parseInt(statue.toString());
                        LogUtil.d("code:"+code);
                        switch (code) {
                            case ChatApi.CODE_SUCCESS:
                                // logon opens its own progress dialog right after the one
                                // dismissed above, so the user sees loading throughout.
                                logon();

                                break;
                            // Any code other than CODE_SUCCESS keeps the user on this screen with
                            // the nickname still filled in, so they can press next again.
                            default:
                                dismissProgressDialog();
                                showToast(getString(R.string.errorRegistError));
                                break;
                        }
                        
                    }
                    
                    @Override
                    public void clientError(Exception exception) {
                        LogUtil.e("registerAPISecond failed", exception);
                        dismissProgressDialog();
                        showToast(R.string.errorRegistError);
                    }
                });
    }
    
    /**
     * Logs in with the normalised phone number and the password from step one. Success replaces
     * this screen with MainActivity, and failure shows the exception's message and stays here.
     */
    private void logon() {
        showProgressDialog(getString(R.string.loading), false);
        UcenterEvent uc = new UcenterEvent(context);
        uc.setLogonResultListener(new UcenterEvent.LogonResultListener() {
            
            @Override
            public void logonSuccess(Object result) {
                dismissProgressDialog();
                Intent it = new Intent(context, MainActivity.class);
                startActivity(it);
                finish();
            }
            
            @Override
            public void fault(Exception e) {
                dismissProgressDialog();
                LogUtil.e("login error ", e);
                showToast(e.getMessage());
            }
        });
        // The listener is set before logon2 is called so that whichever result comes back has a
        // handler.
        uc.logon2(AppCommonUtil.MatchRule.mathPhoneNumber(phoneNumbers), password);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result of 1 from a screen started here is passed on unchanged, the same as the abandon
        // path, so the caller sees one code either way.
        if (resultCode == 1) {
            setResult(1);
            finish();
        }
    }
    
}
