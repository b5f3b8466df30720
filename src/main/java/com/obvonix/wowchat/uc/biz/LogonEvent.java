/*
 * Performs login with a user name and password against "/member/login" through
 * OKHttpClientManager's listener callbacks. init must store the name, password and listener before
 * connectionLogon, because every callback reads those fields. setParam builds the form.
 * receiveClientResult checks the status, binds the account in FreeppSDK, clears local data when
 * the bound id changes, and saves user info and credentials. It then uploads the cached contact
 * list. Results go to the listener's success method and errors to its fault method.
 */
package com.obvonix.wowchat.uc.biz;

import android.content.Context;
import android.text.TextUtils;

import com.quarovex.freeppsdk.FreeppSDK;
import com.obvonix.wowchat.base.client.OKHttpClientManager;
import com.obvonix.wowchat.base.data.ChatConfig;
import com.obvonix.wowchat.base.data.dao.ChatFrogDatabaseManager;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.message.MessageModule;
import com.obvonix.wowchat.uc.data.UserInfo;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.rallera.base.util.LogUtil;

public class LogonEvent {
    private Context context;
    private String username;
    private String password;
    private LogonResultListener connectionListener;

    /**
     * success receives the value returned by receiveClientResult, which is the status "100". fault
     * receives the error passed to clientError.
     */
    public interface LogonResultListener {
        public void success(Object object);

        public void fault(Exception e);
    }

    public LogonEvent(Context c) {
        context = c;
    }

    public void init(String name, String pass, LogonResultListener rs) {
        username = name;
        password = pass;
        connectionListener = rs;
    }

    public void connectionLogon() {
        OKHttpClientManager.connectNetworkByPost("/member/login",
                new OKHttpClientManager.HttpConnectionListener() {

                    @Override
                    public void uploadUI(Object object) {
                        // With no listener the result is silently dropped; the same holds for
                        // fault.
                        if (connectionListener != null) {
                            connectionListener.success(object);
                        }
                    }

                    @Override
                    public Object receiveClientResult(String clientResult) throws Exception {
                        JSONObject jsonObject = new JSONObject(clientResult);
                        String statue = jsonObject.getString("status");
                        // Only the status "100" counts as success. Any other status is thrown with
                        // the status text as the exception message.
                        if(statue.equals("100")){
                            String account = jsonObject.getString("account");
                            // The account is bound with empty extra arguments. The returned id is
                            // logged together with the SDK's last error code to help trace a
                            // failed bind.
                            String freeppId = FreeppSDK.getInstance().bindAppAccount(account, "", "");
                            LogUtil.d("logon account is " + account + " freepp id is " + freeppId + " error code is "
                                            + FreeppSDK.getInstance().getLastErrorCode()
                            );

                            // When the newly bound id differs from the one saved at the previous
                            // login, call records, companies, message data and cached user info
                            // are cleared. This happens before the new user's info is stored.
                            if(!freeppId.equals(ChatConfig.getChatConfig().getAccountFreeppId())){
                                ChatFrogDatabaseManager.CallRecord.deleteRecord();
                                ChatFrogDatabaseManager.Company.deleteCompany();
                                MessageModule.getInstance().cleanData();
                                AppCommonUtil.UserInformation.clean();
                            }

                            UserInfo userInfo = new UserInfo();
                            userInfo.setAccount(account);
                            userInfo.setUserPassWord(password);
                            // getString throws if a key is absent, so nickname, username, mobile,
                            // email, token and avatarUrl must all be present or the login fails
                            // after the clearing above.
                            userInfo.setNickName(jsonObject.getString("nickname"));
                            userInfo.setUserName(jsonObject.getString("username"));
                            userInfo.setPhoneNumber(jsonObject.getString("mobile"));
                            userInfo.setEmail(jsonObject.getString("email"));
                            userInfo.setToken(jsonObject.getString("token"));
                            userInfo.setAvatar(jsonObject.getString("avatarUrl"));
                            userInfo.setFreeppId(freeppId);



                            AppCommonUtil.UserInformation.setUserInfo(userInfo);
                            // The current account is set to the name the user typed, not the
                            // server's account value; ChatConfig also keeps that name with the
                            // password.
                            AppCommonUtil.UserInformation.setAccount(username);

                            ChatConfig.getChatConfig().setAccountFreeppId(freeppId);
                            ChatConfig.getChatConfig().setAccountInfo(username, password);
                            // Runs after setUserInfo because the upload reads the token from
                            // UserInformation.
                            sendMemberInfo();

                            return statue;
                        }else{
                            throw new Exception(statue);
                        }
                    }

                    @Override
                    public void clientError(Exception e) {
                        LogUtil.e("logon error ", e);
                        if (connectionListener != null) {
                            connectionListener.fault(e);
                        }
                    }

                    @Override
                    public void setParam(Map<String, String> stringStringMap) throws Exception {
                        stringStringMap.put("password", password);
                        String temp = username;
                        // If mathPhoneNumber extracts a non-empty value, that value is sent as
                        // "character" instead of the raw username. Otherwise the username goes
                        // unchanged.
                        if(!TextUtils.isEmpty(AppCommonUtil.MatchRule.mathPhoneNumber(temp))){
                            temp = AppCommonUtil.MatchRule.mathPhoneNumber(temp);
                        }
                        stringStringMap.put("character",temp);
                    }
                });
    }

    private void sendMemberInfo(){
        // Does nothing when the contact list is null or empty, so no request is made.
        if(ChatConfig.freeppContactList == null || ChatConfig.freeppContactList.size() == 0){
            return;
        }
        OKHttpClientManager.connectNetworkByPost("/sync/contact",
                new OKHttpClientManager.HttpConnectionListener() {
                    // The response is ignored; only errors are logged.
                    @Override
                    public void uploadUI(Object object) {

                    }

                    @Override
                    public Object receiveClientResult(String clientResult) throws Exception {
                        return null;
                    }

                    @Override
                    public void clientError(Exception e) {
                        LogUtil.e("upload members info error ", e);
                    }

                    @Override
                    public void setParam(Map<String, String> stringStringMap) throws Exception {
                        JSONArray jsonArray = new JSONArray();
                        // Each contact becomes one object with "freepp_id" and "remark"; for
                        // example, two contacts give a two-element array. The array is sent as a
                        // string in "account" next to the token. A JSONException is only printed,
                        // and the object is still added.
                        for(FreePpContactInfo info : ChatConfig.freeppContactList){
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("freepp_id",info.getFreePpId());
                                jsonObject.put("remark" ,info.getContactName());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            jsonArray.put(jsonObject);
                        }

                        stringStringMap.put("token", AppCommonUtil.UserInformation.getToken());
                        stringStringMap.put("account", jsonArray.toString());
                        LogUtil.d("account sting is " + jsonArray.toString());
                    }
                });
    }
}
