/*
 * Looks up one stored contact by phone number through the data provider and returns that lookup's
 * result as the task's outcome.
 */
package com.obvonix.wowchat.contact.biz;

import android.content.Context;

import com.obvonix.wowchat.contact.ContactModule;

import org.rallera.android.common.service.BizTaskService;

public class ContactInfoBSGetByNumber extends BizTaskService {
	private String phoneNumber;

	public ContactInfoBSGetByNumber(Context context) {
		super(context);
	}

	/**
	 * Must be called before the task runs, or onExecute passes null to the lookup.
	 */
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	@Override
	protected Object onExecute() throws Exception {
		return ContactModule.getInstance().getDataProvider()
				.getContactInfoByPhoneNumber(phoneNumber);
	}

}
