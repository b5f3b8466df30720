/*
 * Background task for the first ordering step. It builds an OrderBusinessStep1RS from the business
 * id and number, runs it synchronously in onExecute, and returns the reply's "result" field as a
 * String.
 */
package com.obvonix.wowchat.ignore.business.biz;

import android.content.Context;

import com.obvonix.wowchat.ignore.business.remote.OrderBusinessStep1RS;

import org.json.JSONObject;
import org.rallera.android.common.service.BizTaskService;

/**
 * 
 *        订购业务第一步：获取短信确认码
 */
public class OrderBusinessStep1BS extends BizTaskService {

	private OrderBusinessStep1RS orderBusinessStep1RS;
	
	public OrderBusinessStep1BS(Context context, String bizId, 
			String number) {
		super(context);
		orderBusinessStep1RS = new OrderBusinessStep1RS(bizId, number);
	}

	@Override
	protected Object onExecute() throws Exception {

		String result = orderBusinessStep1RS.syncExecute().toString();
		//json解析
		JSONObject json = new JSONObject(result);
		// optString does not throw on a missing field, unlike the getInt used in the second step.
		String optString = json.optString("result");
		return optString;
	}

}
