/*
 * Caches a company directory in three local SQLite tables (company_contact, company_department and
 * group_logo) through the mSqlDB handle inherited from DataProvider, and serves it back as
 * CompanyContactInfo and DepartmentInfo objects. Every contact query passes its cursor to
 * resolveDate, which maps each row with createCompanyContactInfo and then closes the cursor.
 * Department queries map their rows inline, each filling only the fields it needs. Bulk inserts
 * run in one transaction per batch. insertCompanyDepartment queues logo rows for the root
 * department and writes them to group_logo in a second transaction, only after the department
 * batch has committed.
 */
package com.obvonix.wowchat.team.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.obvonix.wowchat.base.data.contact.CompanyContactInfo;
import com.obvonix.wowchat.base.data.dao.DataProvider;
import com.obvonix.wowchat.team.entity.DepartmentInfo;
import com.obvonix.wowchat.team.entity.GroupLogoSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.rallera.base.util.LogUtil;

public class CompanyContactDataProvider extends DataProvider {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and never returns
     * null; the private constructor keeps this the only instance.
     */
    private static CompanyContactDataProvider instance = new CompanyContactDataProvider();

    private CompanyContactDataProvider() {
    }

    public static CompanyContactDataProvider getInstance() {
        return instance;
    }

    /**
     * 更新
     *
     * @param info
     */
    public void updateContact(CompanyContactInfo info) {
        // Writes every contact column except position and is_supper, so those two keep their
        // stored values. contact_id is written and is also the match key, so an unknown id changes
        // no rows.
        ContentValues contentValue = new ContentValues();
        contentValue.put("contact_id", info.getContactId());
        contentValue.put("display_name", info.getDisplayName());
        contentValue.put("display_name_pinyin", info.getDisplayNamePinyin());
        contentValue.put("pinyin", info.getPinYinSpell());
        // replaceAll takes a regex that matches exactly two spaces, so each pair is removed: "a
        // b" becomes "ab", while "a   b" (three spaces) becomes "a b". A null full key throws
        // here, before anything is written.
        contentValue.put("full_key", info.getFullKey().replaceAll("  ", ""));
        contentValue.put("short_key", info.getShortKey());
        contentValue.put("avatar", info.getContactAvatarPath());
        contentValue.put("main_number", info.getMainNumber());
        contentValue.put("other_number", info.getOtherNumber());
        contentValue.put("number_category", info.getNumberCategory());
        contentValue.put("address", info.getAddress());
        contentValue.put("email", info.getEmail());
        contentValue.put("company_id", info.getCompanyId());
        contentValue.put("account", info.getAccount());
        contentValue.put("free_pp_id", info.getFreePpId());
        contentValue.put("nick_name", info.getNickName());
        contentValue.put("nick_name_key", info.getNickNameKey());
        contentValue.put("department_id", info.getDepartmentId());
        contentValue.put("company_tel", info.getCompanyTel());
        contentValue.put("extension_tel", info.getExtensionTel());
        mSqlDB.update("company_contact", contentValue, "contact_id=?", new String[]{info.getContactId()});
    }

    /**
     * 查询部门的联系人
     *
     * @param departmentId
     * @return ArrayList<CompanyContactInfo>
     */
    public ArrayList<CompanyContactInfo> getDepartmentContactList(String departmentId) {
        // Ordering by the pinyin column sorts the list by spelling. A department with no contacts
        // gives an empty list, not null.
        String sql = "select * from company_contact where department_id=? order by pinyin;";
        Cursor cs = mSqlDB.rawQuery(sql, new String[]{departmentId});
        return resolveDate(cs);
    }

    public ArrayList<CompanyContactInfo> getCompanyContactList() {
        // There is no order clause, so rows come back in whatever order SQLite returns them.
        String sql = "select * from company_contact;";
        Cursor cursor = mSqlDB.rawQuery(sql, null);
        return resolveDate(cursor);
    }


    /**
     * 获取联系人
     *
     * @param freePpId
     * @return ArrayList<CompanyContactInfo>
     */
    public ArrayList<CompanyContactInfo> searchFreePpContactByFreePpIds(String... freePpId) {
        // Duplicates are dropped before placeholders are built. For example ("a", "b", "a") gives
        // two placeholders and binds two arguments.
        Set<String> freeppidSet = new HashSet<String>();
        Collections.addAll(freeppidSet, freePpId);
        // This one array supplies both the placeholder count and the bind arguments, so the two
        // always match in count. The set's iteration order does not matter because every
        // placeholder is identical.
        String[] freeppids = freeppidSet.toArray(new String[0]);
        // one placeholder per distinct id
        String condition = TextUtils.join(",", Collections.nCopies(freeppids.length, "?"));
        String sql = "select * from company_contact where free_pp_id in (" + condition + ");";
        Cursor cursor = mSqlDB.rawQuery(sql, freeppids);
        return resolveDate(cursor);
    }

    public ArrayList<CompanyContactInfo> getCompanyContactListByGroupId(String groupid) {
        // The inner select finds departments whose group_number equals groupid. The outer join
        // then keeps contacts whose company_id equals those departments' department_id.
        // insertContactInfoWithParm stores the parent department id in company_id, which is what
        // lets this join link contacts to a group's top department.
        String sql = "select c.* from (select a.* from company_department"
                + " a where a.group_number =?) b,company_contact c where b."
                + "department_id=" + "c.company_id";
        Cursor cursor = mSqlDB.rawQuery(sql, new String[]{groupid});
        return resolveDate(cursor);
    }

    /**
     * 通过游标获取数据
     *
     * @param cursor
     * @return ArrayList<CompanyContactInfo>
     */
    private ArrayList<CompanyContactInfo> resolveDate(Cursor cursor) {
        // Always returns a non-null list, which is empty when the cursor is null or has no rows.
        // The cursor is closed here, so callers must not touch it afterwards.
        ArrayList<CompanyContactInfo> contactInfoList = new ArrayList<CompanyContactInfo>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                CompanyContactInfo info = createCompanyContactInfo(cursor);
                contactInfoList.add(info);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return contactInfoList;
    }

    /**
     * 创建CompanyContactInfo
     *
     * @param cursor
     * @return CompanyContactInfo
     */
    private CompanyContactInfo createCompanyContactInfo(Cursor cursor) {
        // Columns are looked up by name, so the cursor must include all of these columns. Every
        // caller passes select * or c.* over company_contact, which meets this. is_supper is the
        // only column read as an int.
        CompanyContactInfo info = new CompanyContactInfo();
        info.setContactId(cursor.getString(cursor.getColumnIndex("contact_id")));
        info.setDisplayName(cursor.getString(cursor.getColumnIndex("display_name")));
        info.setDisplayNamePinyin(cursor.getString(cursor.getColumnIndex("display_name_pinyin")));
        info.setPinYinSpell(cursor.getString(cursor.getColumnIndex("pinyin")));
        info.setFullKey(cursor.getString(cursor.getColumnIndex("full_key")));
        info.setShortKey(cursor.getString(cursor.getColumnIndex("short_key")));
        info.setContactAvatarPath(cursor.getString(cursor.getColumnIndex("avatar")));
        info.setMainNumber(cursor.getString(cursor.getColumnIndex("main_number")));
        info.setOtherNumber(cursor.getString(cursor.getColumnIndex("other_number")));
        info.setNumberCategory(cursor.getString(cursor.getColumnIndex("number_category")));
        info.setAddress(cursor.getString(cursor.getColumnIndex("address")));
        info.setPosition(cursor.getString(cursor.getColumnIndex("position")));
        info.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        info.setCompanyId(cursor.getString(cursor.getColumnIndex("company_id")));
        info.setAccount(cursor.getString(cursor.getColumnIndex("account")));
        info.setFreePpId(cursor.getString(cursor.getColumnIndex("free_pp_id")));
        info.setNickName(cursor.getString(cursor.getColumnIndex("nick_name")));
        info.setNickNameKey(cursor.getString(cursor.getColumnIndex("nick_name_key")));
        info.setDepartmentId(cursor.getString(cursor.getColumnIndex("department_id")));
        info.setCompanyTel(cursor.getString(cursor.getColumnIndex("company_tel")));
        info.setExtensionTel(cursor.getString(cursor.getColumnIndex("extension_tel")));
        info.setIssupper(cursor.getInt(cursor.getColumnIndex("is_supper")));
        return info;
    }

    /**
     * 获取联系人信息
     *
     * @param id
     * @return CompanyContactInfo
     */
    public CompanyContactInfo getCompanyContactInfo(String id) {
        // resolveDate reads every matching row, but only the first is returned. The result is null
        // when no contact has this id.
        String sql = "select * from company_contact where contact_id =?";
        Cursor cursor = mSqlDB.rawQuery(sql, new String[]{id});
        CompanyContactInfo info = null;
        ArrayList<CompanyContactInfo> list = resolveDate(cursor);
        if (list.isEmpty() == false) {
            info = list.get(0);
        }
        return info;
    }

    /**
     * 通过free++号获取联系人信息
     *
     * @param freeppid
     * @return CompanyContactInfo
     */
    public CompanyContactInfo getCompanyContactInfoByFreeppid(String freeppid) {
        // If several contacts share a free_pp_id, the first row returned wins, and the query sets
        // no order. The result is null when none match.
        String sql = "select * from company_contact where free_pp_id =?";
        Cursor cursor = mSqlDB.rawQuery(sql, new String[]{freeppid});
        CompanyContactInfo info = null;
        ArrayList<CompanyContactInfo> list = resolveDate(cursor);
        if (list.isEmpty() == false) {
            info = list.get(0);
        }
        return info;
    }


    /**
     * Like insertContactInfo, except every row's company_id is set to parentDepartmentId instead
     * of the contact's own value, and is_supper is also written. All rows share one transaction.
     * If the third of three inserts fails, the exception is logged and rethrown, and none of the
     * three rows remain.
     */
    public void insertContactInfoWithParm(ArrayList<CompanyContactInfo> contactList,
                                          String parentDepartmentId) throws Exception {

        // The transaction begins outside the try block, so endTransaction in finally runs only
        // once a transaction is actually open.
        mSqlDB.beginTransaction();

        try {
            for (CompanyContactInfo info : contactList) {
                ContentValues contentValue = new ContentValues();
                contentValue.put("contact_id", info.getContactId());
                contentValue.put("display_name", info.getDisplayName());
                contentValue.put("display_name_pinyin", info.getDisplayNamePinyin());
                contentValue.put("pinyin", info.getPinYinSpell());
                contentValue.put("full_key", info.getFullKey().replaceAll("  ", ""));
                contentValue.put("short_key", info.getShortKey());
                contentValue.put("avatar", info.getContactAvatarPath());
                contentValue.put("main_number", info.getMainNumber());
                contentValue.put("other_number", info.getOtherNumber());
                contentValue.put("number_category", info.getNumberCategory());
                contentValue.put("position", info.getPosition());
                contentValue.put("address", info.getAddress());
                contentValue.put("email", info.getEmail());
                contentValue.put("company_id", parentDepartmentId);
                contentValue.put("account", info.getAccount());
                contentValue.put("free_pp_id", info.getFreePpId());
                contentValue.put("nick_name", info.getNickName());
                contentValue.put("nick_name_key", info.getNickNameKey());
                contentValue.put("department_id", info.getDepartmentId());
                contentValue.put("company_tel", info.getCompanyTel());
                contentValue.put("extension_tel", info.getExtensionTel());
                contentValue.put("is_supper", info.getIssupper());
                mSqlDB.insertOrThrow("company_contact", null, contentValue);
            }
            // This is reached only after every insertOrThrow has succeeded. If any insert throws,
            // it is skipped, and endTransaction then rolls back the whole batch.
            mSqlDB.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e("transaction error ", e);
            throw e;
        } finally {
            mSqlDB.endTransaction();
        }
    }


    /***
     * 插入数据
     * @param contactList
     * @throws Exception
     */
    public void insertContactInfo(ArrayList<CompanyContactInfo> contactList) throws Exception {
        // Keeps each contact's own company_id. is_supper is not written, so new rows get that
        // column's default.
        mSqlDB.beginTransaction();
        try {
            for (CompanyContactInfo info : contactList) {
                ContentValues contentValue = new ContentValues();
                contentValue.put("contact_id", info.getContactId());
                contentValue.put("display_name", info.getDisplayName());
                contentValue.put("display_name_pinyin", info.getDisplayNamePinyin());
                contentValue.put("pinyin", info.getPinYinSpell());
                contentValue.put("full_key", info.getFullKey().replaceAll("  ", ""));
                contentValue.put("short_key", info.getShortKey());
                contentValue.put("avatar", info.getContactAvatarPath());
                contentValue.put("main_number", info.getMainNumber());
                contentValue.put("other_number", info.getOtherNumber());
                contentValue.put("number_category", info.getNumberCategory());
                contentValue.put("position", info.getPosition());
                contentValue.put("address", info.getAddress());
                contentValue.put("email", info.getEmail());
                // This is the per-contact value, unlike insertContactInfoWithParm, which overrides
                // it.
                contentValue.put("company_id", info.getCompanyId());
                contentValue.put("account", info.getAccount());
                contentValue.put("free_pp_id", info.getFreePpId());
                contentValue.put("nick_name", info.getNickName());
                contentValue.put("nick_name_key", info.getNickNameKey());
                contentValue.put("department_id", info.getDepartmentId());
                contentValue.put("company_tel", info.getCompanyTel());
                contentValue.put("extension_tel", info.getExtensionTel());
                // insertOrThrow raises an exception on a constraint failure instead of returning
                // -1. The catch below logs it and rethrows it to the caller after the rollback.
                mSqlDB.insertOrThrow("company_contact", null, contentValue);
            }
            mSqlDB.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e("transaction error ", e);
            throw e;
        } finally {
            mSqlDB.endTransaction();
        }
    }

    /**
     * Builds one OR clause per id. ("g1", "g2") becomes "select * from company_department WHERE
     * group_number=? or group_number=?", and groupIds is bound in the same order. A repeated id
     * only repeats a clause; OR does not duplicate rows.
     */
    public List<DepartmentInfo> getDepartmentInfoByGroupId(String... groupIds) {
        ArrayList<DepartmentInfo> departmentInfoList = new ArrayList<DepartmentInfo>();
        StringBuffer sb = new StringBuffer();
        sb.append("select * from company_department WHERE ");

        for (int i = 0; i < groupIds.length; i++) {
            sb.append("group_number=?");
            if (i < groupIds.length - 1) {
                sb.append(" or ");
            }
        }
        LogUtil.d("sqlString = "+sb.toString());

        Cursor cs = mSqlDB.rawQuery(sb.toString(), groupIds);
        if (cs != null && cs.moveToFirst()) {
            do {
                DepartmentInfo di = new DepartmentInfo();
                String id = cs.getString(cs.getColumnIndex("department_id"));
                di.setDepartmentId(id);
                di.setDepartmentName(cs.getString(cs.getColumnIndex("department_name")));
                di.setParentId(cs.getString(cs.getColumnIndex("department_parent_id")));
                // Only this department query fills the group id; getDepartmentInfoList and
                // getDepartmentInfoByParentId leave it unset.
                di.setGroupId(cs.getString(cs.getColumnIndex("group_number")));
                departmentInfoList.add(di);
            } while (cs.moveToNext());
        }
        if (cs != null) {
            cs.close();
        }
        return departmentInfoList;
    }

    /**
     * Loads every department with id, name and parent id. Group number and logo are not read.
     */
    public ArrayList<DepartmentInfo> getDepartmentInfoList() {
        ArrayList<DepartmentInfo> departmentInfoList = new ArrayList<DepartmentInfo>();
        Cursor cs = mSqlDB.rawQuery("select * from company_department", null);
        if (cs != null && cs.moveToFirst()) {
            do {
                String id = cs.getString(cs.getColumnIndex("department_id"));
                DepartmentInfo di = new DepartmentInfo();
                di.setDepartmentId(id);
                di.setDepartmentName(cs.getString(cs.getColumnIndex("department_name")));
                di.setParentId(cs.getString(cs.getColumnIndex("department_parent_id")));
                departmentInfoList.add(di);
            } while (cs.moveToNext());
        }
        if (cs != null) {
            cs.close();
        }
        return departmentInfoList;
    }

    /**
     * Runs two lookups. The first loads the department and gives it a placeholder parent that
     * holds only the department's own group_number. The second looks up the row whose id equals
     * the stored parent id and, if one exists, replaces the placeholder with that parent's id,
     * name and group number. Where no parent row is found, getDepartmentParent().getGroupId()
     * therefore returns the department's own group number. The result is null when no department
     * has this id.
     */
    public DepartmentInfo getDepartmentInfoById(String departmentId) {
        String sql = "select * from company_department WHERE department_id=?;";
        Cursor cs = mSqlDB.rawQuery(sql, new String[]{departmentId});
        DepartmentInfo di = null;
        String parentid = "";
        if (cs != null && cs.moveToFirst()) {
            do {
                // If several rows matched, each pass replaces di, so the last row wins.
                di = new DepartmentInfo();
                String id = cs.getString(cs.getColumnIndex("department_id"));
                di.setDepartmentId(id);
                di.setDepartmentName(cs.getString(cs.getColumnIndex("department_name")));
                parentid = cs.getString(cs.getColumnIndex("department_parent_id"));
                di.setParentId(parentid);
                DepartmentInfo di1 = new DepartmentInfo();
                di1.setGroupId(cs.getString(cs.getColumnIndex("group_number")));
                di.setDepartmentParent(di1);
            } while (cs.moveToNext());
        }
        if (cs != null) {
            cs.close();
        }

        // parentid holds the value read from the last row of the first query.
        sql = "select * from company_department WHERE department_id=?;";
        cs = mSqlDB.rawQuery(sql, new String[]{parentid});
        if (cs != null && cs.moveToFirst()) {
            do {
                DepartmentInfo di1 = new DepartmentInfo();
                di1.setDepartmentId(cs.getString(cs.getColumnIndex("department_id")));
                di1.setDepartmentName(cs.getString(cs.getColumnIndex("department_name")));
                di1.setGroupId(cs.getString(cs.getColumnIndex("group_number")));
                di.setDepartmentParent(di1);
            } while (cs.moveToNext());
        }
        if (cs != null) {
            cs.close();
        }

        return di;
    }

    /**
     * Returns direct children only, one level deep, with only id and name filled. The result is
     * empty when there are none.
     */
    public ArrayList<DepartmentInfo> getDepartmentInfoByParentId(String departmentId) {
        ArrayList<DepartmentInfo> departmentInfoList = new ArrayList<DepartmentInfo>();
        String sql = "select * from company_department WHERE department_parent_id=?;";
        Cursor cs = mSqlDB.rawQuery(sql, new String[]{departmentId});
        if (cs != null && cs.moveToFirst()) {
            do {
                DepartmentInfo di = new DepartmentInfo();
                String id = cs.getString(cs.getColumnIndex("department_id"));
                di.setDepartmentId(id);
                di.setDepartmentName(cs.getString(cs.getColumnIndex("department_name")));
                departmentInfoList.add(di);
            } while (cs.moveToNext());
        }
        if (cs != null) {
            cs.close();
        }
        return departmentInfoList;
    }

    /**
     * Names are not treated as unique here. If several departments share a name, the last row read
     * is returned, and null is returned when none match.
     */
    public DepartmentInfo getDepartmentInfoByName(String departmentName) {
        String sql = "select * from company_department WHERE department_name=?;";
        Cursor cs = mSqlDB.rawQuery(sql, new String[]{departmentName});
        DepartmentInfo di = null;
        if (cs != null && cs.moveToFirst()) {
            do {
                di = new DepartmentInfo();
                String id = cs.getString(cs.getColumnIndex("department_id"));
                di.setDepartmentId(id);
                di.setDepartmentName(cs.getString(cs.getColumnIndex("department_name")));
                di.setParentId(cs.getString(cs.getColumnIndex("department_parent_id")));
            } while (cs.moveToNext());
        }
        if (cs != null) {
            cs.close();
        }
        return di;
    }


    /***
     * 插入数据
     * @param departmentInfos
     */
    public void insertCompanyDepartment(ArrayList<DepartmentInfo> departmentInfos, String parentDepartmentId) {
        // Logo rows collected for the root department, written only after the department batch
        // commits.
        ArrayList<GroupLogoSession> groupList = new ArrayList<GroupLogoSession>();
        mSqlDB.beginTransaction();
        try {
            for (DepartmentInfo info : departmentInfos) {
                ContentValues contentValue = new ContentValues();
                contentValue.put("department_id", info.getDepartmentId());//部门id
                // The department whose id equals parentDepartmentId is treated as the root. It is
                // stored with an empty parent id and its logo_id, and a logo session is queued for
                // it. Every other department gets parentDepartmentId as its parent and no logo_id.
                // For example, with parent P and departments P and D2, P's row has an empty
                // parent, D2's row has parent P, and one logo session is queued.
                if (TextUtils.equals(info.getDepartmentId(), parentDepartmentId)) {
                    contentValue.put("department_parent_id", "");//父部门id
                    contentValue.put("logo_id", info.getLogoId());

                    GroupLogoSession groupLogoSession = new GroupLogoSession();
                    groupLogoSession.setDepartMentId(info.getDepartmentId());
                    groupLogoSession.setGroupNumber(info.getGroupId());
                    groupLogoSession.setLogoId(info.getLogoId());
                    groupLogoSession.setLogoUrl(info.getDepartmentLogo());
                    groupList.add(groupLogoSession);
                } else {
                    contentValue.put("department_parent_id", parentDepartmentId);//父部门id
                }
                // group_number is written only when non-empty, so otherwise the column keeps its
                // default.
                if (!TextUtils.isEmpty(info.getGroupId())) {
                    contentValue.put("group_number", info.getGroupId());//群组编号
                }
                contentValue.put("department_name", info.getDepartmentName());

                mSqlDB.insertOrThrow("company_department", null, contentValue);
            }
            mSqlDB.setTransactionSuccessful();
        } catch (Exception e) {
            // Unlike the contact inserts, a failure here is logged but not rethrown. Clearing the
            // queue ensures no logo rows are written for departments that were just rolled back.
            groupList.clear();
            LogUtil.e("transaction error ", e);
        } finally {
            mSqlDB.endTransaction();
        }

        // Runs in a separate transaction after endTransaction, so a logo failure cannot undo the
        // departments already committed.
        if (groupList.isEmpty() == false) {
            insertGroupLogoInfo(groupList);
        }
    }

    /**
     * The group_id column holds the department id, which the logo lookups below match against. Any
     * failed insert rolls back the whole logo batch; the exception is logged and not rethrown.
     */
    public void insertGroupLogoInfo(ArrayList<GroupLogoSession> groupList) {
        mSqlDB.beginTransaction();
        try {
            for (GroupLogoSession info : groupList) {
                ContentValues contentValue = new ContentValues();
                contentValue.put("group_id", info.getDepartMentId());//部门id
                contentValue.put("group_number", info.getGroupNumber());
                contentValue.put("logo_id", info.getLogoId());
                contentValue.put("logo_url", info.getLogoUrl());
                mSqlDB.insertOrThrow("group_logo", null, contentValue);
            }
            mSqlDB.setTransactionSuccessful();

        } catch (Exception e) {
            LogUtil.e("transaction error ", e);
        } finally {
            mSqlDB.endTransaction();
        }

    }


    /**
     * Returns the first matching row's logo_id as a string, or "" when there is no match.
     */
    public String getLogoIdByGroupNumber(String groupNumber) {
        String sql = "select * from group_logo WHERE group_number=?;";
        Cursor cs = mSqlDB.rawQuery(sql, new String[]{groupNumber});
        String logoId = "";
        if (cs != null && cs.moveToFirst()) {
            logoId = cs.getString(cs.getColumnIndex("logo_id"));
        }
        if (cs != null) {
            cs.close();
        }
        return logoId;
    }

    /**
     * Looks up by group_id, which holds the department id as written by insertGroupLogoInfo.
     */
    public String getLogoIdByDepartMentId(String departMentId) {
        String sql = "select * from group_logo WHERE group_id=?;";
        Cursor cs = mSqlDB.rawQuery(sql, new String[]{departMentId});
        String logoId = "";
        if (cs != null && cs.moveToFirst()) {
            logoId = cs.getString(cs.getColumnIndex("logo_id"));
        }
        if (cs != null) {
            cs.close();
        }
        return logoId;
    }


    /**
     * 更新
     *
     * @param id
     * @param name new name
     */
    public void updateNameByDepartMentId(String id, String name) {
        // Renames only the company_department row; group_logo has no name column and is not
        // touched.
        ContentValues cv = new ContentValues();
        cv.put("department_name", name);
        mSqlDB.update("company_department", cv, "department_id=?", new String[]{id});
    }


    /**
     * 更新
     *
     * @param id
     * @param logoId new logo id
     */
    public void updateLogoIdByDepartMentId(String id, String logoId) {
        // Keeps both tables in step: the department's own logo_id first, then every group_logo row
        // whose group_id is this department id.
        ContentValues cv = new ContentValues();
        cv.put("logo_id", logoId);
        mSqlDB.update("company_department", cv, "department_id=?", new String[]{id});
        updateGroupLogoByDepartMentId(id, logoId);
    }

    /**
     * 更新
     *
     * @param id
     * @param logoId new logo id
     */
    public void updateGroupLogoByDepartMentId(String id, String logoId) {
        ContentValues cv = new ContentValues();
        cv.put("logo_id", logoId);
        // Updates zero rows if the department never had a logo row, because
        // insertCompanyDepartment queues one only for the root.
        mSqlDB.update("group_logo", cv, "group_id=?", new String[]{id});
    }


    public boolean isEmpty() {
        // Returns true if either table has no rows. For example, contacts present with no
        // departments still counts as empty. Both queries load every row just to read the count.
        Cursor cCs = mSqlDB.rawQuery("select * from company_contact;", null);
        Cursor dCs = mSqlDB.rawQuery("select * from company_department;", null);
        boolean cEmpty = cCs.getCount() > 0 ? false : true;
        boolean dEmpty = dCs.getCount() > 0 ? false : true;
        cCs.close();
        dCs.close();
        return cEmpty || dEmpty;
    }


    /**
     * 清空
     */
    public void cleanData() {
        // Each table is emptied by its own delete call, with no shared transaction.
        mSqlDB.delete("company_contact", null, null);
        mSqlDB.delete("company_department", null, null);
        mSqlDB.delete("group_logo", null, null);
    }

    /**
     * 获取群组的logo
     *
     * @param number
     * @return int
     */
    public int getGroupLogoIdByGroupNumber(String number) {
        // Returns 0 when no row matches. When a group has several distinct logo ids, only the
        // first row returned is used, and the query sets no order.
        String sql = "select DISTINCT logo_id from group_logo where group_number=?;";
        int logoId = 0;
        Cursor cs = mSqlDB.rawQuery(sql, new String[]{number});
        if (cs != null && cs.moveToFirst()) {
            logoId = cs.getInt(cs.getColumnIndex("logo_id"));
        }
        if (cs != null) {
            cs.close();
        }
        return logoId;
    }

    public int getGroupLogoIdByFreeppId(String freeppId) {
        // Links a logo to a contact through the contact's department: group_logo.group_id is
        // joined to company_contact.department_id. Because the where clause filters on the contact
        // side, only logo rows with a matching contact count. A contact in department D, whose
        // logo row has group_id D, gets that row's logo_id, and the result is 0 when nothing
        // matches.
        String sql = "select DISTINCT a.logo_id from "
                + "group_logo"
                + " a left join " + "company_contact"
                + " b on a.group_id=b." + "department_id"
                + " where b." + "free_pp_id" + "=?;";
        int logoId = 0;
        Cursor cs = mSqlDB.rawQuery(sql, new String[]{freeppId});
        if (cs != null && cs.moveToFirst()) {
            logoId = cs.getInt(cs.getColumnIndex("logo_id"));
        }
        if (cs != null) {
            cs.close();
        }
        return logoId;
    }


}
