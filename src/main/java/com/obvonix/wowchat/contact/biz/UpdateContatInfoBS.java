/*
 * Replaces the stored contacts table with ChatConfig.contactList, which ContactBSGetList fills
 * while reading the device. The delete runs before the insert.
 */
package com.obvonix.wowchat.contact.biz;

import android.content.Context;

import com.obvonix.wowchat.base.data.ChatConfig;
import com.obvonix.wowchat.contact.ContactModule;

import org.rallera.android.common.service.BizTaskService;

public class UpdateContatInfoBS extends BizTaskService {


	public UpdateContatInfoBS(Context context) {
		super(context);
	}

	@Override
	protected Object onExecute() throws Exception {

		ContactModule.getInstance().getDataProvider().deleAllContacts();
		ContactModule.getInstance().getDataProvider()
				.insertContact(ChatConfig.contactList);

		return null;
	}

}
