/*
 * Loads two contact lists for one group id and returns them together in a single list. Index 0
 * holds getGroupMemberById's result and index 1 holds getOutGroupMembersById's result.
 */
package com.obvonix.wowchat.contact.biz;

import android.content.Context;

import com.obvonix.wowchat.base.data.entity.ContactInfo;
import com.obvonix.wowchat.contact.ContactModule;

import java.util.ArrayList;

import org.rallera.android.common.service.BizTaskService;

public class GetGroupMembersBS extends BizTaskService {

	private int groupid;
	private ArrayList<ArrayList<ContactInfo>> allMemberList = new ArrayList<ArrayList<ContactInfo>>();

	public GetGroupMembersBS(Context context, int groupid) {
		super(context);
		this.groupid = groupid;
	}

	@Override
	protected Object onExecute() throws Exception {

		ArrayList<ContactInfo> inGroupMembersList = ContactModule
				.getInstance().getDataProvider().getGroupMemberById(groupid);

		ArrayList<ContactInfo> outGroupMembersList = ContactModule
				.getInstance().getDataProvider().getOutGroupMembersById(groupid);

		// The order of these two adds fixes which index holds which list.
		allMemberList.add(inGroupMembersList);
		allMemberList.add(outGroupMembersList);

		return allMemberList;
	}

}
