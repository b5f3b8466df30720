/*
 * Reads every contact group from the data provider and returns that list as the task result.
 */
package com.obvonix.wowchat.contact.biz;

import android.content.Context;

import com.obvonix.wowchat.contact.ContactModule;
import com.obvonix.wowchat.contact.data.entity.GroupInfo;

import java.util.ArrayList;

import org.rallera.android.common.service.BizTaskService;

public class GetAllGroupBS extends BizTaskService {
	/**
	 * Holds the list from the latest run, and each onExecute replaces it.
	 */
	private ArrayList<GroupInfo> groupList;

	public GetAllGroupBS(Context context) {
		super(context);
	}

	@Override
	protected Object onExecute() throws Exception {
		groupList = ContactModule.getInstance().getDataProvider()
				.getAllContactGroupInfo();
		return groupList;
	}

}
