package com.obvonix.wowchat.ignore.moments.http;

/**
 * 异步HTTP请求结果回调接口
 */
public interface HttpCallbackListener {
    /**
     * HTTP响应回调方法，建议根据其返回的状态码，获得其所对应的类型进行相关操作
     *
     * @param resp
     *            http响应体
     */
    public void callBackListener(ReqResponse resp);
}
