/*
 * Holds one department's data as a serializable bean. It links to a parent department object and
 * to a list of child departments, so callers can build a department tree. The getter for the logo
 * id fills in a default value and writes it back to the field. The parent id can be read from a
 * stored parentId string or from the linked parent object, and these are kept separately.
 */
package com.obvonix.wowchat.team.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 部门信息
 */
public class DepartmentInfo implements Serializable{
	private String departmentId = null;
	private String groupId = null;
	private String departmentName = null;
	private String parentId = null;
	private String departmentLogo = null;
	private String logoId = null;// logo ID
	/**
	 * Object link to the parent; parentDepartmentId reads from this, and setParentId does not
	 * update it.
	 */
	private DepartmentInfo departmentParent = null; // 上级部门
	/**
	 * Stays null until setChildDepartment is called or addChildDepartment adds the first child.
	 */
	private ArrayList<DepartmentInfo> childDepartmentList = null; // 子部门表
	private String statue = null;
	private String version = null;

	public String getLogoId() {
		// Null, the text "null", an empty string and "0" all count as no logo. The field is
		// overwritten with "1", so this getter changes state: after setLogoId("0"), it and every
		// later call return "1".
		if (logoId == null || "null".equals(logoId) || "".equals(logoId)
				|| "0".equals(logoId)) {
			logoId = "1";
		}
		return logoId;
	}

	public void setLogoId(String logoId) {
		this.logoId = logoId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	/**
	 * 部门id
	 * 
	 * @return
	 */
	public String getDepartmentId() {
		return departmentId;
	}

	/**
	 * 部门id
	 */
	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

	/**
	 * 部门名称
	 * 
	 * @return
	 */
	public String getDepartmentName() {
		return departmentName;
	}

	/**
	 * 部门名称
	 * 
	 * @param departmentName
	 */
	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	/**
	 * 上级部门
	 * 
	 * @return
	 */
	public DepartmentInfo getDepartmentParent() {
		return departmentParent;
	}

	/**
	 * 上级部门
	 * 
	 * @param departmentParent
	 */
	public void setDepartmentParent(DepartmentInfo departmentParent) {
		this.departmentParent = departmentParent;
	}

	/**
	 * 子部门表
	 * 
	 * @return
	 */
	public ArrayList<DepartmentInfo> getChildDepartment() {
		return childDepartmentList;
	}

	/**
	 * 子部门表
	 * 
	 * @param childDepartment
	 */
	public void setChildDepartment(ArrayList<DepartmentInfo> childDepartment) {
		this.childDepartmentList = childDepartment;
	}

	/**
	 * 把子部门列表中添加子部门
	 * 
	 * @param childDepartment
	 */
	public void addChildDepartment(DepartmentInfo childDepartment) {
		// Creating the list on first use means getChildDepartment can still return null for a
		// department with no children added.
		if (childDepartmentList == null) {
			childDepartmentList = new ArrayList<DepartmentInfo>();
		}

		childDepartmentList.add(childDepartment);
	}

	/**
	 * 获取上级部门ID
	 * 
	 * @return
	 */
	public String parentDepartmentId() {
		// Returns "" when no parent object is linked. The id comes from the linked object, so it
		// can differ from the parentId field if only setParentId was called.
		return (departmentParent == null) ? "" : departmentParent
				.getDepartmentId();
	}

	public void setDepartmentLogo(String departmentLogo) {
		this.departmentLogo = departmentLogo;
	}

	public String getDepartmentLogo() {

		return departmentLogo;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
