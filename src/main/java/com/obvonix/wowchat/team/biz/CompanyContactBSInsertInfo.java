/*
 * Background task that bulk-inserts the contact list handed to setContactInfoList into the local
 * company tables and returns null.
 */
package com.obvonix.wowchat.team.biz;

import android.content.Context;

import com.obvonix.wowchat.base.data.contact.CompanyContactInfo;
import com.obvonix.wowchat.base.data.dao.ChatFrogDatabaseManager;

import java.util.ArrayList;

import org.rallera.android.common.service.BizTaskService;

/**
 * 批量插入员工基本信息
 */
public class CompanyContactBSInsertInfo extends BizTaskService{

	/**
	 * Stays null until setContactInfoList is called; the list is passed on as given.
	 */
	private ArrayList<CompanyContactInfo> contactInfoList=null;
	
	public CompanyContactBSInsertInfo(Context context) {
		super(context);
	}

	public void setContactInfoList(ArrayList<CompanyContactInfo> contactInfoList) {
		this.contactInfoList = contactInfoList;
	}



	@Override
	protected Object onExecute() throws Exception {
		ChatFrogDatabaseManager.Company.insertContactInfo(contactInfoList);
		return null;
	}

}
