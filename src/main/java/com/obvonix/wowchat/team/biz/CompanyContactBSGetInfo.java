/*
 * Background task that looks up one company contact in the local database by the id given to
 * setContactId and returns it as the task result.
 */
package com.obvonix.wowchat.team.biz;

import android.content.Context;

import com.obvonix.wowchat.base.data.dao.ChatFrogDatabaseManager;

import org.rallera.android.common.service.BizTaskService;

/**
 * 获取员工具体信息
 * 
 */

public class CompanyContactBSGetInfo extends BizTaskService{

	private String contactId=null;
	
	public CompanyContactBSGetInfo(Context context) {
		super(context);
	}

	public void setContactId(String sourceID) {
		contactId=sourceID;
	}
	
	@Override
	protected Object onExecute() throws Exception {
		return ChatFrogDatabaseManager.Company.getCompanyContactInfo(contactId);
	}

}
