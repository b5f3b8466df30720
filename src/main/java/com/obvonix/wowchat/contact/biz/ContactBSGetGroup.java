/*
 * Task that returns the members of one contact group by id. Call setGroupId before running it;
 * otherwise groupId keeps its default of 0 and that id is queried.
 */
package com.obvonix.wowchat.contact.biz;

import android.content.Context;

import com.obvonix.wowchat.contact.ContactModule;

import org.rallera.android.common.service.BizTaskService;

public class ContactBSGetGroup extends BizTaskService {

	private int groupId;

	public ContactBSGetGroup(Context context) {
		super(context);
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	@Override
	protected Object onExecute() throws Exception {
		return ContactModule.getInstance().getDataProvider().getGroupMemberById(groupId);
	}

}
