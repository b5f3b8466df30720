/*
 * Mutable bean pairing a department id and a group number with a logo's id and URL. The no-arg
 * constructor leaves every field null until the setters fill them.
 */
package com.obvonix.wowchat.team.entity;

public class GroupLogoSession {

	private String departMentId;//部门ID
	private String groupNumber;//组号
	private String LogoId;//LOGO ID
	private String LogoUrl;//LOGO URL
	
	public GroupLogoSession(){
		
	}
	
	public String getDepartMentId() {
		return departMentId;
	}
	public void setDepartMentId(String departMentId) {
		this.departMentId = departMentId;
	}
	public String getGroupNumber() {
		return groupNumber;
	}
	public void setGroupNumber(String groupNumber) {
		this.groupNumber = groupNumber;
	}
	
	public String getLogoId() {
		return LogoId;
	}
	public void setLogoId(String logoId) {
		// The parameter differs from the field only in case, so the assignment needs no "this"
		// qualifier.
		LogoId = logoId;
	}
	public String getLogoUrl() {
		return LogoUrl;
	}
	public void setLogoUrl(String logoUrl) {
		LogoUrl = logoUrl;
	}
}
