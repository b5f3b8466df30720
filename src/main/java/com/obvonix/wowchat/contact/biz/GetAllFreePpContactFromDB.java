/*
 * Returns the data provider's getAllFreePpContactInfo() result as is. It reads through the data
 * provider, not through the contact module as FreePpVipBSGetFromDB does.
 */
package com.obvonix.wowchat.contact.biz;

import android.content.Context;

import com.obvonix.wowchat.contact.ContactModule;

import org.rallera.android.common.service.BizTaskService;

public class GetAllFreePpContactFromDB extends BizTaskService {

	public GetAllFreePpContactFromDB(Context context) {
		super(context);
	}

	@Override
	protected Object onExecute() throws Exception {
		return ContactModule.getInstance().getDataProvider()
				.getAllFreePpContactInfo();
	}
}
