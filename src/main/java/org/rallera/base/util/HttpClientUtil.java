/*
 * Sends GET or POST requests through HttpURLConnection and returns the response body decoded as
 * UTF-8, with parameters form-encoded in UTF-8. get appends the encoded parameters to the URL's
 * query and post sends them as the body. Both go through request, which applies one timeout to
 * connecting and reading and lets an optional handler adjust the connection before anything is
 * written. It turns a non-2xx status or any other failure into RemoteServiceException and
 * disconnects the connection in every outcome.
 */
package org.rallera.base.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.rallera.android.common.exception.RemoteServiceException;

/**
 * HTTP请求工具,参数以表单编码发送,返回响应正文
 */
public class HttpClientUtil {

	/**
	 * 请求发出前的回调,可设置请求头等
	 */
	public static interface HttpClientPostCallbackHandler {
		/**
		 * Called after the method, the timeouts and, for POST, the content type are set, but
		 * before the body is opened, so headers set here still apply and can replace the
		 * Content-Type.
		 */
		public void beforeRequest(HttpURLConnection connection);
	}

	public static String get(String url, Map<String, Object> params, int timeOut,
			HttpClientPostCallbackHandler handler) throws RemoteServiceException {
		String query = encode(params);
		if (query.length() > 0) {
			url = url + (url.contains("?") ? "&" : "?") + query;
		}
		return request(url, "GET", null, timeOut, handler);
	}

	public static String post(String url, Map<String, Object> params, int timeOut,
			HttpClientPostCallbackHandler handler) throws RemoteServiceException {
		// Null params encode to "" rather than null, so a POST always sets doOutput and the form
		// content type, even when it sends zero bytes.
		return request(url, "POST", encode(params), timeOut, handler);
	}

	private static String request(String url, String method, String body, int timeOut,
			HttpClientPostCallbackHandler handler) throws RemoteServiceException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			// The same millisecond value bounds connecting and each read; 0 means wait without
			// limit.
			connection.setConnectTimeout(timeOut);
			connection.setReadTimeout(timeOut);
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			}
			// Must run before getOutputStream, because request properties can no longer be changed
			// once the connection is opened.
			if (handler != null) {
				handler.beforeRequest(connection);
			}
			if (body != null) {
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = connection.getResponseCode();
			// Any status outside 200–299, such as 404, fails with the status and the URL in the
			// message.
			if (code < 200 || code >= 300) {
				throw new RemoteServiceException("HTTP " + code + " " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (RemoteServiceException e) {
			throw e;
		} catch (Exception e) {
			throw new RemoteServiceException(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Joins key=value pairs with '&' in the map's iteration order; a null value is sent as the
	 * text "null" through String.valueOf.
	 */
	private static String encode(Map<String, Object> params) throws RemoteServiceException {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		try {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RemoteServiceException(e);
		}
		return sb.toString();
	}
}
