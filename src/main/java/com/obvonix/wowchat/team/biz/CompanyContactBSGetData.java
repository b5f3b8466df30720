/*
 * Keeps a local copy of the enterprise contact directory in step with the server. startGetData
 * posts the user's phone number to the latest-version endpoint. The reply holds one version per
 * company, and this is compared with the stored version string. A full list download follows when
 * any version grew, when the number of companies changed, or when the local tables are empty. The
 * download rebuilds the company tables and stores the new version string. The one static listener
 * hears only the outcome of the version step, and listException carries a list-download error from
 * its callback back to setGetContactList.
 */
package com.obvonix.wowchat.team.biz;

import android.text.TextUtils;

import com.obvonix.wowchat.base.client.ChatApi;
import com.obvonix.wowchat.base.client.OKHttpClientManager;
import com.obvonix.wowchat.base.data.contact.CompanyContactInfo;
import com.obvonix.wowchat.base.data.dao.ChatFrogDatabaseManager;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.team.entity.DepartmentInfo;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.rallera.base.util.LogUtil;

public class CompanyContactBSGetData {
	/**
	 * The sole instance, created eagerly; the private constructor means startGetData always works
	 * on this object.
	 */
	private static CompanyContactBSGetData getData = new CompanyContactBSGetData();
	/**
	 * Static, so one listener serves the whole process and setListener replaces any earlier one;
	 * the callbacks do nothing while it is null.
	 */
	private static GetContactListener listener;
	private CompanyContactBSGetData() {

	}

	private Exception myException = null;
	/**
	 * Written by the list request's clientError and read by setGetContactList after the request
	 * call returns; it is cleared before each download so an older error is not rethrown.
	 */
	private Exception listException = null;

	/**
	 * 
	 * 	首先检查是否有新的版本
	 */

	private void checkContactVersion() {
		OKHttpClientManager.connectNetworkByPost(
				"/openapi/EnterpriseContact/latestVersion",
				new OKHttpClientManager.HttpConnectionListener() {

					@Override
					public void setParam(Map<String, String> par)
							throws Exception {
						// The current user's number goes through mathPhoneNumber before it is
						// sent, the same call applied to member numbers in the list download.
						par.put("mobile", AppCommonUtil.MatchRule
								.mathPhoneNumber(AppCommonUtil.UserInformation
										.getUserInfo().getPhoneNumber()));
					}

					@Override
					public Object receiveClientResult(String result)
							throws Exception {
						JSONObject resultJson = new JSONObject(result);
						LogUtil.d("version result is "+resultJson.toString());
						LogUtil.d("Team list check version code ="+resultJson.getInt("code"));
						int statue = resultJson.getInt("code");
						if (statue == ChatApi.CODE_SUCCESS) {// ok;
							
							String currentVersion=AppCommonUtil.UserInformation.getCompanyContactVersion();
							
							JSONArray jsonArray=resultJson.getJSONArray("version");
							
							StringBuilder sb =new StringBuilder();;
							// Rebuilds the server's versions in the stored "companyid:version,"
							// form, e.g. [{companyid 7, version 4},{companyid 9, version 5}] gives
							// "7:4,9:5," before the trailing comma is cut off below.
							for(int i=0;i<jsonArray.length();i++) {
								JSONObject departmentItem = jsonArray.getJSONObject(i);
								String nowVersion=departmentItem.getString("version");
								String companyId=departmentItem.getString("companyid");
								sb.append(companyId);
								sb.append(":");
								sb.append(nowVersion);
								sb.append(",");
							}
							
							boolean flag=false;
							int num=0;
							
							LogUtil.d("flag:"+flag+","+currentVersion+";"+sb.toString());
							
							// Drops the final comma; this string is what gets stored after a
							// successful download.
							String nowversionStr=sb.toString().substring(0, sb.length()-1);
							
							String[] nowStr=nowversionStr.split(",");
							
							String[] cuerrent=null;
							//判断版本信息是否由新
							
							// A stored version without any "companyid:version" entry (none yet, or "-1") forces a download.
							if(currentVersion==null ||"".equals(currentVersion) ||!(currentVersion.indexOf(":")>0)) {
								flag=true;
							}else {
								cuerrent=currentVersion.split(",");
								// Each stored entry is paired with the server entry of the same
								// company id (text before the first colon), and the versions (text
								// after the last colon) are compared as ints; e.g. stored
								// "7:3,9:5" against "7:4,9:5" finds 4 > 3 and sets flag. The break
								// leaves only the inner loop, and flag stays true.
								for(int i=0;i<cuerrent.length;i++) {
									for(int j=0;j<nowStr.length;j++) {
										if(nowStr[j].substring(0, nowStr[j].indexOf(":")).equals(cuerrent[i].substring(0, cuerrent[i].indexOf(":")))) {
											num++;
											//在此判断版本号的数字
											if(Integer.parseInt(nowStr[j].substring(nowStr[j].lastIndexOf(":")+1, nowStr[j].length()))>Integer.parseInt(cuerrent[i].substring(cuerrent[i].lastIndexOf(":")+1,cuerrent[i].length()))) {
												flag=true;
												break;
											}
										}
									}
								}
								
								
								
							}
							// A change in the number of companies also forces a download, e.g.
							// stored "7:3" against "7:3,9:1", even though no matched version grew.
							if(cuerrent!=null&&nowStr!=null&&nowStr.length!=cuerrent.length) {
								flag=true;
							}
							
							if(flag) {//下载信息
								listException =null;
								getCompanyData();
								// The version is stored only after getCompanyData returns
								// normally; if the list download throws, the exception leaves
								// receiveClientResult first and the old version stays, so the next
								// check downloads again.
								AppCommonUtil.UserInformation.storeCompanyContactVersion(nowversionStr);
								
							}else {
								
								// With no version change, an empty local copy still triggers a
								// download, but the stored version string is not rewritten.
								if(!"-1".equals(currentVersion) && ChatFrogDatabaseManager.Company.isEmpty()) {//本地数据为空时重新下载
									listException =null;
									getCompanyData();
								}
								
							}
							
						} else if (statue == ChatApi.CODE_USER_NOT_EXIST) {
							// Storing "-1" leaves no colon in the version, which the next
							// successful check treats as having no version.
							AppCommonUtil.UserInformation.storeCompanyContactVersion("-1");
							// The user is in no team (any more): the local copy and department ids go.
							ChatFrogDatabaseManager.Company.resetData();
							AppCommonUtil.UserInformation.setDepartmentId("");
							// Throws with the server's desc text only after the wipe, so the local
							// data is gone even though this reply ends as an error.
							throw new Exception(resultJson.getString("desc"));
						} else {
							throw new Exception(resultJson.getString("desc"));
						}
						return null;
					}

					@Override
					public void uploadUI(Object object) {
						// No result is passed on; the object argument is ignored and
						// getContactSuccess takes no data.
						if(listener!=null) {
							listener.getContactSuccess();
						}
					}

					@Override
					public void clientError(Exception ex) {
						if(listener!=null) {
							listener.getContactFault(ex);
						}
						LogUtil.e("get contact date error", ex);
					}
				});
	}

	/**
	 * 
	 * @throws Exception
	 * 获取通讯录成员，可以是全部成员
	 */

	private void setGetContactList() throws Exception {
		// Unlike the version check, this call passes true; any error that clientError records is
		// rethrown below once the call returns.
		OKHttpClientManager.connectNetworkByPost(
				"/openapi/EnterpriseContact/getList",
				new OKHttpClientManager.HttpConnectionListener() {

					@Override
					public void setParam(Map<String, String> par)
							throws Exception {
						par.put("mobile", AppCommonUtil.MatchRule
								.mathPhoneNumber(AppCommonUtil.UserInformation
										.getUserInfo().getPhoneNumber()));
					}

					@Override
					public Object receiveClientResult(String result)
							throws Exception {
						JSONObject resultJson = new JSONObject(result);
						LogUtil.d("result is "+resultJson.toString());
						LogUtil.d("Team list check code = "+resultJson.getInt("code"));
						int statue = resultJson.getInt("code");
						if (statue == ChatApi.CODE_SUCCESS) {
							JSONArray dataArray = resultJson.getJSONArray("list");
							LogUtil.d("companyjson:"+dataArray);
							int size=dataArray.length();
							
							StringBuilder sb =new StringBuilder();
							// The local directory and the user's department ids are cleared before
							// parsing, so the download replaces the old data instead of merging
							// with it.
							ChatFrogDatabaseManager.Company.resetData();
							AppCommonUtil.UserInformation.setDepartmentId("");
							
							for(int k =0;k<size;k++ ) {
								
								// Each element of list is itself an array of department objects;
								// that array's departments and contacts are inserted together at
								// the end of its iteration.
								JSONArray jsonArray=dataArray.getJSONArray(k);
								
								ArrayList<DepartmentInfo> departmentInfoList = new ArrayList<DepartmentInfo>();
								ArrayList<CompanyContactInfo> contactInfoList = new ArrayList<CompanyContactInfo>();
								// The department without a userlist is taken as the parent for
								// this array; if several lack one the last wins, and if none does,
								// "" goes to both inserts.
								String parentDepartmentId="";
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject departmentItem = jsonArray.getJSONObject(i);
									String departmentId = departmentItem.getString("gid");
									DepartmentInfo departmentInfo = new DepartmentInfo();
									departmentInfo.setDepartmentId(departmentId);
									departmentInfo.setDepartmentName(departmentItem.getString("name"));
									if(departmentItem.has("logo_id")) {
										departmentInfo.setLogoId(departmentItem.getString("logo_id"));
										LogUtil.d("result logo_id = "+departmentItem.getString("logo_id"));
									}
									if(departmentItem.has("group_number")) {
										departmentInfo.setGroupId(departmentItem.getString("group_number"));
										LogUtil.d("result group_number = "+departmentItem.optString("group_number"));
									}
									LogUtil.d("departmentjson:"+departmentId+","+departmentItem.getString("name")+","+departmentItem.has("userlist"));
									departmentInfoList.add(departmentInfo);
									// The parent department is still added to departmentInfoList
									// but contributes no contacts.
									if(!departmentItem.has("userlist")) {
										parentDepartmentId=departmentId;
										continue;
									}
									
									JSONArray contactArray = departmentItem.getJSONArray("userlist");
									
									
									int contactSize = contactArray.length();
									
									
									for (int j = 0; j < contactSize; j++) {
										JSONObject contactJSON = contactArray.getJSONObject(j);
										CompanyContactInfo contactInfo = new CompanyContactInfo();
										contactInfo.setDisplayName(contactJSON.getString("username"));
										contactInfo.setContactAvatarPath(contactJSON.getString("avatar"));
										contactInfo.setDepartmentId(departmentId);
										contactInfo.setPosition(contactJSON.getString("position"));
										contactInfo.setEmail(contactJSON.getString("email"));
										String matchNumber = AppCommonUtil.MatchRule.mathPhoneNumber(contactJSON.getString("mobile"));
										// Each department in which the current user's number
										// appears is appended with a trailing comma and the whole
										// string stored again, e.g. "12," then "12,34,";
										// TeamBSGetTeamList cuts that last comma when reading it
										// back.
										if(!TextUtils.isEmpty(matchNumber) && AppCommonUtil.UserInformation.isCurrentUserNumber(matchNumber)){
											sb.append(departmentId);
											sb.append(",");
											AppCommonUtil.UserInformation.setDepartmentId(sb.toString());
										}
										contactInfo.setFreePpId(contactJSON.getString("freeppid"));
										contactInfo.setMainNumber(contactJSON.getString("mobile"));//设置主号码
										contactInfo.setCompanyTel(contactJSON.getString("telephone"));
										contactInfo.setExtensionTel(contactJSON.getString("runnumber"));
										contactInfo.setAddress(contactJSON.getString("address"));
										// The pinyin is lowercased first; the full key is derived
										// from it, and the short key from both the pinyin and the
										// full key.
										String userPinyin = contactJSON.getString("username_pinyin").toLowerCase();
										contactInfo.setIssupper(contactJSON.getInt("is_supper"));
										contactInfo.setPinYinSpell(userPinyin);
										String pyk=AppCommonUtil.ContactPinYin.changePinyin2Num(userPinyin);
										contactInfo.setFullKey(pyk);
										String shortKey=AppCommonUtil.ContactPinYin.checkPinyinKey2Short(userPinyin, pyk);
										contactInfo.setShortKey(shortKey);
										
										contactInfoList.add(contactInfo);
									}
								}
								// Departments go in before contacts, both tagged with the parent
								// id found above.
								ChatFrogDatabaseManager.Company.insertDepartmentInfo(departmentInfoList,parentDepartmentId);
								ChatFrogDatabaseManager.Company.insertContactInfoWithParm(contactInfoList,parentDepartmentId);
							}
							
						} else {
							throw new Exception(resultJson.getString("desc"));
						}
						
						return null;
					}

					@Override
					public void uploadUI(Object object) {
						
					}

					@Override
					public void clientError(Exception ex) {
						LogUtil.e("get contact list error", ex);
						// Only recorded here; setGetContactList rethrows it, so the failure
						// travels up through getCompanyData into the version check's handling.
						listException = ex;
					}
				}, true);
		if (listException != null) {
			throw listException;
		}
	}
	
	private void getMyInfoInCompany() throws Exception {
		
	}
	
	/**
	 * 获取本人参与构建的通讯录
	 * @throws Exception
	 */
	private void getCompanyData() throws Exception {
		setGetContactList();
	}
	
	/**
	 * 服务启动，检查企业通讯录版本并按需下载
	 */
	public static void startGetData() {
		LogUtil.d("TeamList check startGetData");
		// Starts only the version check; any download follows from its reply.
		getData.checkContactVersion();
	}
	
	public static void setListener(GetContactListener getListener) {
		LogUtil.d("TeamList check setListener");
		// The field is read when the version callbacks run, not when the check starts.
		listener=getListener;
	}
	
	/**
	 * Receives the outcome of the version check started by startGetData, with the exception on
	 * failure.
	 */
	public interface GetContactListener {
		
		void getContactSuccess();
		
		void getContactFault(Exception e);
	}

}
