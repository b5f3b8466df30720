/*
 * Task whose result is every contact group row, read from the ContactModule data provider;
 * ContactModule.initialize must have run first.
 */
package com.obvonix.wowchat.contact.biz;

import android.content.Context;

import com.obvonix.wowchat.contact.ContactModule;

import org.rallera.android.common.service.BizTaskService;

public class ContactBGGetGroupInfo extends BizTaskService {
	
	public ContactBGGetGroupInfo(Context context) {
		super(context);
	}
	
	@Override
	protected Object onExecute() throws Exception {
		return ContactModule.getInstance().getDataProvider().getAllContactGroupInfo();
	}
}
