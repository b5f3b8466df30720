/*
 * Background task that loads one department's contacts from the local database along with the
 * department's own row. The parent department's row is attached to that row, and both are returned
 * as a one-entry map from department to contact list.
 */
package com.obvonix.wowchat.team.biz;

import android.content.Context;

import com.obvonix.wowchat.base.data.contact.CompanyContactInfo;
import com.obvonix.wowchat.base.data.dao.ChatFrogDatabaseManager;
import com.obvonix.wowchat.team.entity.DepartmentInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.rallera.android.common.service.BizTaskService;

/**
 * 根据二级部门的id获取该部门下的通讯录
 */

public class CompanyDepartmentBSGetContactList extends BizTaskService {

	private String departmentId;
	
	public CompanyDepartmentBSGetContactList(Context context) {
		super(context);
	}

	public void setDepartmentId(String playerId) {
		departmentId=playerId;
	}

	@Override
	protected Object onExecute() throws Exception {
		// Contacts are fetched before the department row, so the list is returned even when that
		// row is missing.
		ArrayList<CompanyContactInfo> con = ChatFrogDatabaseManager.Company.getDepartmentContactList(departmentId);
		//查询二级部门的信息
		DepartmentInfo departmentInfo = ChatFrogDatabaseManager.Company.getDepartmentInfoById(departmentId);
		// A department without a local row (the user has left the team) maps from null, which
		// closes the screen.
		if (departmentInfo != null) {
		//查询一级部门的信息，方便之后进行显示
		DepartmentInfo parentDepartmentInfo = ChatFrogDatabaseManager.Company
				.getDepartmentInfoById(departmentInfo.getParentId());
		departmentInfo.setDepartmentParent(parentDepartmentInfo);
		}
		// The map always has exactly one entry; its key is null when the department row is
		// missing, which HashMap accepts.
		HashMap<DepartmentInfo, ArrayList<CompanyContactInfo>> map = new HashMap<DepartmentInfo, ArrayList<CompanyContactInfo>>();
		map.put(departmentInfo, con);
		return map;
	}

}
