/*
 * Passes the group id given at construction to the data provider's removeGroupInfoByGroupID and
 * yields null, so the result says nothing about what was removed.
 */
package com.obvonix.wowchat.contact.biz;

import android.content.Context;

import com.obvonix.wowchat.contact.ContactModule;

import org.rallera.android.common.service.BizTaskService;

public class RemoveGroupAndMembersBS extends BizTaskService {

	private int groupId;

	public RemoveGroupAndMembersBS(Context context, int groupId) {
		super(context);
		this.groupId = groupId;
	}

	@Override
	protected Object onExecute() throws Exception {
		ContactModule.getInstance().getDataProvider()
				.removeGroupInfoByGroupID(groupId);
		return null;
	}

}
