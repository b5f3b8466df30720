/*
 * Runs QueryBusinessHistoryRS synchronously, parses the reply as JSON and logs its integer
 * "result" field. onExecute returns null whenever it completes, so callers get no history data
 * from it.
 */
package com.obvonix.wowchat.ignore.business.biz;

import android.content.Context;

import com.obvonix.wowchat.ignore.business.remote.QueryBusinessHistoryRS;

import org.json.JSONObject;
import org.rallera.android.common.service.BizTaskService;
import org.rallera.base.util.LogUtil;

/**
 * 
 *        查询订购历史
 */
public class QueryBusinessHistoryBS extends BizTaskService {
	private QueryBusinessHistoryRS queryBusinessHistoryRS = new QueryBusinessHistoryRS();
	
	public QueryBusinessHistoryBS(Context context) {
		super(context);
		
	}

	@Override
	protected Object onExecute() throws Exception {

		JSONObject object = new JSONObject(queryBusinessHistoryRS.syncExecute().toString());
		
		int optr = object.optInt("result");
		LogUtil.d("optr" + optr);
		
		
		return null;
	}

}
