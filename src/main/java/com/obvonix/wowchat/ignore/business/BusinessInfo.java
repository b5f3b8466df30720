/*
 * Serializable holder for one business entry, filled by QueryBusinessBS from each element of the
 * "biz" JSON array and stored in ChatConfig.businessInfos. Every field is a plain getter and
 * setter pair with no checks, so values are exactly as parsed. dueDate comes from the "prompt"
 * key. isOrded is true for state 1, and ifOffline is true for status 0; other codes leave the
 * default false.
 */
package com.obvonix.wowchat.ignore.business;

import java.io.Serializable;

/**
 * <p>
 * Description:业务信息Bean <br/>
 * </p>
 */
public class BusinessInfo implements Serializable {

	/**业务图标URL**/
	private String businessLogoURL;
	/**业务名称**/
	private String businessName;
	/**业务费用**/
	private String businessPrice;
	/**是否已经订购**/
	private boolean isOrded;
	/**订购截止日期**/
	private String dueDate;
	/**业务订购码**/
	private String businessCode;
	/**业务详情**/
	private String businessInfo;
	/**是否下线**/
	private boolean ifOffline;
	
	/**
	 * Set from the "room_id" key of the business entry.
	 */
	private String roomId;
	
	
	
	public String getBusinessLogoURL() {
		return businessLogoURL;
	}
	public void setBusinessLogoURL(String businessLogoURL) {
		this.businessLogoURL = businessLogoURL;
	}
	public String getBusinessName() {
		return businessName;
	}
	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}
	public String getBusinessPrice() {
		return businessPrice;
	}
	public void setBusinessPrice(String businessPrice) {
		this.businessPrice = businessPrice;
	}
	public boolean isOrded() {
		return isOrded;
	}
	public void setOrded(boolean isOrded) {
		this.isOrded = isOrded;
	}
	public String getDueDate() {
		return dueDate;
	}
	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}
	public String getBusinessCode() {
		return businessCode;
	}
	public void setBusinessCode(String businessCode) {
		this.businessCode = businessCode;
	}
	public String getBusinessInfo() {
		return businessInfo;
	}
	public void setBusinessInfo(String businessInfo) {
		this.businessInfo = businessInfo;
	}
	public boolean isIfOffline() {
		return ifOffline;
	}
	public void setIfOffline(boolean ifOffline) {
		this.ifOffline = ifOffline;
	}
	public String getRoomId() {
		return roomId;
	}
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	
	
	
}
