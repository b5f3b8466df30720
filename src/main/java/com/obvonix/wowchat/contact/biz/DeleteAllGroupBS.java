/*
 * Empties the contact group table through the data provider and yields true once that call returns
 * without throwing.
 */
package com.obvonix.wowchat.contact.biz;

import android.content.Context;

import com.obvonix.wowchat.contact.ContactModule;

import org.rallera.android.common.service.BizTaskService;

public class DeleteAllGroupBS extends BizTaskService {

	public DeleteAllGroupBS(Context context) {
		super(context);

	}

	@Override
	protected Object onExecute() throws Exception {
		ContactModule.getInstance().getDataProvider().cleanContactGroupTable();
		return true;
	}

}
