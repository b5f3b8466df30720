/*
 * Task that adds contact-to-group links through the ContactModule data provider. The constructor
 * decides whether it inserts one ContactGroupInfo or a batch list, and the task returns true once
 * the insert completes without throwing.
 */
package com.obvonix.wowchat.contact.biz;

import android.content.Context;

import com.obvonix.wowchat.contact.ContactModule;
import com.obvonix.wowchat.contact.data.entity.ContactGroupInfo;

import java.util.ArrayList;

import org.rallera.android.common.service.BizTaskService;

public class AddContactToGroupBS extends BizTaskService {
	private ContactGroupInfo info;
	private ArrayList<ContactGroupInfo> infoArrayList = new ArrayList<ContactGroupInfo>();
	public AddContactToGroupBS(Context context, ContactGroupInfo info) {
		super(context);
		this.info = info;
	}
	
	public AddContactToGroupBS(Context context, ArrayList<ContactGroupInfo> infoArrayList) {
		super(context);
		this.infoArrayList = infoArrayList;
	}

	@Override
	protected Object onExecute() throws Exception {
		// The list field starts empty, so the single-item constructor always reaches the else
		// branch. A non-empty list is inserted in one provider call instead.
		if(infoArrayList.size() != 0) {
			ContactModule.getInstance().getDataProvider().insertContactToGroup(infoArrayList);
		} else {
			ContactModule.getInstance().getDataProvider().insertContactToGroup(info);
		}
		
		return true;
	}

}
