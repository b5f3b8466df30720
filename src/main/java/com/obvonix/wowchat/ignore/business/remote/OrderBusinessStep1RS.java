/*
 * Builds the first order request: the current user's token, the business id and a phone number,
 * sent to the /business/paybizs1 interface.
 */
package com.obvonix.wowchat.ignore.business.remote;

import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.ignore.business.biz.ChatRemoteService;

public class OrderBusinessStep1RS extends ChatRemoteService{
	private String bizId;
	private String phoneNumber;
	
	public OrderBusinessStep1RS(String bizId, String phoneNumber) {
		super();
		this.bizId = bizId;
		this.phoneNumber = phoneNumber;
	}

	@Override
	protected void addParam() {
		// The token is read when parameters are built, not when the object is constructed.
		mainParam.put("token", AppCommonUtil.UserInformation.getToken());
		mainParam.put("bizid", bizId);
		mainParam.put("tel", phoneNumber);

	}

	@Override
	protected String getInterface() {
		return "/business/paybizs1";
	}

}
