/*
 * Holds what one HTTP request needs (type, id, host, url, text parameters, file parameters and
 * linked extra data) and leaves cancelling and performing the request to subclasses, whose
 * doHttpRequest returns a ReqResponse.
 */
package com.obvonix.wowchat.ignore.moments.http;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpHost;

public abstract class BaseRequest {
    public String requestId;// 请求id
    public int type; // 请求类型
    public HttpHost host;
    public String url;
    public Map<String, String> params = new HashMap<String, String>();// 普通参数
    public Map<String, File> files = new HashMap<String, File>();// 普通文件参数
    public Map<String, Object> extraData = new HashMap<String, Object>();// 用于跟请求任务关联的数据
    public String filePath;// post的byte数据的文件路径
    /**
     * volatile so a flag set by a cancelling thread is seen by the thread running the request.
     */
    public volatile boolean isCancel = false;

    public BaseRequest(int type, String requestId, HttpHost host, String url) {
        this.type = type;
        this.host = host;
        this.requestId = requestId;
        this.url = url;
    }

    /**
     * 取消请求
     */
    public abstract void cancelTask();

    /**
     * 要执行的HTTP请求
     *
     * @return http响应体
     * @throws Exception
     */
    public abstract ReqResponse doHttpRequest() throws Exception;
}
