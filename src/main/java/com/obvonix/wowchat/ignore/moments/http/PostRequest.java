/*
 * Sends one request to its host as an HTTP POST and turns the reply into a ReqResponse. If any
 * files are attached the params and files go as a multipart body; otherwise the params go as a
 * UTF-8 url-encoded form. Each param is logged with session and token values masked, and
 * cancelTask can abort the POST once it has been built.
 */
package com.obvonix.wowchat.ignore.moments.http;

import com.quarovex.freeppsdk.http.CommonHttpParams;
import com.quarovex.freeppsdk.http.CustomMultipartEntity;
import com.quarovex.freeppsdk.http.entity.mime.content.FileBody;
import com.quarovex.freeppsdk.http.entity.mime.content.StringBody;
import com.quarovex.freeppsdk.util.FileLog;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class PostRequest extends BaseRequest implements CustomMultipartEntity.ProgressListener {
    private static final String TAG = PostRequest.class.getSimpleName();
    private HttpPost mPost;

    public PostRequest(int type, String requestId, HttpHost host, String url) {
        super(type, requestId, host, url);
    }

    @Override
    public void cancelTask() {
        // The flag is set even when mPost is still null, which happens if cancellation comes
        // before doHttpRequest has built the POST.
        isCancel = true;
        if (mPost != null) {
            mPost.abort();
        }
    }

    @Override
    public ReqResponse doHttpRequest() throws Exception {
        // A fresh HttpPost is built on every call and kept in mPost so a concurrent cancelTask can
        // abort it; url is only a path, and the host is supplied when the client executes.
        mPost = new HttpPost(url);
        FileLog.log(TAG, requestId + "_" + host.toHostString() +"_"+url);
        mPost.setParams(CommonHttpParams.getHttpParams());

        // A non-empty files map switches to multipart, with each string param added as a UTF-8
        // text part beside the file parts.
        if (files != null && files.size() != 0) {
            CustomMultipartEntity entity = new CustomMultipartEntity(this);
            for (String key : params.keySet()) {
                String value = params.get(key);
                FileLog.log(TAG,requestId+ "_" + key + ":" + logValue(key, value));
                StringBody strBody = new StringBody(value, Charset.forName("UTF-8"));
                entity.addPart(key, strBody);
            }

            StringBuilder infor = new StringBuilder();
            for (String key : files.keySet()) {
                File file = files.get(key);
                FileBody fileBody = new FileBody(file);
                entity.addPart(key, fileBody);
                infor.append("name = ").append(file.getName()).append(", length = ")
                        .append(file.length());
            }

            entity.setDescription(infor.toString());
            mPost.setEntity(entity);
        } else {
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            for (String key : params.keySet()) {
                String value = params.get(key);
                FileLog.log(TAG,requestId+ "_" + key + ":" + logValue(key, value));
                list.add(new BasicNameValuePair(key, value));
            }
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list, HTTP.UTF_8);
            mPost.setEntity(entity);
        }
        HttpResponse httpResp = null;
        ReqResponse result = null;
        try {
            // The host is passed separately from the POST, so the relative url is resolved against
            // it.
            httpResp = HttpUtil.getHttpClient().execute(host, mPost);
            result = HttpUtil.processHttpResponse(this, httpResp);
        } finally {
            // The entity is closed in finally so the connection is released even when processing
            // the response throws.
            if (httpResp != null) {
                HttpUtil.closeHttpEntity(httpResp.getEntity());
            }
        }
        return result;
    }

    // Session credentials are masked before being written to the log file.
    private static String logValue(String key, String value) {
        if ("session".equals(key) || "token".equals(key)) {
            return "***";
        }
        return value;
    }

    @Override
    public void transferred(long num, long total) {}

    @Override
    public void infor(String s, long num, long total) {}

}
