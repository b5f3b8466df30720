/*
 * Runs an HTTP GET: doHttpRequest builds an HttpGet for m_url, applies the shared parameters,
 * sends it to m_host and hands the reply to HttpUtil.processHttpResponse. m_params and m_files are
 * not read here, so any query must already be part of m_url. cancelTask aborts the HttpGet stored
 * by the latest doHttpRequest.
 */
package com.quarovex.freeppsdk.http;

import com.quarovex.freeppsdk.exception.SdcardWriteException;
import com.quarovex.freeppsdk.exception.ServerException;
import com.quarovex.freeppsdk.util.Print;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * <font color="red">private</font><br>
 * 请注意该类仅供内部使用，sdk使用者不要调用
 * 封装GET请求信息
 * 
 */
public class GetRequest extends BaseRequest {
	private static final String TAG = GetRequest.class.getSimpleName();
	private HttpGet m_get;
	
	public GetRequest(int type, String requestId, HttpHost host, String url) {
		super(type, requestId, host, url);
	}

	@Override
	public void cancelTask() {
		isCancel = true;
		// Before doHttpRequest has run there is no HttpGet, so only the flag is set.
		if(null != m_get){
			Print.w(TAG, "HttpGet is null");
			m_get.abort();
		}
	}

	@Override
	public ReqResponse doHttpRequest() throws IOException, ServerException, SdcardWriteException {
		m_get = new HttpGet(m_url);
		Print.i(TAG, m_requestId +"_"+ m_url);
		m_get.setParams(CommonHttpParams.getHttpParams());
		HttpResponse httpResp = null;
		try {
			httpResp = HttpUtil.getHttpClient().execute(m_host, m_get);
			return HttpUtil.processHttpResponse(this, httpResp);
		} finally {
			// The entity is closed after processHttpResponse returns or throws, so that method
			// must take everything it needs from the body first.
			if (null != httpResp) {
				HttpUtil.closeHttpEntity(httpResp.getEntity());
			}
		}
	}
}
