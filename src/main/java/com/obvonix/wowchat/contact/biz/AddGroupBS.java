/*
 * Task that creates one contact group with the given name and sort key through the ContactModule
 * data provider and returns it as a GroupInfo.
 */
package com.obvonix.wowchat.contact.biz;

import android.content.Context;

import com.obvonix.wowchat.contact.ContactModule;
import com.obvonix.wowchat.contact.data.entity.GroupInfo;

import org.rallera.android.common.service.BizTaskService;

public class AddGroupBS extends BizTaskService {
	
	private String groupName;
	private int sortKey;
	
	public AddGroupBS(Context context, String groupName, int sortKey) {
		super(context);
		this.groupName = groupName;
		this.sortKey = sortKey;
	}

	@Override
	protected Object onExecute() throws Exception {
		GroupInfo groupInfo = new GroupInfo();
		groupInfo.setGroupName(groupName);
		groupInfo.setSortKey(sortKey);
		// The provider's insert returns a long id, which is narrowed to int here, so the returned
		// GroupInfo carries the id of the new row.
		groupInfo.setGroupId((int) ContactModule.getInstance().getDataProvider().insertContactGroupInfo(groupInfo));
		return groupInfo;
	}

}
