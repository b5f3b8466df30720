/*
 * Runs an HTTP POST and reports upload progress. doHttpRequest sends m_params as a UTF-8
 * URL-encoded form when there are no files; otherwise it sends a multipart body of string and file
 * parts and passes this object in as its ProgressListener. transferred turns byte counts into
 * percentages and forwards them, keyed by m_requestId, to
 * FreeppStreamSDKImpl.notifyUploadSizeChanged.
 */
package com.quarovex.freeppsdk.http;

import com.quarovex.freeppsdk.exception.SdcardWriteException;
import com.quarovex.freeppsdk.exception.ServerException;
import com.quarovex.freeppsdk.http.entity.mime.content.FileBody;
import com.quarovex.freeppsdk.http.entity.mime.content.StringBody;
import com.quarovex.freeppsdk.util.Print;
import com.quarovex.freeppstreamsdk.impl.FreeppStreamSDKImpl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * <font color="red">private</font><br>
 * 请注意该类仅供内部使用，sdk使用者不要调用
 * 封装POST请求信息
 * 
 */
public class PostRequest extends BaseRequest implements CustomMultipartEntity.ProgressListener {
	private static final String TAG = PostRequest.class.getSimpleName();
	private HttpPost m_post;
	/**
	 * Last percentage reported; it starts at 0 and transferred only ever raises it, so a reused
	 * request keeps its old value.
	 */
	private int m_uploadPercent = 0;
	
	public PostRequest(int type, String requestId, HttpHost host, String url) {
		super(type, requestId, host, url);
	}

	@Override
	public void cancelTask() {
		isCancel = true;
		if(null != m_post){
			m_post.abort();
		}
	}

	@Override
	public ReqResponse doHttpRequest() throws IOException, ServerException, SdcardWriteException {
		m_post = new HttpPost(m_url);
		Print.d(TAG, m_requestId +"_"+ m_host.getHostName()+"_"+ m_url);
		m_post.setParams(CommonHttpParams.getHttpParams());

		// A null or empty file map selects the plain form; a single file switches the whole body,
		// parameters included, to multipart.
		if (null == m_files || m_files.size() == 0) {
			List<NameValuePair> form = new ArrayList<NameValuePair>();
			for (String key : m_params.keySet()) {
				String value = m_params.get(key);
				Print.d(TAG, m_requestId +"_"+ key + ":" + value);
				form.add(new BasicNameValuePair(key, value));
			}
			HttpEntity entity = new UrlEncodedFormEntity(form, "UTF-8");
			//然后请求
			m_post.setEntity(entity);
		} else { // 以文件上传方式发送.

			CustomMultipartEntity mentity = new CustomMultipartEntity(this);

			// 填充数据.
			for (String key : m_params.keySet()) {

				String value = m_params.get(key);
				Print.d(TAG, m_requestId +"_"+ key + ":" + value);

				StringBody body = new StringBody(value, Charset.forName("UTF-8"));
				mentity.addPart(key, body);
			}

			// 日志记录文件上传的信息, 文件名和大小
			StringBuilder infor = new StringBuilder();
   			for (String key : m_files.keySet()) {
				File f = m_files.get(key);
				FileBody body = new FileBody(f);
				mentity.addPart(key, body);
				infor.append("name = ").append(f.getName()).append(", length = ").append(f.length());
			}
   			mentity.setDescription(infor.toString());
   			
			m_post.setEntity(mentity);
		}
		HttpResponse httpResp = null;
		try {
			httpResp = HttpUtil.getHttpClient().execute(m_host, m_post);
			return HttpUtil.processHttpResponse(this, httpResp);
		} finally {
			// The entity is closed after processHttpResponse returns or throws, so that method
			// must read the body first.
			if (null != httpResp) {
				HttpUtil.closeHttpEntity(httpResp.getEntity());
			}
		}
	}

	@Override
	public void transferred(long num, long total) {
		Print.v(TAG, "num = " + num + ", total = " + total);
		// Integer percent from long division; a total of 0 makes this throw ArithmeticException.
		int newPercent = (int)(num * 100 / total);

		// Progress is reported only on jumps of more than 5 points, and 100 exactly once: with
		// total 1000, 60 bytes gives 6 and is reported, 100 bytes gives 10 and is skipped because
		// 10-6=4, and 1000 bytes reports 100; a repeated final call sends nothing.
		if (num == total) {
			if (100 != m_uploadPercent) {
				m_uploadPercent = 100;
				FreeppStreamSDKImpl.getInstanceInternalUse().notifyUploadSizeChanged(m_requestId, m_uploadPercent);
			}
		} else if (newPercent - m_uploadPercent > 5) {

			m_uploadPercent = newPercent;
			FreeppStreamSDKImpl.getInstanceInternalUse().notifyUploadSizeChanged(m_requestId, m_uploadPercent);
		}
	}

	/**
	 * Per-part notifications are ignored; progress comes only from transferred.
	 */
	@Override
	public void infor(String name, long num, long total) {
	}
}
