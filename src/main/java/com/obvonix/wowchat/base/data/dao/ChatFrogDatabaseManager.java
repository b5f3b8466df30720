/*
 * Gives the app one static entry point to local storage, with operations grouped into company
 * directory work (Company) and call log work (CallRecord). Each method forwards straight to the
 * singleton provider for its area and adds no caching or checks of its own. initInstance creates
 * the manager once, and its constructor opens the shared database through ChatFrogDb. The static
 * methods never touch the manager instance, so they depend only on the providers' own singletons.
 */
package com.obvonix.wowchat.base.data.dao;

import android.content.Context;

import com.obvonix.wowchat.base.data.contact.CompanyContactInfo;
import com.obvonix.wowchat.team.data.CompanyContactDataProvider;
import com.obvonix.wowchat.team.entity.DepartmentInfo;
import com.obvonix.wowchat.voip.freepp.data.info.VoipRecordInfo;
import com.obvonix.wowchat.voip.freepp.dataprovider.RecordDataProvider;

import java.util.ArrayList;
import java.util.List;

public class ChatFrogDatabaseManager {

    /**
     * Set once by initInstance and never cleared, so only the first caller's context is kept.
     */
    private static ChatFrogDatabaseManager manager;
    private Context context;

    private ChatFrogDatabaseManager(Context context) {
        this.context = context;
        // Opens the shared database eagerly; ChatFrogDb takes its context from ChatConfig, not
        // from the context passed in here.
        ChatFrogDb.getInstance();
    }

    /**
     * Calls after the first are ignored, whatever context they pass.
     */
    public static void initInstance(Context context) {
        if (manager == null) {
            manager = new ChatFrogDatabaseManager(context);
        }
    }
    
    /**
     * 清除通话记录
     */
    public static void cleanData() {
        // Clears only the call log, the same work as CallRecord.deleteRecord; company contacts and
        // departments are kept.
        RecordDataProvider.getInstance().deleteRecord();
    }

    /**
     * 公司通讯录信息
     */
    public static class Company {
        public static CompanyContactInfo getCompanyContactInfo(String number) {
            return CompanyContactDataProvider.getInstance().getCompanyContactInfo(number);
        }

        public static boolean isEmpty() {
            return CompanyContactDataProvider.getInstance().isEmpty();
        }


        public static String getCompanyName() {
            // Reads the department whose id is "0" and returns its name as the company name; if no
            // such row is stored, the result is the empty string, never null.
            DepartmentInfo dp = getDepartmentInfoById("0");
            if (dp != null) {
                return dp.getDepartmentName();
            }
            return "";
        }


        /**
         * 获取联系人列表
         */
        public static ArrayList<CompanyContactInfo> getCompanyContactListByGroupId(String detpartid) {
            return CompanyContactDataProvider.getInstance().getCompanyContactListByGroupId(detpartid);
        }

        /**
         * Accepts any number of ids as varargs and passes the array to the provider unchanged.
         */
        public static ArrayList<CompanyContactInfo> searchFreePpContactByFreePpIds(String... freeppid) {
            return CompanyContactDataProvider.getInstance().searchFreePpContactByFreePpIds(freeppid);
        }

        public static ArrayList<CompanyContactInfo> getDepartmentContactList(String freeppid) {
            return CompanyContactDataProvider.getInstance().getDepartmentContactList(freeppid);
        }

        public static ArrayList<CompanyContactInfo> getCompanyContactList() {
            return CompanyContactDataProvider.getInstance().getCompanyContactList();
        }

        public static ArrayList<DepartmentInfo> getDepartmentInfoByParentId(String detpartid) {
            return CompanyContactDataProvider.getInstance().getDepartmentInfoByParentId(detpartid);
        }

        /**
         * 插人公司名片
         */
        public static void insertContactInfo(ArrayList<CompanyContactInfo> cci) throws Exception {
            // Nothing is caught here, so whatever the provider throws on insert reaches the
            // caller.
            CompanyContactDataProvider.getInstance().insertContactInfo(cci);
        }

        public static CompanyContactInfo getCompanyContactInfoByFreeppid(String freeppid) {
            return CompanyContactDataProvider.getInstance().getCompanyContactInfoByFreeppid(freeppid);
        }

        /**
         * Works like insertContactInfo but also hands the provider a department id along with the
         * list.
         */
        public static void insertContactInfoWithParm(ArrayList<CompanyContactInfo> cci, String departmentid) throws Exception {
            CompanyContactDataProvider.getInstance().insertContactInfoWithParm(cci, departmentid);
        }

        /**
         * 插人公司部门信息
         */
        public static void insertDepartmentInfo(ArrayList<DepartmentInfo> cci, String departmentid) throws Exception {
            CompanyContactDataProvider.getInstance().insertCompanyDepartment(cci, departmentid);
        }

        /**
         * 获取所有公司部门的信息
         */
        public static ArrayList<DepartmentInfo> getDepartmentInfoList() {
            return CompanyContactDataProvider.getInstance().getDepartmentInfoList();
        }

        /**
         * 通过id获取部门信息
         */
        public static DepartmentInfo getDepartmentInfoById(String departmentid) {
            return CompanyContactDataProvider.getInstance().getDepartmentInfoById(departmentid);
        }

        public static List<DepartmentInfo> getDepartmentInfoByGroupId(String... groupid) {
            return CompanyContactDataProvider.getInstance().getDepartmentInfoByGroupId(groupid);
        }

        public static int getGroupLogoIdByGroupNumber(String phonenumber) {
            return CompanyContactDataProvider.getInstance().getGroupLogoIdByGroupNumber(phonenumber);
        }

        public static int getGroupLogoIdByFreeppId(String freeppId) {
            return CompanyContactDataProvider.getInstance().getGroupLogoIdByFreeppId(freeppId);
        }

        public static void updateContact(CompanyContactInfo contact) {
            CompanyContactDataProvider.getInstance().updateContact(contact);
        }

        /**
         * 删除公司名片和部门
         */
        public static void deleteCompany() {
            CompanyContactDataProvider.getInstance().cleanData();
        }

		/**
		 * Calls the same provider cleanData as deleteCompany, so the two methods have the same
		 * effect.
		 */
		public static void resetData() {
			CompanyContactDataProvider.getInstance().cleanData();
		}

    }

    /**
     * Groups the call log operations, all of which forward to the RecordDataProvider singleton.
     */
    public static class CallRecord {
        public static void insertContactRecord(VoipRecordInfo cci) throws Exception {
            RecordDataProvider.getInstance().insertContactRecord(cci);
        }

        public static void deleteRecord() {
            RecordDataProvider.getInstance().deleteRecord();
        }

        public static ArrayList<VoipRecordInfo> getAllFreeContactRecord() {
            return RecordDataProvider.getInstance().getAllFreeContactRecord();
        }

    }
}
