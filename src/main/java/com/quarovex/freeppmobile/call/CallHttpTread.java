/*
 * Runs one prepared HTTP request on a background thread and passes the outcome to a callback
 * unless cancel() was called first. run() always produces a ReqResponse. It is either the server's
 * response or a placeholder carrying an error code under oper_result, so the callback sees
 * failures as results, not exceptions.
 */
package com.quarovex.freeppmobile.call;

import com.quarovex.freeppsdk.exception.ServerException;
import com.quarovex.freeppsdk.http.BaseRequest;
import com.quarovex.freeppsdk.http.OpCode;
import com.quarovex.freeppsdk.http.ReqResponse;
import com.quarovex.freeppsdk.util.FileLog;
import com.quarovex.freeppsdk.util.Print;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;

public class CallHttpTread extends Thread
{
    private static final String TAG = "CallHttpTread";
    private BaseRequest m_request;
    private CallHttpTreadCallback m_callback;
    /**
     * Volatile because cancel() is called from another thread, and run() reads the flag after the
     * request ends.
     */
    private volatile boolean m_isCancel = false;

    public CallHttpTread(BaseRequest request, CallHttpTreadCallback callback)
    {
        m_request = request;
        m_callback = callback;
    }

    @Override
    public void run()
    {
        Print.d(TAG, "start execute task");
        // Created before the request so each catch block has an object, tagged with the request's
        // type and id, to write the error code into; on success it is replaced by the result of
        // doHttpRequest.
        ReqResponse result = new ReqResponse(m_request.m_type, m_request.m_requestId);
        try
        {
            result.setTransmissionValue(m_request.m_extraData);
            result = m_request.doHttpRequest();
        }
        catch (ClientProtocolException e)
        {
            FileLog.log(TAG, String.format("%s=%s", m_request.m_type, e.toString()));
            Print.w(TAG, "ClientProtocolException", e);
            // Failures map as follows: protocol and number-format errors become
            // CLIENT_PROTOCOL_ERROR, I/O and any other exception become IO_ERROR, and
            // ServerException becomes SERVER_ERROR.
            result.getHttpValue().put("oper_result", String.valueOf(OpCode.CLIENT_PROTOCOL_ERROR));
        }
        catch (IOException e)
        {
            FileLog.log(TAG, String.format("%s=%s", m_request.m_type, e.toString()));
            Print.w(TAG, "IOException", e);
            result.getHttpValue().put("oper_result", String.valueOf(OpCode.IO_ERROR));
        }
        catch (NumberFormatException e)
        {
            FileLog.log(TAG, String.format("%s=%s", m_request.m_type, e.toString()));
            Print.w(TAG, "NumberFormatException", e);
            result.getHttpValue().put("oper_result", String.valueOf(OpCode.CLIENT_PROTOCOL_ERROR));
        }
        catch (ServerException e)
        {
            FileLog.log(TAG, String.format("%s=%s", m_request.m_type, e.toString()));
            Print.w(TAG, "ServerException", e);
            result.getHttpValue().put("oper_result", String.valueOf(OpCode.SERVER_ERROR));
        }
        catch (Exception e)
        {
            FileLog.log(TAG, String.format(Locale.US, "%s=%s", m_request.m_type, e.toString()));
            Print.w(TAG, "Exception", e);
            result.getHttpValue().put("oper_result", String.valueOf(OpCode.IO_ERROR));
        }

        // A response that arrives after cancel() is dropped; the same warning is also logged when
        // no callback was given.
        if (m_callback != null && !m_isCancel && result != null)
        {
            m_callback.threadCallback(result);
        }
        else
        {
            Print.w(TAG, "this request was canceled.");
        }
    }

    public void cancel()
    {
        // The flag is set first, so even a request that still completes has its result withheld by
        // run(). The null check covers the unstarted handle CallHttpKit returns when no server is
        // set.
        m_isCancel = true;
        interrupt();
        if (m_request != null)
        {
            m_request.cancelTask();
        }
    }

    /**
     * Called on the worker thread, not the caller's, so code touching Android UI must switch
     * threads itself.
     */
    public static interface CallHttpTreadCallback
    {
        public void threadCallback(ReqResponse result);
    }

}
