/*
 * Searches contacts with the text given at construction, using the contact module's
 * searchContactByKey, and returns whatever that search produces.
 */
package com.obvonix.wowchat.contact.biz;

import android.content.Context;

import com.obvonix.wowchat.contact.ContactModule;

import org.rallera.android.common.service.BizTaskService;

public class SearchPhoneContactBS extends BizTaskService {
	private String phoneNumberString;

	public SearchPhoneContactBS(Context context, String phoneNumberString) {
		super(context);
		this.phoneNumberString = phoneNumberString;
	}

	@Override
	protected Object onExecute() throws Exception {
		return ContactModule.getInstance().searchContactByKey(
				phoneNumberString);
	}
}
