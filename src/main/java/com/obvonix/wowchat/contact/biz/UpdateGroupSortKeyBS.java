/*
 * Hands the whole GroupInfo list given at construction to the list form of updateContactGroupName,
 * and yields true once that call returns.
 */
package com.obvonix.wowchat.contact.biz;

import android.content.Context;

import com.obvonix.wowchat.contact.ContactModule;
import com.obvonix.wowchat.contact.data.entity.GroupInfo;

import java.util.List;

import org.rallera.android.common.service.BizTaskService;

public class UpdateGroupSortKeyBS extends BizTaskService {

	private List<GroupInfo> groupInfoArrayList;

	public UpdateGroupSortKeyBS(Context context, List<GroupInfo> groupInfoArrayList) {
		super(context);
		// The reference is kept as given, so changes made to the list before the task runs are
		// what gets written.
		this.groupInfoArrayList = groupInfoArrayList;
	}

	@Override
	protected Object onExecute() throws Exception {
		ContactModule.getInstance().getDataProvider()
				.updateContactGroupName(groupInfoArrayList);
		return true;
	}

}
