/*
 * Requests the business list from /business/querybiz; unlike the other requests here, the token is
 * passed in and stored at construction instead of read when parameters are built.
 */
package com.obvonix.wowchat.ignore.business.remote;

import com.obvonix.wowchat.ignore.business.biz.ChatRemoteService;

public class QueryBusinessRS extends ChatRemoteService{
	private String token;
	public QueryBusinessRS(String token) {
		super();
		this.token = token;
	}
	@Override
	protected void addParam() {
		mainParam.put("token", token);

	}

	@Override
	protected String getInterface() {
		return "/business/querybiz";
	}

}
