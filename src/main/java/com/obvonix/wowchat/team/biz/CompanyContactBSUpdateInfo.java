/*
 * Background task that writes one changed contact, given through setContactInfo, to the local
 * company tables and returns null.
 */
package com.obvonix.wowchat.team.biz;

import android.content.Context;

import com.obvonix.wowchat.base.data.contact.CompanyContactInfo;
import com.obvonix.wowchat.base.data.dao.ChatFrogDatabaseManager;

import org.rallera.android.common.service.BizTaskService;

public class CompanyContactBSUpdateInfo extends BizTaskService{

	/**
	 * Null until setContactInfo is called; onExecute passes it on as it stands.
	 */
	private CompanyContactInfo contactInfo=null;
	
	public CompanyContactBSUpdateInfo(Context context) {
		super(context);
	}

	

	public void setContactInfo(CompanyContactInfo newContactInfo) {
		contactInfo=newContactInfo;
	}


	@Override
	protected Object onExecute() throws Exception {
		ChatFrogDatabaseManager.Company.updateContact(contactInfo);
		return null;
	}

}
