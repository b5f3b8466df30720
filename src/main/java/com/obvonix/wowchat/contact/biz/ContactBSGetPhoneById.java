/*
 * Runs as a BizTaskService task whose onExecute does no work and always returns null, whatever the
 * context.
 */
package com.obvonix.wowchat.contact.biz;

import android.content.Context;

import org.rallera.android.common.service.BizTaskService;

public class ContactBSGetPhoneById extends BizTaskService {

	public ContactBSGetPhoneById(Context context) {
		super(context);
	}

	@Override
	protected Object onExecute() throws Exception {
		return null;
	}

}
