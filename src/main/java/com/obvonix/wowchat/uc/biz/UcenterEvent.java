/*
 * Logs a user in against the user-center server and prepares local state for that account. The
 * public entry points store the phone, code, password or token in instance fields and then call
 * httpClient, which posts them to the configured "loginAPI". The response handler checks the
 * result code, clears local data when the account check calls for it, binds the account with
 * FreeppSDK, reports a changed freeppid through sendFreePpId, and caches the token, code and
 * UserInfo. The outcome reaches the LogonResultListener through uploadUI or clientError, so the
 * listener must be set before a logon call or the result is dropped.
 */
package com.obvonix.wowchat.uc.biz;

import android.content.Context;
import android.text.TextUtils;

import com.quarovex.freeppsdk.FreeppSDK;
import com.obvonix.wowchat.base.client.OKHttpClientManager;
import com.obvonix.wowchat.base.data.dao.ChatFrogDatabaseManager;
import com.obvonix.wowchat.base.data.exception.LogonException;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.message.MessageModule;
import com.obvonix.wowchat.team.biz.CompanyContactBSGetData;
import com.obvonix.wowchat.uc.LoginModule;
import com.obvonix.wowchat.uc.config.UcenterConfigProvider;
import com.obvonix.wowchat.uc.data.UserInfo;

import java.util.Map;

import org.json.JSONObject;
import org.rallera.base.util.LogUtil;

public class UcenterEvent {
	/**
	 * These fields carry the credentials from the entry points to setParam. They persist across
	 * calls on the same instance, so logon keeps any password stored earlier, and logon2 keeps any
	 * earlier vcode.
	 */
	private String phone="";
	private String vcode="";
	private String password="";
	private String token="";
	/**
	 * Shared by every instance through the static accessors. Nothing in this class changes it.
	 */
	private static boolean hasLogin = false;
	private Object objects = null;
	private Context context;
	
	public UcenterEvent(Context context){
		this.context = context;
	}
	
	public static boolean isHasLogin() {
		return hasLogin;
	}
	
	public static void setHasLogin(boolean hasLogin) {
		UcenterEvent.hasLogin = hasLogin;
	}

	/**
	 * 保存账号和密码，不发起登录
	 * 
	 * @param phone
	 * @param password
	 */
	public void logonWithPassword(String phone, String password) {
		// Only stores the values. A later logon or logon2 on this instance will send this password
		// whenever it is non-empty.
		this.phone = phone;
		this.password = password;

	}

	/**
	 * 通过验证码登录
	 * 
	 * @param phone
	 * @param vcode
	 */
	public void logon(String phone, String vcode) {
		this.phone = phone;
		this.vcode = vcode;
		// The token is only sent on relogon, so it is cleared here to keep a stale value from a
		// previous reLogon on this instance out of that path.
		token = "";
		httpClient(false);
	}
	
	/**
	 * 通过密码登录
	 * 
	 * @param phone
	 * @param password
	 */
	public void logon2(String phone, String password) {
		this.phone = phone;
		this.password = password;
		token = "";
		httpClient(false);
	}
	
	public void reLogon(String phone){
		this.phone = phone;
		// Reuses the captcha cached by the last successful login and the stored token, so no user
		// input is needed.
		vcode = AppCommonUtil.SecretInformation.getVcode();
		token = AppCommonUtil.SecretInformation.getToken();
		httpClient(true);
	}
	
	public interface LogonResultListener {
		public void logonSuccess(Object objects);

		public void fault(Exception e);
	}

	public LogonResultListener logonResultListener;

	public  void setLogonResultListener(LogonResultListener logonResultListener) {
		this.logonResultListener = logonResultListener;
	}

	/**
	 * 使用httpclient访问uc服务器 1.缓存vcode 2.更新token
	 */

		private void httpClient(final boolean isRelogon ) {

			OKHttpClientManager.connectNetworkByPost(UcenterConfigProvider.readConfig("loginAPI"),new OKHttpClientManager.HttpConnectionListener() {

				@Override
				public void setParam(Map<String,String> builder) throws Exception {
					// A relogon without a stored token throws before any parameter is added.
					if(isRelogon&&TextUtils.isEmpty(token)){
						throw new Exception("token is empty");
					}
					builder.put("account", phone);
					// The password is omitted when it is empty, but the captcha is always sent,
					// even as "" during a password login.
					if(!TextUtils.isEmpty(password)) builder.put("password", password);
					builder.put("device", AppCommonUtil.SecretInformation.getUUID());
					builder.put("captcha", vcode);
					if(isRelogon)
					builder.put("token", token);
				}

				@Override
				public Object receiveClientResult(String jason) throws Exception {
					JSONObject jsonObject = new org.json.JSONObject(jason);
					int statue = jsonObject.getInt("code");
					// The numeric code is compared as a string with the configured success value.
					// Any other code fails the login with the server's "desc" text.
					if (!UcenterConfigProvider.readConfig("codeSuccess").equals(String.valueOf(statue))) {
						throw new LogonException(jsonObject.getString("desc"));
					}

					// When isDifferentWithCurrent(phone) returns false, the SDK account is reset
					// and the call records, companies, messages and cached user information are
					// wiped before the new data is stored.
					final boolean isDifferentUser = !AppCommonUtil.UserInformation.isDifferentWithCurrent(phone);
					if (isDifferentUser) {
						FreeppSDK.getInstance().resetCurrentAccount(true);
						ChatFrogDatabaseManager.CallRecord.deleteRecord();
						ChatFrogDatabaseManager.Company.deleteCompany();
						MessageModule.getInstance().cleanData();
						AppCommonUtil.UserInformation.clean();
					}

					JSONObject memberInfo = jsonObject.getJSONObject("memberInfo");
					String account = memberInfo.getString("account");
					String mobile = memberInfo.getString("mobile");
					String nickName = memberInfo.getString("nickname");
					String email = memberInfo.getString("email");
					String loginToken = memberInfo.getString("token");
					String avatar = memberInfo.getString("avatarUrl");
					String freeppid =memberInfo.getString("freeppid");
					// An empty freeppid from the server marks a new member, which triggers
					// totalUser.
					boolean is_new = TextUtils.isEmpty(freeppid);

					LogUtil.d("Login is_new = " + is_new);
					LogUtil.d("Login avatarUrl = " + avatar);
					LogUtil.d("Login account = " + account);
					if (is_new) {
						LoginModule.getInstance().getLoginModuleNeed().totalUser();
					}
					// The new token is saved before the bind, so it stays stored even if the bind
					// below fails.
					AppCommonUtil.SecretInformation.setToken(loginToken);
					//调用登录接口
					String Freeppid = FreeppSDK.getInstance().bindAppAccount(account, "", "");
					// The bind counts as failed when it returns an empty id or leaves a nonzero
					// last error code.
					if(TextUtils.isEmpty(Freeppid) || FreeppSDK.getInstance().getLastErrorCode()!=0){
						LogUtil.d("bind error code is "+ FreeppSDK.getInstance().getLastErrorCode());
						throw new LogonException("登录失败") ;
					}

					//账号资料与freeppid不是同一人
					if(!Freeppid.equals(freeppid)){
						Object object = sendFreePpId(Freeppid);
						if(object != null) {
							throw new LogonException("登录失败") ;
						}
					}

					// The typed phone, not the server account, becomes the stored account. The
					// captcha is cached here only after every check above has passed.
					AppCommonUtil.UserInformation.setAccount(phone);
					// 缓存本次的vCode,用于relogin
					AppCommonUtil.SecretInformation.setVcode(vcode);
					UserInfo userInfo = new UserInfo();
					userInfo.setAccount(account);
					userInfo.setPhoneNumber(mobile);
					userInfo.setAvatar(avatar);
					userInfo.setEmail(email);
					userInfo.setFreeppId(Freeppid);
					userInfo.setNickName(nickName);
					userInfo.setToken(loginToken);

					MessageModule.getInstance().initChatGroupInfo(FreeppSDK.getInstance().getGroupChatInfoList());
					AppCommonUtil.UserInformation.setUserInfo(userInfo);
					LogUtil.d("login account = " + AppCommonUtil.UserInformation.getAccount());
					LogUtil.d("login Freeppid = " + Freeppid);

					// 启动公司员工数据查询和保存
					CompanyContactBSGetData.startGetData();
					return null;
				}

				@Override
				public void uploadUI(Object objects) {
					// Without a listener, success is silently ignored.
					if (logonResultListener != null)
						logonResultListener.logonSuccess(objects);
				}

				@Override
				public void clientError(Exception e) {
					if (logonResultListener != null) {
						// A LogonException keeps its own message, such as the server's desc. Any
						// other error is wrapped in a generic login-failed exception that keeps
						// the original as its cause.
						if(e instanceof LogonException){
							logonResultListener.fault(e);
						}else{
							logonResultListener.fault(new Exception("登录失败", e));
						}
					}
				}
			});

		}

	private Object sendFreePpId(final String freePpId){
		// The field is reset first so that an error left from an earlier call is not returned. The
		// method returns whatever clientError has stored in objects by the time the post call
		// returns: null means success, and an exception means failure.
		objects = null;
		OKHttpClientManager.connectNetworkByPost(UcenterConfigProvider.readConfig("openIMAPI"), new OKHttpClientManager.HttpConnectionListener() {

			@Override
			public void setParam(Map<String,String> builder) throws Exception {
				LogUtil.d("free pp sdk error " + FreeppSDK.getInstance().getLastErrorCode());
				if(TextUtils.isEmpty(freePpId)){
					throw new Exception("get free pp id error ");
				}
				builder.put("freeppid", freePpId);
			}

			@Override
			public Object receiveClientResult(String object) throws Exception {
				LogUtil.d("send freepp id result " + object);
				JSONObject jsonObject = new JSONObject(object);
				int statue = jsonObject.getInt("code");
				if (!UcenterConfigProvider.readConfig("codeSuccess").equals(String.valueOf(statue))) {
					throw new Exception(jsonObject.getString("desc"));
				}
				return null;
			}

			@Override
			public void uploadUI(Object object) {
			}

			@Override
			public void clientError(Exception e) {
				objects = e;
			}
			}, true);
		return objects;
	}
}
