/*
 * Logs in with a phone number and verification code through "/openapi/Member/login", either fresh
 * (logon) or with the code and token saved by an earlier login (reLogon). Both methods set the
 * fields and call httpClient. Its setParam validates input and builds the form.
 * receiveClientResult checks the result code and may clear local data, depending on
 * isDifferentWithCurrent. It then reads memberInfo, binds the account in FreeppSDK, registers an
 * id through sendFreePpId when the server has none, stores user info and starts company contact
 * loading. clientError hands failures to the listener.
 */
package com.obvonix.wowchat.uc.biz;

import android.content.Context;
import android.text.TextUtils;

import com.quarovex.freeppsdk.FreeppSDK;
import com.obvonix.wowchat.base.client.ChatApi;
import com.obvonix.wowchat.base.client.OKHttpClientManager;
import com.obvonix.wowchat.base.data.dao.ChatFrogDatabaseManager;
import com.obvonix.wowchat.base.data.exception.LogonException;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.message.MessageModule;
import com.obvonix.wowchat.team.biz.CompanyContactBSGetData;
import com.obvonix.wowchat.uc.data.UserInfo;

import java.util.Map;

import org.json.JSONObject;
import org.rallera.base.util.LogUtil;

public class LogonWithoutPasswordEvent {
    private Context context;
    /**
     * Empty defaults mean setParam rejects a request until logon or reLogon has supplied a phone
     * and code.
     */
    private String phone = "";
    private String vcode = "";
    private String token = "";
    private String password = "";
    /**
     * Written by sendFreePpId's setParam and read by receiveClientResult after sendFreePpId
     * returns.
     */
    private String freePpId;
    public LogonResultListener logonResultListener;
    /**
     * Holds the error captured by sendFreePpId's clientError; null means none was recorded.
     */
    private Object objects = null;


    public LogonWithoutPasswordEvent(Context c) {
        context = c;
    }

    /***
     * 使用密码登录
     *
     * @param userName 用户名
     * @param passWord password
     */
    public void logonWithPassword(String userName, String passWord) {
        // Sends nothing. The password stays in the field and goes out as "password" with the next
        // logon or reLogon; until then "" is sent.
        this.phone = userName;
        this.password = passWord;

    }

    /**
     * 使用验证码登录信息
     *
     * @param phoneId 电话号码
     * @param vcode   验证码
     */
    public void logon(String phoneId, String vcode) {
        this.phone = phoneId;
        this.vcode = vcode;
        // Clearing the token keeps a stale one from lingering; it is sent only on relogon anyway.
        this.token = "";
        httpClient(false);
    }

    /**
     * 不是首次登录 用上次的信息登录
     *
     * @param phoneId 上次的手机号码
     */
    public void reLogon(String phoneId) {
        this.phone = phoneId;
        // Code and token are read from SecretInformation, where an earlier successful login saved
        // them.
        this.vcode = AppCommonUtil.SecretInformation.getVcode();
        this.token = AppCommonUtil.SecretInformation.getToken();
        httpClient(true);
    }


    /**
     * 登录回调接口
     */
    public interface LogonResultListener {
        public void logonSuccess(Object object);

        public void fault(Exception e);
    }


    public void setLogonResultListener(LogonResultListener logonResultListener) {
        this.logonResultListener = logonResultListener;
    }

    private void httpClient(final boolean isRelogon) {
        OKHttpClientManager.connectNetworkByPost("/openapi/Member/login",
                new OKHttpClientManager.HttpConnectionListener() {

                    @Override
                    public void uploadUI(Object object) {
                        if (logonResultListener != null) {
                            logonResultListener.logonSuccess(object);
                        }
                    }

                    @Override
                    public Object receiveClientResult(String clientResult) throws Exception {
                        JSONObject object = new JSONObject(clientResult);
                        // Any code other than CODE_SUCCESS becomes a LogonException carrying the
                        // server's desc, which clientError forwards unwrapped.
                        if (object.getInt("code") != ChatApi.CODE_SUCCESS) {
                            throw new LogonException(object.getString("desc"));
                        }
                        //判断账号
                        boolean temp = AppCommonUtil.UserInformation.isDifferentWithCurrent(phone);
                        // When isDifferentWithCurrent returns false, the SDK account is reset and
                        // call records, message data and stored user info are cleared. Unlike
                        // LogonEvent, companies are kept.
                        if (!temp) {
                            FreeppSDK.getInstance().resetCurrentAccount(true);
                            ChatFrogDatabaseManager.CallRecord.deleteRecord();
                            MessageModule.getInstance().cleanData();
                            AppCommonUtil.UserInformation.clean();
                        }

                        JSONObject m = object.getJSONObject("memberInfo");
                        String account = m.getString("account");
                        String mobile = m.getString("mobile");
                        String nickname = m.getString("nickname");
                        String email = m.getString("email");
                        String token = m.getString("token");
                        String avatarUrl = m.getString("avatarUrl");
                        String freepp = m.getString("freeppid");
                        // The token is saved before binding, so it stays stored even if a later
                        // step throws.
                        AppCommonUtil.SecretInformation.setToken(token);
                        String boundId = FreeppSDK.getInstance().bindAppAccount(account, "", "");
                        // If the server already knows an id but binding returns empty, the login
                        // fails.
                        if (!TextUtils.isEmpty(freepp) && TextUtils.isEmpty(boundId)) {
                            throw new LogonException("登录失败");
                        }
                        // When the server has no freepp id, one is registered through
                        // sendFreePpId. A non-null return is the captured failure. userInfo below
                        // then stores the bound id taken from the freePpId field.
                        if (TextUtils.isEmpty(freepp)
                                ) {
                            if (sendFreePpId(account) != null) {
                                throw new LogonException("登录失败");
                            }
                            freepp = freePpId;
                        }
                        // Stores the typed phone as the current account and the code for a later
                        // reLogon.
                        AppCommonUtil.UserInformation.setAccount(phone);
                        AppCommonUtil.SecretInformation.setVcode(vcode);
                        UserInfo userInfo = new UserInfo();

                        userInfo.setAccount(account);
                        userInfo.setPhoneNumber(mobile);
                        userInfo.setAvatar(avatarUrl);
                        userInfo.setEmail(email);
                        userInfo.setFreeppId(freepp);
                        userInfo.setNickName(nickname);
                        userInfo.setToken(token);
                        // Group chat info is taken from the SDK after binding, so it belongs to
                        // the newly bound account.
                        MessageModule.getInstance().initChatGroupInfo(FreeppSDK.getInstance().getGroupChatInfoList());

                        AppCommonUtil.UserInformation.setUserInfo(userInfo);

                        LogUtil.d("logon account FreeppId = " + AppCommonUtil.UserInformation.getUserInfo().getFreeppId());
                        // Contact loading starts only after user info is stored. The null return
                        // is the result of a successful login.
                        CompanyContactBSGetData.startGetData();
                        return null;
                    }

                    @Override
                    public void clientError(Exception e) {
                        if (logonResultListener != null) {
                            // A LogonException keeps its message. Any other error is wrapped under
                            // the message "登录失败", with the original as its cause.
                            if(e instanceof LogonException){
                                logonResultListener.fault(e);
                            }else{
                                logonResultListener.fault(new Exception("登录失败",e));
                            }
                        }
                    }

                    @Override
                    public void setParam(Map<String, String> stringStringMap) throws Exception {
                        // Phone and code are required on every call, including after
                        // logonWithPassword. A relogon also requires a token. Each check throws
                        // from setParam.
                        if (TextUtils.isEmpty(vcode) ||
                                TextUtils.isEmpty(phone)
                                ) {
                            throw new Exception("vcode or phone is empty ");
                        }
                        if (isRelogon
                                && TextUtils.isEmpty(token)
                                ) {
                            throw new Exception("token is empty");
                        }
                        stringStringMap.put("account", phone);
                        stringStringMap.put("password", password);
                        // The device identifier comes from SecretInformation.getUUID.
                        stringStringMap.put("device", AppCommonUtil.SecretInformation.getUUID());
                        stringStringMap.put("captcha", vcode);
                        if (isRelogon) {
                            stringStringMap.put("token", token);
                        }
                    }
                });
    }

    private Object sendFreePpId(final String account) {
        // Reset so an error left from an earlier call is not reported again.
        objects = null;
        OKHttpClientManager.connectNetworkByPost("/openapi/IM/openIM", new OKHttpClientManager.HttpConnectionListener() {
            @Override
            public void uploadUI(Object object) {
            }

            @Override
            public Object receiveClientResult(String clientResult) throws Exception {
                LogUtil.d("send freepp id result " + clientResult);
                JSONObject jsonObject = new JSONObject(clientResult);
                if (jsonObject.getInt("code") != ChatApi.CODE_SUCCESS) {
                    throw new Exception(jsonObject.getString("desc"));
                }
                return null;
            }

            @Override
            public void clientError(Exception e) {
                // The error is recorded rather than thrown, and the caller inspects it through the
                // return value.
                objects = e;
            }

            @Override
            public void setParam(Map<String, String> stringStringMap) throws Exception {
                // Binding happens while building the form, so the id is known before the request.
                // An empty id throws, and the request carries no freeppid.
                freePpId = FreeppSDK.getInstance().bindAppAccount(account, "", "");
                LogUtil.d("free pp sdk error " + FreeppSDK.getInstance().getLastErrorCode());
                if (TextUtils.isEmpty(freePpId)) {
                    throw new Exception("get free pp id error ");
                }
                stringStringMap.put("freeppid", freePpId);
            }
        },true);
        // Returns whatever error clientError has recorded when connectNetworkByPost returns, or
        // null.
        return objects;
    }
}
