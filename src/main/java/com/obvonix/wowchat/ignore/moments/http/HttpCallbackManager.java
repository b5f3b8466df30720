/*
 * Keeps a process-wide set of response listeners and fans each response out to all of them on the
 * local executor, off the caller's thread. Once every listener has run, the request id is dropped
 * from the request cache of Freepp.http_kit.
 */
package com.obvonix.wowchat.ignore.moments.http;

import com.obvonix.wowchat.ignore.moments.Freepp;
import com.obvonix.wowchat.ignore.moments.util.ExecutorUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 响应回调管理类
 */
public class HttpCallbackManager {
    private List<HttpCallbackListener> listeners;
    private static HttpCallbackManager httpManager;

    private HttpCallbackManager() {
        listeners = new CopyOnWriteArrayList<HttpCallbackListener>();
    }

    /**
     * Lazy singleton; synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized HttpCallbackManager getInstance() {
        if (null == httpManager)
            httpManager = new HttpCallbackManager();
        return httpManager;
    }

    /**
     * 注册监听
     *
     * @param listeners
     */
    public void registListener(final HttpCallbackListener listeners) {
        // The contains check keeps a listener from being registered twice, so it is called once
        // per response.
        if (!this.listeners.contains(listeners))
            this.listeners.add(listeners);
    }

    /**
     * 反注册监听
     *
     * @param listeners
     */
    public void unRegistListener(final HttpCallbackListener listeners) {
        this.listeners.remove(listeners);
    }

    public void dispacherResponse(ReqResponse reqResponse) {
        doWork(reqResponse);
    }

    private synchronized void doWork(ReqResponse reqResponse) {
        ExecutorUtil.getLocalExecutor().execute(new WorkThread(reqResponse, listeners));
    }

    class WorkThread implements Runnable {
        private final ReqResponse reqResponse;
        private final List<HttpCallbackListener> listeners;

        public WorkThread(ReqResponse reqResponse,
                List<HttpCallbackListener> listeners) {
            this.reqResponse = reqResponse;
            // Holds the live list, not a copy; the copy-on-write iterator in run uses the
            // listeners present when iteration starts, and registering or removing during dispatch
            // cannot throw.
            this.listeners = listeners;
        }

        @Override
        public void run() {
            for (HttpCallbackListener listener : listeners) {
                listener.callBackListener(reqResponse);
            }
            //清除这一个请求
            Freepp.http_kit.removeRequestCache(reqResponse.getRequestId());
        }
    }
}
