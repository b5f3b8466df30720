/*
 * Background task that returns from the local database the departments whose parent id is the one
 * set through setCompanyId before the task runs.
 */
package com.obvonix.wowchat.team.biz;

import android.content.Context;

import com.obvonix.wowchat.base.data.dao.ChatFrogDatabaseManager;

import org.rallera.android.common.service.BizTaskService;

/**
 * 获取一级部门目录下的所有二级部门的列表
 */

public class CompanyContactBSGetList extends BizTaskService {
	
	private String companyId;

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public CompanyContactBSGetList(Context context) {
		super(context);
	}

	@Override
	protected Object onExecute() throws Exception {
		
		return ChatFrogDatabaseManager.Company.getDepartmentInfoByParentId(companyId);
	}

}
