/*
 * Fetches the stored contact for one contact id through the data provider. setContactId must be
 * called before the task runs, or null is passed to the lookup.
 */
package com.obvonix.wowchat.contact.biz;

import android.content.Context;

import com.obvonix.wowchat.contact.ContactModule;

import org.rallera.android.common.service.BizTaskService;

public class ContactPhoneNumberBSGetById extends BizTaskService {
	private String contactId;

	public void setContactId(String id) {
		this.contactId = id;
	}

	public ContactPhoneNumberBSGetById(Context context) {
		super(context);
	}

	@Override
	protected Object onExecute() throws Exception {
		return ContactModule.getInstance().getDataProvider()
				.getContactInfoByContctId(contactId);
	}

}
