/*
 * Passes the ContactGroupInfo given at construction to the data provider's deleteContactFromGroup,
 * and yields true once that call returns without throwing.
 */
package com.obvonix.wowchat.contact.biz;

import android.content.Context;

import com.obvonix.wowchat.contact.ContactModule;
import com.obvonix.wowchat.contact.data.entity.ContactGroupInfo;

import org.rallera.android.common.service.BizTaskService;

public class DeleteContactFromGroupBS extends BizTaskService {

	/**
	 * Set once by the constructor and passed to the data provider as given.
	 */
	private ContactGroupInfo contactGroupInfo;

	public DeleteContactFromGroupBS(Context context,ContactGroupInfo contactGroupInfo) {
		super(context);
		this.contactGroupInfo = contactGroupInfo;
	}


	@Override
	protected Object onExecute() throws Exception {
		ContactModule.getInstance().getDataProvider()
				.deleteContactFromGroup(contactGroupInfo);
		return true;
	}


}
