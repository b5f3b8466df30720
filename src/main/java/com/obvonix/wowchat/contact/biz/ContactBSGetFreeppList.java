/*
 * Task that returns the stored contacts that the ContactModule data provider links to app
 * accounts, as a list of ContactInfo. It reads only local data and sends no server request.
 */
package com.obvonix.wowchat.contact.biz;

import android.content.Context;

import com.obvonix.wowchat.base.data.entity.ContactInfo;
import com.obvonix.wowchat.contact.ContactModule;

import java.util.ArrayList;
import java.util.List;

import org.rallera.android.common.service.BizTaskService;

public class ContactBSGetFreeppList extends BizTaskService {
	
	public ArrayList<String> matchNumberList = new ArrayList<String>();

	public ContactBSGetFreeppList(Context context) {
		super(context);
	}

	@Override
	protected Object onExecute() throws Exception {
		List<ContactInfo> contactInfoList = ContactModule.getInstance().getDataProvider().getAllFreePpContactInfo();
		return contactInfoList;
	}

}
