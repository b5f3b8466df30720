/*
 * A process-wide singleton that gives the team feature its company data and its link to the host
 * app. The host passes a TeamModuleNeed to initialize, and the rest of the feature reads it back
 * through getTeamModuleNeed. Most other methods query ChatFrogDatabaseManager.Company or
 * CompanyContactDataProvider. They either return the records as stored or turn company contacts
 * into FreePpContactInfo objects, each carrying a PhoneNumberInfo. getDepartmentInfo works from
 * the user's comma-separated department id string, and enterTeamMeetingSelect starts
 * TeamMeetingActivity with contacts passed through IntentObjectPool.
 */
package com.obvonix.wowchat.team;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obvonix.wowchat.base.controller.BaseActivity;
import com.obvonix.wowchat.base.data.contact.CompanyContactInfo;
import com.obvonix.wowchat.base.data.dao.ChatFrogDatabaseManager;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.base.data.entity.PhoneNumberInfo;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.team.controller.TeamMeetingActivity;
import com.obvonix.wowchat.team.data.CompanyContactDataProvider;
import com.obvonix.wowchat.team.entity.DepartmentInfo;

import java.util.ArrayList;
import java.util.List;

import org.rallera.android.common.intent.IntentObjectPool;
import org.rallera.base.util.LogUtil;

public final class TeamModule {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static TeamModule ourInstance = new TeamModule();

    /**
     * Null until initialize is called with two non-null arguments, so getTeamModuleNeed returns
     * null before then.
     */
    private TeamModuleNeed teamModuleNeed;

    /**
     * 删除小组条目的广播标识
     */
    public static final String DEL_TEAM_ITEM = "del_team_item";

    public static TeamModule getInstance() {
        return ourInstance;
    }

    private TeamModule() {

        teamModuleNeed = null;
    }

    /**
     * 初始化
     *
     * @param context                 context
     * @param teamFunctionNeedAdapter 要实现的接口及回调
     */
    public void initialize(Context context, TeamModuleNeed teamFunctionNeedAdapter) {

        // Bad arguments are only logged and no exception reaches the caller; an adapter stored by
        // an earlier successful call stays in place.
        if (context == null || teamFunctionNeedAdapter == null) {

            LogUtil.e("TeamGuide init error", new Exception("Context and TeamActionInterface must not null"));
            return;
        }

        this.teamModuleNeed = teamFunctionNeedAdapter;
    }

    public TeamModuleNeed getTeamModuleNeed() {

        return teamModuleNeed;
    }

    /**
     * Returns an empty list when the user has no company. Otherwise the list holds one entry per
     * team of the user's departments, in id order, and each entry is the record found by that
     * department's parent id.
     */
    public List<DepartmentInfo> getDepartmentInfo() {

        ArrayList<DepartmentInfo> result = new ArrayList<DepartmentInfo>();

        // Users without a company get the empty list, and the department string is never read.
        if (AppCommonUtil.UserInformation.isPersonHasCompany()) {

            // 获取部门列表
            String departmentIds = AppCommonUtil.UserInformation.getDepartmentId();
            // Drops the final character, which the split expects to be a trailing separator; e.g.
            // "3,7," becomes "3,7" and splits into ["3","7"].
            departmentIds = departmentIds.substring(0, departmentIds.length() - 1);
            String depaartmentIdList[] = departmentIds.split(",");

            DepartmentInfo departmentInfo;
            int num = 0;
            List<String> parentIds = new ArrayList<String>();
            String departmentId = "";
            String departmentName = "";
            String parentId = "";
            for (int i = 0; i < depaartmentIdList.length; i++) {
                // Entries are visited in the order they appear in the user's id string, and that
                // order carries through to the result.
                departmentInfo = ChatFrogDatabaseManager.Company.getDepartmentInfoById(depaartmentIdList[i]);
                // An id kept from a team the user has left has no local row any more.
                if (departmentInfo == null) {
                    continue;
                }
                departmentId = departmentInfo.getDepartmentId();
                if (departmentInfo != null) {
                    departmentName = departmentInfo.getDepartmentName();
                }
                // The department row is replaced by its parent's row, and the parent row is what
                // gets returned.
                parentId = departmentInfo.getParentId();
                departmentInfo = ChatFrogDatabaseManager.Company.getDepartmentInfoById(parentId);
                String companyName;
                if (departmentInfo != null) {
                    companyName = departmentInfo.getDepartmentName();
                }
                // One entry per team, however many of its departments the user is in; none when
                // the team row is missing.
                if (departmentInfo == null || parentIds.contains(parentId)) {
                    continue;
                }
                // parentIds remembers which parents are already in the result, so a later
                // department under the same parent is skipped.
                parentIds.add(parentId);
                // num always equals result.size() here, so this appends; e.g. ids 3 and 7 under
                // the same parent 1 give a single entry, the row for 1.
                result.add(num, departmentInfo);
                num = num + 1;
            }
        }

        return result;
    }

    /**
     * 跟据群id查询部门信息
     */
    public List<DepartmentInfo> searchDepartmentByGroupId(String... groupId) {
        List<DepartmentInfo> tempList;

        // All given group ids go to one query as a varargs array, and the result is logged at
        // debug level and returned unchanged.
        tempList = ChatFrogDatabaseManager.Company.getDepartmentInfoByGroupId(groupId);
        LogUtil.d(tempList.toString());

        return tempList;
    }

    /**
     * 进入团队会议成员选择界面
     */
    public void enterTeamMeetingSelect(BaseActivity context, String groupId) {

        // With an empty or null groupId the query is skipped, so TeamMeetingActivity receives a
        // null contact list under "contactinfolist" and the groupId as given.
        ArrayList<CompanyContactInfo> companyContactInfoList = null;
        if (!TextUtils.isEmpty(groupId)) {
            companyContactInfoList = ChatFrogDatabaseManager.Company.getCompanyContactListByGroupId(groupId);
        }
        Intent intent = new Intent(context, TeamMeetingActivity.class);
        IntentObjectPool.putObjectExtra(intent, "contactinfolist", companyContactInfoList);
        IntentObjectPool.putStringExtra(intent, "groupId", groupId);
        context.startActivity(intent);
    }

    /**
     * 依据群ID查头像ID
     */
    public String getLogoIdByGroupNumber(String groupNumber) {
        return CompanyContactDataProvider.getInstance().getLogoIdByGroupNumber(groupNumber);
    }

    /**
     * 跟据自由＋id获取联系人信息
     */
    public FreePpContactInfo searchFreeppContactInfo(String freeppId) {

        FreePpContactInfo freePpContactInfo;

        // Maps one company contact. The id, account and avatar path are copied, and the display
        // name becomes the contact name. The main number becomes the match number of a new
        // PhoneNumberInfo tied to the same id.
        CompanyContactInfo companyContactInfo = ChatFrogDatabaseManager.Company.getCompanyContactInfoByFreeppid(freeppId);
        freePpContactInfo = new FreePpContactInfo();
        freePpContactInfo.setFreePpId(companyContactInfo.getFreePpId());
        freePpContactInfo.setContactName(companyContactInfo.getDisplayName());
        freePpContactInfo.setAccount(companyContactInfo.getAccount());

        PhoneNumberInfo phoneNumberInfo = new PhoneNumberInfo();
        phoneNumberInfo.setFreePpId(companyContactInfo.getFreePpId());
        phoneNumberInfo.setMatchNumber(companyContactInfo.getMainNumber());

        freePpContactInfo.setContactAvatarPath(companyContactInfo.getContactAvatarPath());
        freePpContactInfo.setPhoneNumberInfo(phoneNumberInfo);

        return freePpContactInfo;
    }

    /**
     * 跟据自由＋id获取群头像id
     */
    public int getGroupLogoIdByFreeppId(String freeppId) {

        return ChatFrogDatabaseManager.Company.getGroupLogoIdByFreeppId(freeppId);
    }

    /**
     * 跟据群号获取群头像id
     */
    public int getGroupLogoIdByGroupNumber(String number) {
        return ChatFrogDatabaseManager.Company.getGroupLogoIdByGroupNumber(number);
    }


    /**
     * 跟据多个自由＋id获取联系人信息
     */
    public List<FreePpContactInfo> searchFreeppContactInfo(String... freeppId) {

        FreePpContactInfo freePpContactInfo;

        List<FreePpContactInfo> freePpContactInfoList = new ArrayList<FreePpContactInfo>();
        // Uses the same field mapping as the single-id overload. It builds one FreePpContactInfo
        // per row the query returns, in that order, and returns an empty list when nothing
        // matches.
        ArrayList<CompanyContactInfo> companyContactInfoList = ChatFrogDatabaseManager.Company.searchFreePpContactByFreePpIds(freeppId);

        for (CompanyContactInfo companyContactInfo : companyContactInfoList) {

            freePpContactInfo = new FreePpContactInfo();
            freePpContactInfo.setFreePpId(companyContactInfo.getFreePpId());
            freePpContactInfo.setContactName(companyContactInfo.getDisplayName());
            freePpContactInfo.setAccount(companyContactInfo.getAccount());

            PhoneNumberInfo phoneNumberInfo = new PhoneNumberInfo();
            phoneNumberInfo.setFreePpId(companyContactInfo.getFreePpId());
            phoneNumberInfo.setMatchNumber(companyContactInfo.getMainNumber());

            freePpContactInfo.setContactAvatarPath(companyContactInfo.getContactAvatarPath());
            freePpContactInfo.setPhoneNumberInfo(phoneNumberInfo);

            freePpContactInfoList.add(freePpContactInfo);
        }

        return freePpContactInfoList;
    }
}
