/*
 * Base for HTTP tasks built on HttpClientUtil. willExecute takes the URL and parameters from the
 * subclass. onExecute then sends them as GET or POST with the configured timeout and returns what
 * HttpClientUtil returns.
 */
package org.rallera.android.common.service;

import java.util.Map;

import org.rallera.android.common.PublicConfig;
import org.rallera.android.common.exception.RemoteServiceException;
import org.rallera.base.util.HttpClientUtil;

/**
 * 返回字符串的HTTP远程任务:请求地址为getURL(),参数为getParams(),默认GET,setRequestMethod(1)为POST
 */
public abstract class StringRemoteTaskService extends TaskService {
	public static final int METHOD_GET = 0;
	public static final int METHOD_POST = 1;

	protected String postUrl;
	protected Map<String, Object> params;
	/**
	 * Defaults to GET; only METHOD_POST switches it.
	 */
	private int requestMethod = METHOD_GET;

	protected void setRequestMethod(int requestMethod) {
		this.requestMethod = requestMethod;
	}

	protected HttpClientUtil.HttpClientPostCallbackHandler getPostCallbackHandler() {
		return null;
	}

	protected abstract String getURL();

	protected abstract Map<String, Object> getParams();

	@Override
	protected void willExecute() {
		super.willExecute();
		// Read here rather than in the constructor, so each run uses the subclass's current
		// values. onExecute relies on this step having run first, which syncExecute ensures.
		postUrl = getURL();
		params = getParams();
	}

	@Override
	public Object onExecute() throws RemoteServiceException {
		if (requestMethod == METHOD_POST) {
			// Any method value other than 1 falls back to GET. The default null callback handler
			// is passed through as is.
			return HttpClientUtil.post(postUrl, params, PublicConfig.getTimeOut(), getPostCallbackHandler());
		}
		return HttpClientUtil.get(postUrl, params, PublicConfig.getTimeOut(), getPostCallbackHandler());
	}
}
