/*
 * Looks up one app user by account, app id or phone number. Callers pick the key with one of the
 * three setters, may call setDontSearch, and then call setResultListener, which both registers the
 * listener and starts the lookup. Unless searching is turned off, it first checks the local
 * app-user tables through ContactModule and reports a hit at once. Otherwise it posts the key to
 * the matching server endpoint, parses the member list, saves the valid members to the local
 * account table and reports them through the listener.
 */
package com.obvonix.wowchat.contact.biz;

import android.text.TextUtils;

import com.obvonix.wowchat.base.client.ChatApi;
import com.obvonix.wowchat.base.client.OKHttpClientManager;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.base.data.entity.PhoneNumberInfo;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.contact.ContactModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.rallera.base.util.LogUtil;

public class CheckUserInfo {
	
	/**
	 * param, paramKey and url are written together by each setter, so the last setter called wins.
	 * setPhoneNumber stores the normalized number rather than the raw input.
	 */
	private String param;
	private String paramKey;
	private String url;
	
	private static final String PHONE = "mobile";
	private static final String ACCOUNT = "account";
	private static final String FREE_PP = "freeppid";
	
	/**
	 * When true, setResultListener skips the local tables and always sends the server request.
	 */
	private boolean dontSearch = false;
	
	public void setAccount(String account) {
		param = account;
		url = "/openapi/IM/accountGetMemberInfo";
		paramKey = ACCOUNT;
	}

	public void setFreePpId(String freppId) {
		paramKey = FREE_PP;
		param = freppId;
		url = "/openapi/IM/freeppGetMemberInfo";
	}

	public void setPhoneNumber(String phoneNumber) {
		param = AppCommonUtil.MatchRule.mathPhoneNumber(phoneNumber);
		paramKey = PHONE;
		url = "/openapi/IM/mobileGetMemberInfo";
	}
	public void setDontSearch(boolean value) {
		dontSearch = value;
	}

	public interface ResultListener {
		void success(FreePpContactInfo... info);
		
		void fault(Exception ex);
	}
	
	public void setResultListener(final ResultListener resultListener) {
		if(!dontSearch) {
			FreePpContactInfo info = null;
			// Any key other than account or phone takes the app id branch, and that includes the
			// case where no setter was called.
			if(ACCOUNT.equals(paramKey)) {
				info = ContactModule.getInstance().isAccountInList(param);
			} else if(PHONE.equals(paramKey)) {
				info = ContactModule.getInstance().isNumberIdInList(param);
			} else {
				info = ContactModule.getInstance().isFreeppIdInList(param);
			}
			
			// A local hit with a null listener is not reported and still falls through to the
			// server request.
			if(info != null && resultListener != null) {
				resultListener.success(info);
				return;
			}
		}
		OKHttpClientManager.connectNetworkByPost(url, new OKHttpClientManager.HttpConnectionListener() {

			@Override
			public void setParam(Map<String, String> builder) throws Exception {
				builder.put(paramKey, param);
				LogUtil.d("check user freepp param =" + param.toString() + " , paramKey = " + paramKey);
			}

			@Override
			public Object receiveClientResult(String result) throws Exception {
				LogUtil.d("check user info receiveClientResult" + result);
				JSONObject resultJson = new JSONObject(result);
				int statue = resultJson.getInt("code");
				// A code other than ChatApi.CODE_SUCCESS throws with the server's desc text
				// instead of returning a list.
				if(statue != ChatApi.CODE_SUCCESS) {
					throw new Exception(resultJson.getString("desc"));
				} else {
					JSONArray dateJson = resultJson.getJSONArray("memberList");
					if(dateJson.length() != 0) {
						ArrayList<HashMap<String, String>> tempMap = new ArrayList<HashMap<String, String>>();
						ArrayList<FreePpContactInfo> freePpContactInfoList = new ArrayList<FreePpContactInfo>();
						for(int index = 0;index < dateJson.length();index ++) {
							FreePpContactInfo freePpContactInfo = new FreePpContactInfo();
							JSONObject infoJson = dateJson.getJSONObject(index);
							String freePpId = infoJson.getString(FREE_PP);
							String account = infoJson.getString(ACCOUNT);
							String mainPhone = infoJson.getString(PHONE);
							String nickname = infoJson.getString("nickname");
							String avatar = infoJson.getString("avatarUrl");
							// Members with an empty freeppid are left out of both the returned
							// list and the rows saved to the local table.
							if(!TextUtils.isEmpty(freePpId)) {
								freePpContactInfo.setAccount(account);
								freePpContactInfo.setFreePpId(freePpId);
								freePpContactInfo.setContactName(nickname);
								LogUtil.d("checkUserInfo nick name =" + nickname);
								freePpContactInfo.setContactAvatarPath(avatar);
								PhoneNumberInfo phoneNumberInfo = new PhoneNumberInfo();
								phoneNumberInfo.setFreePpId(freePpId);
								// The match number keeps the full mobile value, while the phone
								// number drops its first three characters; for example, a
								// 13-character value yields a 10-character phone number.
								phoneNumberInfo.setPhoneNumber(mainPhone.substring(3));
								phoneNumberInfo.setMatchNumber(mainPhone);
								freePpContactInfo.setPhoneNumberInfo(phoneNumberInfo);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put(ACCOUNT, account);
								map.put("freePpId", freePpId);
								map.put("phone", mainPhone);
								map.put("nickname", nickname);
								map.put("avatar", avatar);
								tempMap.add(map);
								freePpContactInfoList.add(freePpContactInfo);
							}
						}
						// Rows are saved only when at least one member was valid. If every member
						// was skipped, nothing is saved and the user-not-exist error follows.
						if(!tempMap.isEmpty()) {
							ContactModule.getInstance().getDataProvider().insertFreePpAccountTable(tempMap);
						}
						if(freePpContactInfoList.isEmpty()) {
							throw new Exception("user not exist");
						}
						return freePpContactInfoList;
					} else {
						throw new Exception("data is null");
					}
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			public void uploadUI(Object object) {
				// The listener takes varargs, so the list returned by receiveClientResult is
				// copied into an array of the same size.
				ArrayList<FreePpContactInfo> contactInfos = (ArrayList<FreePpContactInfo>) object;
				FreePpContactInfo[] freePpContactInfos = new FreePpContactInfo[contactInfos.size()];
				contactInfos.toArray(freePpContactInfos);
				if (resultListener != null) {
					resultListener.success(freePpContactInfos);
				}
			}

			@Override
			public void clientError(Exception ex) {
				LogUtil.e("get user info error is ", ex);
				if (resultListener != null) {
					resultListener.fault(ex);
				}
			}
		}, true);
	}
	
}
