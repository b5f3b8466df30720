/*
 * Task that returns all stored phone book contacts from the ContactModule data provider, without
 * rereading the phone book or asking the server.
 */
package com.obvonix.wowchat.contact.biz;

import android.content.Context;

import com.obvonix.wowchat.contact.ContactModule;

import org.rallera.android.common.service.BizTaskService;

public class ContactBSGetAll extends BizTaskService {

	public ContactBSGetAll(Context context) {
		super(context);
	}

	@Override
	protected Object onExecute() throws Exception {
		return ContactModule.getInstance().getDataProvider().getAllContacts();
	}

}
