/*
 * Runs one BaseRequest on a pool thread and hands its ReqResponse to HttpCallbackManager. Failures
 * are turned into a response whose "oper_result" holds an OpCode, so callers always see a code
 * rather than an exception. A cancelled task, or one that yields no response, is not dispatched;
 * its request id is removed from the cache through Freepp.http_kit instead.
 */
package com.obvonix.wowchat.ignore.moments.http;

import android.util.Log;

import com.quarovex.freeppsdk.exception.ServerException;
import com.obvonix.wowchat.ignore.moments.Freepp;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class ThreadPoolTask implements Runnable {
	private static final String TAG = ThreadPoolTask.class.getSimpleName();
	private volatile BaseRequest mReq;
	/**
	 * Separate from the request's own cancel flag; this is what decides whether the finally block
	 * dispatches.
	 */
	private volatile boolean isCancel = false;

	public ThreadPoolTask(BaseRequest tasks) {
		mReq = tasks;
	}

	@Override
	public String toString() {
	    return mReq != null ? mReq.requestId + "_" + mReq.url + "_" + mReq.type: super.toString();
	}

	public void cancelTask() {
		isCancel = true;
		if( mReq != null ){
			mReq.cancelTask();
		}
	}

	@Override
	public void run() {
	    String tag = TAG;
		Log.d(tag, "start execute task");
		int errCode;
		// Fallback response carrying the request's type, id and extraData; it is replaced by
		// doHttpRequest's result on success and is the one dispatched on any exception.
		ReqResponse result = new ReqResponse(mReq.type, mReq.requestId);
		try {
			result.setTransmissionValue(mReq.extraData);
			result = mReq.doHttpRequest();
		} catch (ClientProtocolException e) {
			Log.w(tag, "ClientProtocolException", e);
			errCode = OpCode.CLIENT_PROTOCOL_ERROR;
			result.getHttpValue().put( "oper_result", String.valueOf(errCode));
		} catch (IOException e) {
			Log.w(tag, "IOException", e);
			errCode = OpCode.IO_ERROR;
			result.getHttpValue().put( "oper_result", String.valueOf(errCode));
		} catch (NumberFormatException e) {
			Log.w(tag, "NumberFormatException", e);
			errCode = OpCode.CLIENT_PROTOCOL_ERROR;
			result.getHttpValue().put( "oper_result", String.valueOf(errCode));
		} catch (ServerException e) {
			Log.w(tag, "ServerException", e);
			errCode = OpCode.SERVER_ERROR;
			result.getHttpValue().put( "oper_result", String.valueOf(errCode));
		} catch (Exception e) {
			Log.w(tag, "Exception", e);
			errCode = OpCode.IO_ERROR;
			result.getHttpValue().put( "oper_result", String.valueOf(errCode));
		} finally {
			// A null result can come only from doHttpRequest returning null, and it is treated the
			// same as a cancellation.
			if (!isCancel && result != null) {
				HttpCallbackManager.getInstance().dispacherResponse(result);
			} else {
				Freepp.http_kit.removeRequestCache(mReq.requestId);
			}				
		}

	}

	public BaseRequest getTask() {
		return mReq;
	}
}
