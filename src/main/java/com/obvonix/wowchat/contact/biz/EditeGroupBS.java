/*
 * Sends the group id and new name given at construction to the data provider's
 * updateContactGroupName. Unlike the delete tasks, it yields null even when the update succeeds.
 */
package com.obvonix.wowchat.contact.biz;

import android.content.Context;

import com.obvonix.wowchat.contact.ContactModule;

import org.rallera.android.common.service.BizTaskService;

public class EditeGroupBS extends BizTaskService {

	private int groupId;
	private String groupName;

	public EditeGroupBS(Context context, int groupId, String groupName) {
		super(context);
		this.groupId = groupId;
		this.groupName = groupName;
	}

	@Override
	protected Object onExecute() throws Exception {
		ContactModule.getInstance().getDataProvider()
				.updateContactGroupName(groupId, groupName);
		return null;

	}

}
