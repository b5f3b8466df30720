/*
 * Returns every stored contact from the data provider's getAllContacts(), the same call
 * ContactBSGetList ends with, without reading the device first.
 */
package com.obvonix.wowchat.contact.biz;

import android.content.Context;

import com.obvonix.wowchat.contact.ContactModule;

import org.rallera.android.common.service.BizTaskService;

public class GetAllContactListBS extends BizTaskService {

	public GetAllContactListBS(Context context) {
		super(context);
	}

	@Override
	protected Object onExecute() throws Exception {

		return ContactModule.getInstance().getDataProvider().getAllContacts();
	}

}
