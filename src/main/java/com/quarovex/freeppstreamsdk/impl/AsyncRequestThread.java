/*
 * Runs HTTP requests one at a time on the thread behind the given Looper. executeReq posts a
 * request as a message to this handler. handleMessage then executes it through HttpUtil while a
 * wake lock is held, and hands the response to the owning FreeppSDKImpl.
 */
package com.quarovex.freeppstreamsdk.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quarovex.freeppsdk.http.BaseRequest;
import com.quarovex.freeppsdk.http.HttpUtil;
import com.quarovex.freeppsdk.http.ReqResponse;
import com.quarovex.freeppsdk.util.WakeLockPhone;

public class AsyncRequestThread extends Handler {
	private static final int WHAT_HTTP = 0X01;
	private final FreeppSDKImpl m_context;
	private WakeLockPhone m_wakeLock; 
	public AsyncRequestThread(FreeppSDKImpl c, Looper looper) {
		super(looper);
		m_wakeLock = new WakeLockPhone();
		m_context = c; 
	}
	
	public void executeReq(BaseRequest req) { 
		// A null request is dropped rather than queued.
		if (req != null) {
			Message msg = Message.obtain(this, WHAT_HTTP, req);
			msg.sendToTarget();
		}
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch(msg.what) {
		case WHAT_HTTP:
			BaseRequest req = (BaseRequest)msg.obj;
			// The lock is taken before the request and released in the finally block below, so it
			// is freed even if the request or the result callback throws.
			m_wakeLock.wake();
			try {
				ReqResponse response = HttpUtil.execute(req);
				m_context.httpExecuteResult(response);
			} finally {
				m_wakeLock.release();
			}
			break;
		default:
			break;
		}
	}

}
