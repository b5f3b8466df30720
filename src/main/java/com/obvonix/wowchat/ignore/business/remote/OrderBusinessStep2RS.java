/*
 * Builds the second order request, sending the token, business id and a code to
 * /business/paybizs2; it matches step one but carries the code in place of the phone number.
 */
package com.obvonix.wowchat.ignore.business.remote;

import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.ignore.business.biz.ChatRemoteService;

public class OrderBusinessStep2RS extends ChatRemoteService{
	private String bizId;
	private String code;
		
	public OrderBusinessStep2RS(String bizId, String code) {
		super();
		this.bizId = bizId;
		this.code = code;
	}

	@Override
	protected void addParam() {
		// Token is read at parameter-building time, like step one.
		mainParam.put("token", AppCommonUtil.UserInformation.getToken());
		mainParam.put("bizid", bizId);
		mainParam.put("code", code);

	}

	@Override
	protected String getInterface() {
		return "/business/paybizs2";
	}

}
