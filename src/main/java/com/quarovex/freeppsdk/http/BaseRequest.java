/*
 * Abstract HTTP request holding the target host, URL, form parameters, files, extra data and a
 * cancel flag. Subclasses build and send the call in doHttpRequest and abort it in cancelTask. All
 * fields are public, so callers fill m_params and m_files directly before calling doHttpRequest.
 */
package com.quarovex.freeppsdk.http;

import com.quarovex.freeppsdk.exception.SdcardWriteException;
import com.quarovex.freeppsdk.exception.ServerException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpHost;

/**
 * <font color="red">private</font><br>
 * 请注意该类仅供内部使用，sdk使用者不要调用
 * all http requests have base parameters,
 * this should be imtermidiate type between request object and <b>http architecture</b>
 */
public abstract class BaseRequest {
	public int m_type;
	public String m_requestId;
	public Map<String, String> m_params;
	public Map<String, File> m_files;
	public HttpHost m_host;
	public String m_url;
	public String m_filePath;
	public Map<String,Object> m_extraData;
	/**
	 * cancelTask in GetRequest and PostRequest sets this first, so it is true even when no
	 * connection had been created yet.
	 */
	public boolean isCancel = false;
	
	public BaseRequest(int type, String requestId, HttpHost host, String url) {
		// The constructor creates all three maps, so a request starts with empty maps rather than
		// null ones.
		m_params = new HashMap<String, String>();
		m_files = new HashMap<String, File>();
		m_extraData = new HashMap<String, Object>();
		m_type = type;
		m_host = host;
		m_requestId = requestId;
		m_url = url;
	}
	
	public abstract ReqResponse doHttpRequest() throws IOException, ServerException, SdcardWriteException;
	public abstract void  cancelTask();
}
