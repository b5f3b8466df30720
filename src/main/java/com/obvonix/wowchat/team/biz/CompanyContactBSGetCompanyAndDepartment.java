/*
 * A background task that builds parallel id and name lists of the user's companies and departments
 * and returns them in a map under "depaartmentId" and "depaartmentName". For each department id of
 * the user it appends two entries: the parent first, then the department itself. Even indexes
 * therefore hold companies and odd indexes hold departments. Rows that cannot be found fall back
 * to placeholder names. A user without a company gets a single name, the create-company string,
 * and an empty id list.
 */
package com.obvonix.wowchat.team.biz;

import android.content.Context;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.data.dao.ChatFrogDatabaseManager;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.team.entity.DepartmentInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.rallera.android.common.service.BizTaskService;

/**
 * 获取公司及部门列表
 */
public class CompanyContactBSGetCompanyAndDepartment extends BizTaskService {


    public CompanyContactBSGetCompanyAndDepartment(Context context) {

        super(context);
    }

    @Override
    protected Object onExecute() throws Exception {

        ArrayList<String> depaartmentIdList = new ArrayList<>();
        ArrayList<String> depaartmentNameList = new ArrayList<String>();
        Map<String, List> returnMap = new HashMap<String, List>();
        returnMap.clear();

        DepartmentInfo departmentInfo;
        String departmentId = "";
        String departmentName = "";
        String parentId = "";
        String companyName;
        
        if (AppCommonUtil.UserInformation.isPersonHasCompany()) {

            // 获取部门列表
            String departmentIds = AppCommonUtil.UserInformation.getDepartmentId();
            // Drops the last character, which is expected to be a trailing comma; e.g. "3,7,"
            // becomes "3,7" and splits into ["3","7"].
            departmentIds = departmentIds.substring(0, departmentIds.length() - 1);
            String depaartmentIdArray[] = departmentIds.split(",");

            int num = 0;
            for (int i = 0; i < depaartmentIdArray.length; i++) {

                departmentInfo = ChatFrogDatabaseManager.Company.getDepartmentInfoById(depaartmentIdArray[i]);
                if (departmentInfo != null) {
                    departmentId = departmentInfo.getDepartmentId();
                    departmentName = departmentInfo.getDepartmentName();
                    parentId = departmentInfo.getParentId();
                } else {
                    // A department id with no local row keeps its raw id, gets the placeholder
                    // name 部门 and an empty parent id.
                    departmentId = depaartmentIdArray[i];
                    departmentName = "部门";
                    parentId = "";
                }
                departmentInfo = ChatFrogDatabaseManager.Company.getDepartmentInfoById(parentId);
                if (departmentInfo != null) {
                    companyName = departmentInfo.getDepartmentName();
                } else {
                    // When no parent row is found, the placeholder name 公司 is used.
                    companyName = "公司";
                }

                // Repeated parents are not merged. Ids 3 and 7 under parent 1 give names [company,
                // dept 3, company, dept 7] and ids [1, 3, 1, 7].
                depaartmentNameList.add(num, companyName);
                depaartmentIdList.add(num, parentId);
                num = num + 1;
                depaartmentNameList.add(num, departmentName);
                depaartmentIdList.add(num, departmentId);
                num = num + 1;
            }
        } else {

            depaartmentNameList.add(0, context.getString(R.string.imsdk_createCompany));
            returnMap.put("depaartmentName", depaartmentNameList);
        }

        returnMap.put("depaartmentId", depaartmentIdList);
        returnMap.put("depaartmentName", depaartmentNameList);

        return returnMap;
    }
}
