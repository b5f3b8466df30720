/*
 * Asks the server, by POST to ChatApi.API_MOBILE_CAPTCHA with the single form field "mobile", to
 * send an SMS code, and reports the outcome through GetCaptchaListener. OKHttpClientManager drives
 * the callbacks: setParam fills the form, receiveClientResult checks the JSON reply, and then
 * uploadUI or clientError passes the result to the listener.
 */
package com.obvonix.wowchat.base.service;

import android.content.Context;

import com.obvonix.wowchat.base.client.ChatApi;
import com.obvonix.wowchat.base.client.OKHttpClientManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * 请求服务器向手机发送短信验证码; 结果在主线程回调
 */
public class GetCaptcha {
    private Context context;

    public interface GetCaptchaListener {
        void success();

        void fault(Exception e);
    }

    public GetCaptcha(Context context) {
        this.context = context;
    }

    public void getCaptcha(final String phone, final GetCaptchaListener listener) {
        OKHttpClientManager.connectNetworkByPost(ChatApi.API_MOBILE_CAPTCHA, new OKHttpClientManager.HttpConnectionListener() {
            @Override
            public void setParam(Map<String, String> params) throws Exception {
                // The phone is sent exactly as given; no MatchRule normalization is applied here.
                params.put("mobile", phone);
            }

            @Override
            public Object receiveClientResult(String result) throws Exception {
                // A reply without "code" reads as 0 through optInt. Any code other than
                // CODE_SUCCESS throws, with the server's "desc" as the message, and a reply that
                // is not JSON throws from the constructor.
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optInt("code") != ChatApi.CODE_SUCCESS) {
                    throw new Exception(jsonObject.optString("desc"));
                }
                return null;
            }

            @Override
            public void uploadUI(Object data) {
                // A null listener is allowed; the outcome is then dropped.
                if (listener != null) {
                    listener.success();
                }
            }

            @Override
            public void clientError(Exception e) {
                if (listener != null) {
                    listener.fault(e);
                }
            }
        });
    }
}
