/*
 * Sends SDK requests over one shared pooled client and never lets a failure escape. execute runs
 * the request's own doHttpRequest, maps each kind of exception to an OpCode stored as
 * "oper_result", and always attaches the request's extra data. processHttpResponse rejects any
 * status other than 200, then either streams the body to a file with percent notifications to
 * FreeppStreamSDKImpl or parses it as JSON. parseMessage builds on execute to pull out the message
 * list.
 */
package com.quarovex.freeppsdk.http;

import com.quarovex.freeppsdk.exception.SdcardWriteException;
import com.quarovex.freeppsdk.exception.ServerException;
import com.quarovex.freeppsdk.util.FileLog;
import com.quarovex.freeppsdk.util.Print;
import com.quarovex.freeppstreamsdk.impl.FreeppStreamSDKImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs the SDK's HTTP requests and turns the replies into ReqResponse. A reply is a flat JSON
 * object: it is kept as the JSON result, and each top-level key is also copied into the http value
 * map as a string (arrays and objects as their JSON text). Downloads (a request with m_filePath)
 * are streamed into that file instead.
 */
public class HttpUtil {
	private static final String TAG = HttpUtil.class.getSimpleName();
	private static DefaultHttpClient CLIENT;

	/**
	 * One shared, thread-safe client. Routes follow the JVM's proxy setting (http.proxyHost).
	 */
	public static synchronized HttpClient getHttpClient() {
		// The client is built once, under the class lock, and then reused by every thread; the
		// pool allows 40 connections in total and 20 per route.
		if (CLIENT == null) {
			PoolingClientConnectionManager cm = new PoolingClientConnectionManager();
			cm.setMaxTotal(40);
			cm.setDefaultMaxPerRoute(20);
			CLIENT = new DefaultHttpClient(cm);
			CLIENT.setRoutePlanner(new ProxySelectorRoutePlanner(cm.getSchemeRegistry(), ProxySelector.getDefault()));
		}
		return CLIENT;
	}

	/**
	 * Never null and never throws: a failure is reported as the "oper_result" of the response.
	 */
	public static ReqResponse execute(BaseRequest req) {
		// Created first so that, if doHttpRequest throws, there is still a response with the
		// request's type and id to carry the error code; on success it is replaced.
		ReqResponse result = new ReqResponse(req.m_type, req.m_requestId);
		try {
			result = req.doHttpRequest();
		} catch (ClientProtocolException e) {
			// ClientProtocolException is a subclass of IOException, so its catch must stay ahead
			// of the IOException one, or the code will not compile.
			fail(result, req, e, OpCode.CLIENT_PROTOCOL_ERROR);
		} catch (IOException e) {
			fail(result, req, e, OpCode.IO_ERROR);
		} catch (NumberFormatException e) {
			fail(result, req, e, OpCode.CLIENT_PROTOCOL_ERROR);
		} catch (ServerException e) {
			fail(result, req, e, OpCode.SERVER_ERROR);
		} catch (SdcardWriteException e) {
			fail(result, req, e, OpCode.SDCARD_ERROR);
		} catch (Exception e) {
			fail(result, req, e, OpCode.IO_ERROR);
		}
		// Runs on both paths, so the caller always gets back the extra data it passed in.
		result.setTransmissionValue(req.m_extraData);
		return result;
	}

	private static void fail(ReqResponse result, BaseRequest req, Exception e, int code) {
		FileLog.log(TAG, req.m_type + "=" + e.toString());
		Print.w(TAG, req.m_url + " failed", e);
		result.getHttpValue().put("oper_result", String.valueOf(code));
	}

	public static ReqResponse processHttpResponse(BaseRequest req, HttpResponse resp)
			throws IOException, ServerException, SdcardWriteException {
		int status = resp.getStatusLine().getStatusCode();
		// Any other status, such as 204 or 302, becomes a ServerException, which execute reports
		// as SERVER_ERROR.
		if (status != 200) {
			throw new ServerException("http status " + status + " for " + req.m_url);
		}
		ReqResponse result = new ReqResponse(req.m_type, req.m_requestId);
		HttpEntity entity = resp.getEntity();
		if (req.m_filePath != null) {
			saveToFile(req, entity);
			result.getHttpValue().put("oper_result", "0");
			return result;
		}
		// A missing entity yields "", which fails JSON parsing, so the map gets no values.
		String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
		Print.d(TAG, req.m_requestId + " reply " + body);
		try {
			JSONObject jo = new JSONObject(body);
			result.setJsonResult(body);
			for (Iterator<String> it = jo.keys(); it.hasNext();) {
				String key = it.next();
				Object value = jo.get(key);
				// A JSON null is stored as Java null rather than the text "null"; a number such as
				// 5 is stored as "5".
				result.getHttpValue().put(key, value == JSONObject.NULL ? null : String.valueOf(value));
			}
		} catch (Exception e) {
			// not JSON: no values, so the result code stays SERVER_ERROR
			Print.w(TAG, "reply is not JSON: " + body);
		}
		return result;
	}

	private static void saveToFile(BaseRequest req, HttpEntity entity) throws IOException, SdcardWriteException {
		if (entity == null) {
			throw new IOException("empty reply");
		}
		// A negative value means the length is unknown; in that case no progress is reported.
		long total = entity.getContentLength();
		InputStream in = entity.getContent();
		OutputStream out;
		// Only a failure to open the file is mapped to SdcardWriteException; read errors from the
		// reply stay IOException.
		try {
			File file = new File(req.m_filePath);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
		} catch (IOException e) {
			throw new SdcardWriteException("cannot write " + req.m_filePath, e);
		}
		try {
			byte[] buf = new byte[8192];
			long done = 0;
			int lastPercent = -1;
			int n;
			while ((n = in.read(buf)) != -1) {
				// Checked once per chunk; the IOException it throws is reported by execute as
				// IO_ERROR.
				if (req.isCancel) {
					throw new IOException("cancelled");
				}
				try {
					out.write(buf, 0, n);
				} catch (IOException e) {
					throw new SdcardWriteException("cannot write " + req.m_filePath, e);
				}
				done += n;
				if (total > 0) {
					// The arithmetic is done in long to avoid overflow. For a total of 20000,
					// chunks of 8192 give 40, then 81, then 100, and each change is reported once.
					int percent = (int) (done * 100 / total);
					if (percent != lastPercent) {
						lastPercent = percent;
						FreeppStreamSDKImpl.getInstanceInternalUse().notifyDownloadSizeChanged(req.m_requestId, percent);
					}
				}
			}
		} finally {
			// The file is closed on success, on cancel and on every failure.
			out.close();
		}
	}

	public static void closeHttpEntity(HttpEntity entity) {
		try {
			// Reads any unread content so the connection can go back to the pool; errors are only
			// logged.
			EntityUtils.consume(entity);
		} catch (Exception e) {
			Print.w(TAG, "closeHttpEntity", e);
		}
	}

	/**
	 * Runs a get_message request. Fills result with the reply's values (at least "oper_result")
	 * and returns its "messages" array: strings "serial,{json}".
	 */
	public static List<String> parseMessage(BaseRequest req, Map<String, String> result) {
		ReqResponse res = execute(req);
		result.putAll(res.getHttpValue());
		// Overwrites the raw "oper_result" copied by putAll with the response's result code.
		result.put("oper_result", String.valueOf(res.getResultCode()));
		List<String> messages = new ArrayList<String>();
		String items = res.getHttpValue().get("messages");
		if (items != null) {
			try {
				// If the text is not a JSON array, this throws and the list stays empty.
				JSONArray ja = new JSONArray(items);
				for (int i = 0; i < ja.length(); i++) {
					messages.add(ja.getString(i));
				}
			} catch (Exception e) {
				Print.w(TAG, "bad messages " + items, e);
			}
		}
		return messages;
	}
}
