/*
 * Sends form-encoded POST requests with OkHttp and drives a four-step listener. setParam fills the
 * form, the response body string goes to receiveClientResult, and its result or any exception ends
 * in uploadUI or clientError. Requests run either on an AsyncTask, with the final callback
 * delivered in onPostExecute, or directly on the calling thread. The static entry points go
 * through the single instance, so initInstance has to be called first; that instance also supplies
 * the Context for the connectivity check and the timeout used on every request.
 */
package com.obvonix.wowchat.voip.callback;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.rallera.base.util.LogUtil;
import org.rallera.base.util.SystemUtil;
import org.rallera.base.util.ToastUtil;

public class CallBackHttpClientManager
{
    private Context context;

    private CallBackHttpClientManager(Context context)
    {
        this.context = context;
    }


    /**
     * Milliseconds, applied separately to connect, read and write, so 15 * 1000 gives 15 seconds
     * each. A change through setTimeOut affects only requests built afterwards.
     */
    private int timeOut = 15 * 1000;

    public void setTimeOut(int timeOut)
    {
        this.timeOut = timeOut;
    }


    /**
     * Callbacks run in the order setParam, then receiveClientResult, then one of uploadUI or
     * clientError. An exception from either of the first two skips straight to clientError, and
     * when offline only clientError is called.
     */
    public interface HttpConnectionListener
    {
        public void setParam(Map<String, String> builder) throws Exception;

        public Object receiveClientResult(String result) throws Exception;


        public void uploadUI(Object object);


        public void clientError(Exception ex);
    }

    /**
     * Defaults to the asynchronous path.
     */
    public static void connectNetworkByPost(String sendJsonString, HttpConnectionListener pHttpConnectionListener)
    {
        connectNetworkByPost(sendJsonString, pHttpConnectionListener, true);
    }


    public static void connectNetworkByPost(String sendJsonString, HttpConnectionListener pHttpConnectionListener, boolean asyn)
    {
        ourInstance.connectionInternetByPost(sendJsonString, pHttpConnectionListener, asyn);
    }


    private static CallBackHttpClientManager ourInstance = null;

    public static CallBackHttpClientManager getInstance()
    {
        return ourInstance;
    }

    /**
     * Keeps only the first Context; later calls are ignored.
     */
    public static void initInstance(Context context)
    {
        if (ourInstance == null)
            ourInstance = new CallBackHttpClientManager(context);
    }


    public  void connectionInternetByPost(String api, HttpConnectionListener httpConnectionListener, boolean isAyn)
    {
        // Without connectivity it shows a short toast and reports a synthetic exception without
        // building a request.
        if (!SystemUtil.isOnline(context))
        {
            ToastUtil.showToast(context, "请检查网络连接", Toast.LENGTH_SHORT);
            if (httpConnectionListener != null)
                httpConnectionListener.clientError(new Exception("not connect Internet"));
            return;
        }

        if (isAyn)
            connectionInternetAsyn(api, httpConnectionListener);
        else
        {
            // Synchronous path: the network call and parsing run on the caller's thread, and any
            // exception becomes the result object.
            Object object;
            try
            {
                object = httpClientPostSyn(api, httpConnectionListener);
                object = httpConnectionListener.receiveClientResult(object.toString());
            }
            catch (Exception e)
            {
                object = e;
            }

            // The result is classified by type, so a receiveClientResult that returns an Exception
            // instance is also reported through clientError.
            if (object instanceof Exception)
            {
                if (httpConnectionListener != null)
                    httpConnectionListener.clientError((Exception) object);
            }
            else
            {
                if (httpConnectionListener != null)
                    httpConnectionListener.uploadUI(object);
            }
        }
    }

    /**
     * The background step returns exceptions as values instead of throwing them, so onPostExecute
     * can route them on the main thread.
     */
    private void connectionInternetAsyn(final String api, final HttpConnectionListener httpConnectionListener)
    {
        new AsyncTask<Void, Void, Object>()
        {
            @Override
            protected Object doInBackground(Void... params)
            {
                Object object;
                try
                {
                    object = httpClientPostSyn(api, httpConnectionListener);
                }catch (Exception e)
                {
                    LogUtil.d("error is " + e.getMessage());
                    return e;
                }

                // Parsing also happens in the background; with a null listener the raw body string
                // is kept.
                try {
                    if (httpConnectionListener != null)
                        object = httpConnectionListener.receiveClientResult(object.toString());
                } catch (Exception exception)
                {
                    LogUtil.d("receiveClientResult error " + exception.toString());
                    return exception;
                }

                return object;
            }

            @Override
            protected void onPostExecute(Object object)
            {
                super.onPostExecute(object);
                if (object instanceof Exception)
                {
                    if (httpConnectionListener != null)
                        httpConnectionListener.clientError((Exception) object);
                }
                else
                {
                    if (httpConnectionListener != null)
                        httpConnectionListener.uploadUI(object);
                }
            }
        }.execute();
    }

    /**
     * setParam fills a HashMap, so form fields are added in hash order, not insertion order. An
     * exception from setParam propagates, and no request is built.
     */
    private static Request getPostRequest(String api, HttpConnectionListener httpConnectionListener) throws Exception
    {
        FormEncodingBuilder builder = new FormEncodingBuilder();

        Map<String, String> map = new HashMap<String, String>();

        if (httpConnectionListener != null)
            httpConnectionListener.setParam(map);


        for (String key : map.keySet())
        {
            builder.add(key, map.get(key));
        }
        RequestBody body = builder.build();

        LogUtil.d("client url is " + api);

        Request request = new Request.Builder()
                .url(api)
                .post(body)
                .build();


        return request;
    }

    /**
     * Creates a fresh OkHttpClient per call and applies the instance timeout only when
     * initInstance has run; otherwise OkHttp's defaults apply.
     */
    public static Object httpClientPostSyn(String api, HttpConnectionListener httpConnectionListener) throws Exception
    {
        Object object;
        try
        {
            OkHttpClient mOkHttpClient = new OkHttpClient();
            if (ourInstance != null)
            {
                mOkHttpClient.setConnectTimeout(ourInstance.timeOut, TimeUnit.MILLISECONDS);
                mOkHttpClient.setReadTimeout(ourInstance.timeOut, TimeUnit.MILLISECONDS);
                mOkHttpClient.setWriteTimeout(ourInstance.timeOut, TimeUnit.MILLISECONDS);
            }
            Request request = getPostRequest(api, httpConnectionListener);

            LogUtil.d(request.body().toString() + "");

            Response response = mOkHttpClient.newCall(request).execute();

            // Any non-2xx status closes the body and throws an exception without a message, so the
            // status code does not reach the listener.
            if (!response.isSuccessful() )
            {
                response.body().close();
                throw new Exception();
            }

            // Reads the whole body into a String, which is what receiveClientResult receives.
            object = response.body().string();
        }
        catch (Exception e)
        {
            throw e;
        }
        return object;
    }
}
