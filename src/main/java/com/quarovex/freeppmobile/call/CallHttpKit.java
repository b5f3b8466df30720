/*
 * Builds and starts POST requests for call setup against two hosts read from the stored profile:
 * the mobile API server for callee lookup, ring checks, dialing and conferences, and the push
 * server for call messages. Each public method reads the host and session value and fills a
 * parameter map. It wraps the map in a PostRequest tagged with a type code and a fresh id from
 * getNextRequestId. It then starts a CallHttpTread, which later hands the response to the caller's
 * callback. All callers share the single instance, and so share its request counter. When the host
 * value is empty, no request is sent and the callback is never called.
 */
package com.quarovex.freeppmobile.call;

import android.text.TextUtils;

import com.quarovex.freeppsdk.db.DBHelpUtil;
import com.quarovex.freeppsdk.http.BaseRequest;
import com.quarovex.freeppsdk.http.PostRequest;
import com.quarovex.freeppsdk.util.Print;
import com.quarovex.freeppstreamsdk.impl.HttpApi;
import com.quarovex.freeppstreamsdk.message.BaseCallMessage;

import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpHost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallHttpKit implements HttpApi
{
    private static final String TAG = CallHttpKit.class.getSimpleName();
    /**
     * Eagerly created singleton; the private constructor leaves getInstance as the only way to
     * reach it, so every caller shares m_serialNumber.
     */
    private static final CallHttpKit KIT = new CallHttpKit();
    /**
     * Counter behind the request ids, read and changed only inside the synchronized
     * getNextRequestId.
     */
    private long m_serialNumber = 0l;

    private CallHttpKit()
    {
    }

    public static CallHttpKit getInstance()
    {
        return KIT;
    }

    /**
     * Asks the mobile API server whether the callee's phone is ringing for the given call.
     * 
     * @param callee callee freepp id
     * @param callId id of the call
     * @param callback CallHttpTreadCallback
     */
    public CallHttpTread queryCalleeRing(String callee, String callId, CallHttpTread.CallHttpTreadCallback callback)
    {
        CallHttpTread tread;
        // The host is read from the profile on every call, so a changed server value is used by
        // the next request.
        final String mobileServer = DBHelpUtil.getProfileValue("mobile_api_server");
        if (!TextUtils.isEmpty(mobileServer))
        {
            // The type code is copied into the ReqResponse by CallHttpTread and logged on failure,
            // which lets the callback and the logs tell requests apart.
            BaseRequest m_request = new PostRequest(100, getNextRequestId(),
                            new HttpHost(mobileServer), "/freeppmobile/2.0/is_callee_ring.php");

            HashMap<String, String> params = new HashMap<String, String>();
            // The session value goes out under the key css here, while conference and sendMessage
            // send it under the key session.
            params.put("css", DBHelpUtil.getProfileValue("session"));
            params.put("freepp", callee);
            params.put("call_id", callId);
            m_request.m_params = params;
            tread = new CallHttpTread(m_request, callback);
            // The request runs on its own thread, so this method returns at once and the callback
            // fires later on that thread.
            tread.start();
        }
        else
        {
            Print.w(TAG, "queryCalleeRing pushServer mobileServer null, callId = " + callId);
            // The fallback thread is returned unstarted and holds no request. Callers still get a
            // non-null handle whose cancel() skips the null request, but its callback never fires.
            tread = new CallHttpTread(null, callback);
        }

        return tread;
    }
    
  
    /**
     * Looks up the callee on the mobile API server.
     * 
     * @param freeppId callee id
     * @param callback CallHttpTreadCallback
     */
    public CallHttpTread findCallee(String freeppId, CallHttpTread.CallHttpTreadCallback callback)
    {
        CallHttpTread tread;
        final String mobileServer = DBHelpUtil.getProfileValue("mobile_api_server");
        if (!TextUtils.isEmpty(mobileServer))
        {
            // findCallee and findCalleeForOutBound post to the same endpoint with the same type
            // code 103; they differ only in the optional via parameter.
            BaseRequest m_request = new PostRequest(103, getNextRequestId(), new HttpHost(mobileServer),
                            "/freeppmobile/2.0/find_callee.php");

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("callee", freeppId);
            params.put("css", DBHelpUtil.getProfileValue("session"));
            m_request.m_params = params;
            tread = new CallHttpTread(m_request, callback);
            tread.start();
        }
        else
        {
            Print.w(TAG, "findCallee pushServer mobileServer null, freeppId = " + freeppId);
            tread = new CallHttpTread(null, callback);
        }
        return tread;
    }
    /**
     * Looks up the callee on the mobile API server for an outbound call.
     * 
     * @param freeppId callee id
     * @param callback CallHttpTreadCallback
     * @param via the via number, sent only when not null
     */
    public CallHttpTread findCalleeForOutBound(String freeppId, CallHttpTread.CallHttpTreadCallback callback,String via)
    {
        CallHttpTread tread;
        final String mobileServer = DBHelpUtil.getProfileValue("mobile_api_server");
        if (!TextUtils.isEmpty(mobileServer))
        {
            Print.w(TAG, "findCallee pushServer mobileServer mobileServer = " + mobileServer);
            BaseRequest m_request = new PostRequest(103, getNextRequestId(), new HttpHost(mobileServer),
                            "/freeppmobile/2.0/find_callee.php");

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("callee", freeppId);
            params.put("css", DBHelpUtil.getProfileValue("session"));
            // A null via leaves the key out entirely, which makes the request the same as
            // findCallee's.
            if (via != null) {
            	params.put("via", via);
            }
            m_request.m_params = params;
            tread = new CallHttpTread(m_request, callback);
            tread.start();
        }
        else
        {
            Print.w(TAG, "findCallee pushServer mobileServer null, freeppId = " + freeppId);
            tread = new CallHttpTread(null, callback);
        }
        return tread;
    }

    /**
     * Starts a new call through the mobile API server.
     * 
     * @param callee callee id
     * @param callId id of the call
     * @param rsServer caller's relay server
     * @param callType type of the call
     * @param callback CallHttpTreadCallback
     */
    public CallHttpTread dial(String callee, String callId, String rsServer, int callType, CallHttpTread.CallHttpTreadCallback callback)
    {
        CallHttpTread tread;
        final String mobileServer = DBHelpUtil.getProfileValue("mobile_api_server");
        if (!TextUtils.isEmpty(mobileServer))
        {
            BaseRequest m_request = new PostRequest(101, getNextRequestId(),
                            new HttpHost(mobileServer), "/freeppmobile/2.0/new_call.php");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("css", DBHelpUtil.getProfileValue("session"));
            // calleemobile is always sent empty, so the callee is named only by its freepp id.
            params.put("calleemobile", "");
            params.put("callee", callee);
            params.put("callerrs", rsServer);
            params.put("callid", callId);
            // callType goes out as decimal text, e.g. 2 becomes "2".
            params.put("calltype", String.valueOf(callType));
            m_request.m_params = params;
            tread = new CallHttpTread(m_request, callback);
            tread.start();
        }
        else
        {
            Print.w(TAG, "dial pushServer mobileServer null, callId = " + callId);
            tread = new CallHttpTread(null, callback);
        }

        return tread;
    }
    
    /**
     * Starts a conference call through the mobile API server; callee[i] is paired with callId[i].
     */
    public CallHttpTread conference(String conferenceID, String[] callee, String[] callId, String rsServer, int callType,
                    CallHttpTread.CallHttpTreadCallback callback)
    {
        CallHttpTread tread;
        final String mobileServer = DBHelpUtil.getProfileValue("mobile_api_server");
        if (!TextUtils.isEmpty(mobileServer))
        {
            BaseRequest m_request = new PostRequest(104, getNextRequestId(),
                            new HttpHost(mobileServer), "/freeppmobile/2.0/new_conference.php");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("session", DBHelpUtil.getProfileValue("session"));
            params.put("conference_id", conferenceID);
            
            // callee_info is a JSON array string built index by index, so callId needs at least as
            // many entries as callee, and extra callId entries are ignored. For callee {"a","b"}
            // and callId {"1","2"}, the array holds two objects: cid "1" with frp "a", then cid
            // "2" with frp "b".
            JSONArray ja = new JSONArray();
            for (int i = 0; i < callee.length; i++)
            {
                JSONObject jo = new JSONObject();
                try
                {
                    jo.put("cid", callId[i]);
                    jo.put("frp", callee[i]);
                    ja.put(jo);
                }
                catch (JSONException e)
                {
                    // If a put fails, that entry is logged and left out of the array, and the
                    // request still goes out with the other callees.
                    e.printStackTrace();
                }
                
            }
            params.put("callee_info", ja.toString());
            
            // An empty relay server is left out here, while dial always sends callerrs.
            if(!TextUtils.isEmpty(rsServer)){
                params.put("callerrs", rsServer);
            }
            params.put("calltype", String.valueOf(callType));
            params.put("version", "2.1");
            m_request.m_params = params;
            tread = new CallHttpTread(m_request, callback);
            tread.start();
        }
        else
        {
            Print.w(TAG, "dial pushServer mobileServer null, callId = " + callId);
            tread = new CallHttpTread(null, callback);
        }

        return tread;
    }

    /**
     * Sends a call message to the callee through the push server.
     * 
     * @param dst destination freepp id
     * @param msg message to send
     * @param callback CallHttpTreadCallback
     */
    public void sendMessage(String dst, BaseCallMessage msg, CallHttpTread.CallHttpTreadCallback callback)
    {
        final String pushServer = DBHelpUtil.getProfileValue("push_api_server");
        // Nothing is returned, so a message cannot be cancelled. With no push server, the message
        // is only logged and dropped, and the callback never fires.
        if (TextUtils.isEmpty(pushServer))
        {
            Print.w(TAG, "sendMessage pushServer was null, msg = " + msg.getJson());
        }
        else
        {
            // The host built from the profile string is passed through HttpHost's copy constructor
            // before use.
            BaseRequest m_request = new PostRequest(102, getNextRequestId(), new HttpHost(
                            new HttpHost(pushServer)), "/pushservice/2.0/push_message.php");

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("session", DBHelpUtil.getProfileValue("session"));
            params.put("mobiledst", "");
            params.put("freeppdst", dst);
            // The source and destination app names are fixed, and mobiledst is sent empty, so
            // delivery is by freepp id alone.
            params.put("srcappname", "ipphone");
            params.put("dstappname", "ipphone");
            params.put("msg", msg.getJson());
            params.put("type", msg.getType());

            m_request.m_params = params;
            CallHttpTread tread = new CallHttpTread(m_request, callback);
            tread.start();
        }
    }

    /**
     * Builds a request id from the current time and a wrapping serial number.
     */
    private synchronized String getNextRequestId()
    {
        // Synchronized because the shared instance may be called from several threads. The counter
        // is pre-incremented, so the first id ends in _1, and it restarts at 0 on reaching
        // Long.MAX_VALUE. The id joins the current time in milliseconds with the counter, e.g.
        // "<millis>_7" for the seventh request.
        if (++m_serialNumber == Long.MAX_VALUE)
        {
            m_serialNumber = 0;
        }
        return String.format(Locale.US, "%d_%d", System.currentTimeMillis(), m_serialNumber);
    }

}
