/*
 * Returns the contact module's getAllFreePpInfo() list as the task result, the same list
 * FreePpContactBSGetFromDB falls back to when getCallBackEnable() is false.
 */
package com.obvonix.wowchat.contact.biz;

import android.content.Context;

import com.obvonix.wowchat.contact.ContactModule;

import org.rallera.android.common.service.BizTaskService;

public class FreePpVipBSGetFromDB extends BizTaskService {
	public FreePpVipBSGetFromDB(Context context) {
		super(context);
	}

	@Override
	protected Object onExecute() throws Exception {
		return ContactModule.getInstance().getAllFreePpInfo();
	}
}
