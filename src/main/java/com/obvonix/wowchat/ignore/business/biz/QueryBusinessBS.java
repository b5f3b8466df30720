/*
 * Fetches the business list with the given token through QueryBusinessRS, runs synchronously in
 * onExecute. Each element of the "biz" array becomes a BusinessInfo: code, title, price and
 * description map directly, prompt goes to dueDate and room_id to roomId. The list is published on
 * ChatConfig.businessInfos and also returned.
 */
package com.obvonix.wowchat.ignore.business.biz;

import android.content.Context;

import com.obvonix.wowchat.base.data.ChatConfig;
import com.obvonix.wowchat.ignore.business.BusinessInfo;
import com.obvonix.wowchat.ignore.business.remote.QueryBusinessRS;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.rallera.android.common.service.BizTaskService;
import org.rallera.base.util.LogUtil;

/**
 * 
 *        查询业务列表
 */
public class QueryBusinessBS extends BizTaskService {

	private QueryBusinessRS queryBusinessRS;
	/**
	 * Created with the task; this same list object is both stored in ChatConfig and returned.
	 */
	private ArrayList<BusinessInfo> businessInfoArrayList = new ArrayList<BusinessInfo>();
	
	public QueryBusinessBS(Context context, String token) {
		super(context);
		queryBusinessRS = new QueryBusinessRS(token);
	}
	
	@Override
	protected Object onExecute() throws Exception {
		String result = queryBusinessRS.syncExecute().toString();
		//json解析
		JSONObject jsonobj = new JSONObject(result);
		JSONArray array = jsonobj.optJSONArray("biz");

		for (int i = 0; i < array.length(); i++) {
			//解析json中一组
			BusinessInfo businessInfo = new BusinessInfo();
			businessInfo.setBusinessCode(array.getJSONObject(i).optString(
					"code"));
			businessInfo.setBusinessName(array.getJSONObject(i).optString("title"));
			LogUtil.d("title is" + array.getJSONObject(i).optString("title"));
			businessInfo.setBusinessPrice(array.getJSONObject(i).optString("price"));
			businessInfo.setBusinessInfo(array.getJSONObject(i).optString(
					"description"));
			businessInfo.setDueDate(array.getJSONObject(i).optString("prompt"));
			businessInfo.setRoomId(array.getJSONObject(i).optString("room_id"));
			
			//取出查询结果填充数组
			
			if (array.getJSONObject(i).optInt("state") == 0)
				businessInfo.setOrded(false);
			else if (array.getJSONObject(i).optInt("state") == 1) {
				businessInfo.setOrded(true);
			}
			// Status is inverted against ifOffline: 1 means online, 0 means offline. A missing
			// status reads as 0, so {"title":"x"} ends up offline.
			if (array.getJSONObject(i).optInt("status") == 1)
				businessInfo.setIfOffline(false);
			else if (array.getJSONObject(i).optInt("status") == 0) {
				LogUtil.d("bizArray.getJSONObject(i)");
				businessInfo.setIfOffline(true);
			}
			
			businessInfoArrayList.add(businessInfo);
			
		}
		// Published before returning, so ChatConfig readers and the task's caller see the same
		// list object.
		ChatConfig.businessInfos = businessInfoArrayList;
		return businessInfoArrayList;
	}

}
