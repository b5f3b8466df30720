/*
 * Builds, from local data only, the list of parent rows for the departments the current user
 * belongs to. The stored department id string is split, each department row looked up, and that
 * row's parent added to the result in order. The list comes back empty when isPersonHasCompany is
 * false.
 */
package com.obvonix.wowchat.team.biz;

import android.content.Context;

import com.obvonix.wowchat.base.data.dao.ChatFrogDatabaseManager;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.team.entity.DepartmentInfo;

import java.util.ArrayList;

import org.rallera.android.common.service.BizTaskService;

public class TeamBSGetTeamList extends BizTaskService {

	public TeamBSGetTeamList(Context context) {
		super(context);
	}

	@Override
	protected Object onExecute() throws Exception {
		ArrayList<DepartmentInfo> arrayList = new ArrayList<DepartmentInfo>();
		if (AppCommonUtil.UserInformation.isPersonHasCompany()) {
			String str = AppCommonUtil.UserInformation.getDepartmentId();
			// The stored string has the form "12,34," written during the list download; the
			// trailing comma is cut before splitting, giving ["12","34"].
			String[] departmentArray = str.substring(0, str.length() - 1).split(",");
			int num = 0;
			for (int i = 0; i < departmentArray.length; i++) {
				// A stored id without a local department row is skipped.
				DepartmentInfo departmentInfo = ChatFrogDatabaseManager.Company.getDepartmentInfoById(departmentArray[i]);
				if (departmentInfo == null) {
					continue;
				}
				String departmentInfoid = departmentInfo.getDepartmentId();
				String departmentInfoName;
				if (departmentInfo == null) {
				} else {
					departmentInfoName = departmentInfo.getDepartmentName();
				}
				String parentId = departmentInfo.getParentId();
				DepartmentInfo companyInfo = ChatFrogDatabaseManager.Company.getDepartmentInfoById(parentId);
				String companyName;
				if (companyInfo == null) {
				} else {
					companyName = companyInfo.getDepartmentName();
				}
				// One entry per department found, in stored order; a department id that appears
				// twice in the string yields its parent twice.
				arrayList.add(num, companyInfo);
				num++;
			}
		}
		return arrayList;
	}

}
