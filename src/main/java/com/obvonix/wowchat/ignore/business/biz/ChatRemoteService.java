/*
 * Base for this package's remote calls: it fixes the host to ChatApplication.ROOT_HOST_NAME and
 * sets request method 1 before execution. getParams lets the subclass fill mainParam through
 * addParam, then adds the stored token only when it is non-empty.
 */
package com.obvonix.wowchat.ignore.business.biz;

import android.text.TextUtils;

import com.obvonix.wowchat.assemble.ChatApplication;
import com.obvonix.wowchat.base.util.AppCommonUtil;

import java.util.Map;

import org.rallera.android.common.NetJSONRemoteService;

public abstract class ChatRemoteService extends NetJSONRemoteService{
	
	@Override
	protected void willExecute() {
		super.willExecute();
		setRequestMethod(1);
	}

	
	@Override
	protected Map<String, Object> getParams() {
		addParam();
		// Runs after addParam, so this token replaces any "token" a subclass put in mainParam.
		if(!TextUtils.isEmpty(AppCommonUtil.UserInformation.getToken()))
			mainParam.put("token", AppCommonUtil.UserInformation.getToken());
		
		return mainParam;
	}

	@Override
	protected String getHost() {
		return ChatApplication.ROOT_HOST_NAME;

	}
}
