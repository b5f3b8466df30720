/*
 * Background task for the second ordering step. It builds an OrderBusinessStep2RS from the
 * business id and code, runs it synchronously, and returns the reply's integer "result", boxed.
 */
package com.obvonix.wowchat.ignore.business.biz;

import android.content.Context;

import com.obvonix.wowchat.ignore.business.remote.OrderBusinessStep2RS;

import org.json.JSONObject;
import org.rallera.android.common.service.BizTaskService;

/**
 * 
 * <p>Description: 订购业务第二步：获取订购结果 <br/> </p>
 */
public class OrderBusinessStep2BS extends BizTaskService {

	private OrderBusinessStep2RS orderBusinessStep2RS;
	
	public OrderBusinessStep2BS(Context context, String bizId, 
			String code) {
		super(context);
		orderBusinessStep2RS = new OrderBusinessStep2RS(bizId, code);
	}
	
	@Override
	protected Object onExecute() throws Exception {
		String result = orderBusinessStep2RS.syncExecute().toString();
		//json解析
		JSONObject json = new JSONObject(result);
		// getInt throws JSONException when "result" is missing or not numeric, so onExecute fails
		// instead of returning a default.
		int statue = json.getInt("result");
		return statue;
	}

}
