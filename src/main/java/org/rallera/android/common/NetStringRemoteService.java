/*
 * Wraps the inherited string request: it logs the URL and parameters, runs the request through
 * StringRemoteTaskService, and turns a null, empty or exactly {} reply into
 * RemoteDataEmptyException.
 */
package org.rallera.android.common;

import android.text.TextUtils;

import java.util.Map;

import org.rallera.android.common.exception.RemoteDataEmptyException;
import org.rallera.android.common.exception.RemoteServiceException;
import org.rallera.android.common.service.StringRemoteTaskService;
import org.rallera.base.util.HttpClientUtil;
import org.rallera.base.util.LogUtil;

/**
 * 返回字符串结果的远程服务,结果为空时抛出RemoteDataEmptyException
 */
public abstract class NetStringRemoteService extends StringRemoteTaskService {

	@Override
	protected HttpClientUtil.HttpClientPostCallbackHandler getPostCallbackHandler() {
		return super.getPostCallbackHandler();
	}

	@Override
	public Object onExecute() throws RemoteServiceException {
		LogUtil.d("Request url " + postUrl + " param " + params);
		Map<String,Object> p = params;
		String result = (String) super.onExecute();//得到的是JSON字符串
		LogUtil.d("result here is " + result);
		// Only the exact text {} counts as empty; a reply such as { } with a space is returned
		// unchanged.
		if (TextUtils.isEmpty(result) || result.equals("{}")) {
			throw new RemoteDataEmptyException("Remote result is empty");
		} else 
			return result;
	}
}
