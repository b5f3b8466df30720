/*
 * Passes the GroupInfo given at construction to the data provider's deleteContactGroupInfo, and
 * yields true once that call returns without throwing.
 */
package com.obvonix.wowchat.contact.biz;

import android.content.Context;

import com.obvonix.wowchat.contact.ContactModule;
import com.obvonix.wowchat.contact.data.entity.GroupInfo;

import org.rallera.android.common.service.BizTaskService;

public class DeleteGroupBS extends BizTaskService {

	private GroupInfo groupInfo;

	public DeleteGroupBS(Context context,GroupInfo groupInfo) {
		super(context);
		this.groupInfo = groupInfo;
	}


	@Override
	protected Object onExecute() throws Exception {
		ContactModule.getInstance().getDataProvider()
				.deleteContactGroupInfo(groupInfo);
		return true;
	}


}
