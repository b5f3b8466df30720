/*
 * Passes the number given at construction to getFreePpContactByPhoneNumber, but the lookup's
 * result is not returned. The task yields true whenever that call does not throw.
 */
package com.obvonix.wowchat.contact.biz;

import android.content.Context;

import com.obvonix.wowchat.contact.ContactModule;

import org.rallera.android.common.service.BizTaskService;

public class GetContactInfoByNumBS extends BizTaskService {

	private String mainNumber;

	public GetContactInfoByNumBS(Context context,String mainNumber) {
		super(context);
		this.mainNumber = mainNumber;

	}

	@Override
	protected Object onExecute() throws Exception {
		ContactModule.getInstance().getDataProvider().getFreePpContactByPhoneNumber(mainNumber);

		return true;
	}

}
