/*
 * Requests the business history from /business/querybizhistory, sending only the current user's
 * token, read when addParam runs.
 */
package com.obvonix.wowchat.ignore.business.remote;

import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.ignore.business.biz.ChatRemoteService;

public class QueryBusinessHistoryRS extends ChatRemoteService{

	@Override
	protected void addParam() {
		mainParam.put("token",  AppCommonUtil.UserInformation.getToken());
	}

	@Override
	protected String getInterface() {
		return "/business/querybizhistory";
	}

}
