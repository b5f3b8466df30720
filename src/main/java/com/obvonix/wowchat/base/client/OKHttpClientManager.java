/*
 * Sends form-encoded or multipart POST requests to the chat server and passes each reply to a
 * caller-supplied listener. A normal request goes from connectNetworkByPost through connection to
 * either the synchronous path or an AsyncTask, and both reach httpClientPostSyn. That method first
 * runs the system authentication call unless the request is that call, builds the form from
 * listener.setParam plus the stored tokens, and returns either the body string or the caught
 * Exception. The listener parses the body in receiveClientResult, then gets uploadUI with the
 * parsed value or clientError with the exception. The static isAuth flag, shared by every request,
 * lets later requests skip authentication once it has succeeded; the file upload path never
 * authenticates.
 */
package com.obvonix.wowchat.base.client;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.obvonix.wowchat.assemble.ChatApplication;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.base.util.ContactUtil;
import com.obvonix.wowchat.base.util.GenerateUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.rallera.base.util.LogUtil;

/**
 * 封装了 OKHttpClient 的网络请求
 */
public class OKHttpClientManager {
	
	/**
	 * Set to true only in auth's uploadUI, after a reply whose code equals CODE_SUCCESS; it is
	 * reset to false whenever that call fails.
	 */
	private static boolean isAuth = false;
	
	/**
	 * Callback order: setParam runs before the body is built, receiveClientResult gets the raw
	 * body, then uploadUI gets its return value or clientError gets any exception thrown along the
	 * way. On the async paths receiveClientResult runs on the background thread, while uploadUI
	 * and clientError run in onPostExecute.
	 */
	public interface HttpConnectionListener{
		void setParam(Map<String, String> params) throws Exception;  
		
		Object receiveClientResult(String result) throws Exception;
		
		void uploadUI(Object data); //通知UI更新
		
		void clientError(Exception e); //客户端错误通知
	}
	
	private static OkHttpClient getOKHttpClient(){
		// A new client is built for every request, with a one-minute connect timeout; read and
		// write timeouts keep the library defaults.
		OkHttpClient mOkHttpClient = new OkHttpClient();
		mOkHttpClient.setConnectTimeout(1, TimeUnit.MINUTES);
		return mOkHttpClient;
	}
	
	private static Request getPostRequest(String api, HttpConnectionListener listener) throws Exception{
		
		FormEncodingBuilder builder = new FormEncodingBuilder();
		Map<String, String> map = new HashMap<String, String>();
		if(listener != null)
			listener.setParam(map);
		
		String token = AppCommonUtil.SecretInformation.getToken();
		String authToken = AppCommonUtil.SecretInformation.getAuthToken();
		
		// The tokens are put after the listener's params, so a non-empty stored value overwrites
		// any listener key named "authtoken" or "token".
		if(!TextUtils.isEmpty(authToken)){
			map.put("authtoken", authToken);
		}
		
		if(!TextUtils.isEmpty(token)){
			map.put("token", token);
		}
		
		StringBuilder p = new StringBuilder();
		
		// HashMap order is unspecified, so the order of the fields in the body and the log can
		// vary; only the keys are logged, and every value is masked.
		for(String key : map.keySet()){
			builder.add(key, map.get(key));
			//参数值不写入日志
			p.append("&").append(key).append("=").append("***");
		}
		
		// This drops the leading "&": keys a and b give "&a=***&b=***", which becomes
		// "a=***&b=***". With no params the builder is empty, and the check avoids deleteCharAt(0)
		// throwing.
		if(!p.toString().isEmpty())
			p.deleteCharAt(0);
		
		RequestBody body = builder.build();
		
		String url = ChatApplication.ROOT_HOST_NAME + api;
		
		LogUtil.d("okhttp Request URL = " + url + "?" +p.toString());
		
		return new Request.Builder().url(url).post(body).build();
	}
	
	public static void connectNetworkByPostWithFile(String apiUrl, File fileList, HttpConnectionListener listener){
		connectionInternetByPostWithFile(apiUrl,fileList,listener);
	}
	
	public static void connectNetworkByPost(String api, HttpConnectionListener listener){
		connectNetworkByPost(api,listener,false);
	}
	
	/**
	 * When isSyc is true, the request and every callback run on the caller's thread and block it;
	 * when false, the request runs in an AsyncTask.
	 */
	public static void connectNetworkByPost(String api, HttpConnectionListener listener, boolean isSyc){
		connection(api, listener, isSyc);
	}
	
	private static void connection(String api, HttpConnectionListener listener, boolean isSyc){
		if(isSyc){
			connectionSync(api,listener);
		}else{
			connectionAsync(api,listener);
		}
	}
	
	private static void connectionSync(String api, HttpConnectionListener listener){
		
		// The value is either the response body String or the Exception caught in
		// httpClientPostSyn. An exception thrown by receiveClientResult or by uploadUI also
		// reaches clientError.
		Object data = httpClientPostSyn(api,listener);
		
		if(data instanceof Exception){
			if(listener != null){
				listener.clientError((Exception)data);
			}
		}else{
			if(listener != null){
				try{
					data = listener.receiveClientResult(data.toString());
					listener.uploadUI(data);
				}catch(Exception e){
					listener.clientError(e);
				}
			}
		}
	}
	
	private static void connectionAsync(final String api, final HttpConnectionListener listener){
		
		new AsyncTask<Void, Void, Object>(){

			@Override
			protected Object doInBackground(Void... params) {
				//执行连接请求
				Object data = null;
				
				try {
					data=httpClientPostSyn(api,listener);
					LogUtil.d("client result is " + data.toString());
					
				} catch (Exception e) {
					LogUtil.d("error is " + e.getMessage());
					return e;
				}
				
				// An Exception returned as a value skips parsing here and reaches onPostExecute
				// unchanged.
				if(listener != null && !(data instanceof Exception)){
					try{
						data = listener.receiveClientResult(data.toString());
					}catch(Exception e){
						LogUtil.d("receiveClientResult error " + e.toString());
						data = e;
					}
				}
				
				return data;
			}
			
			@Override
			protected void onPostExecute(Object data) {
				super.onPostExecute(data);
				
				// Dispatch is by type: an Exception goes to clientError, and anything else goes to
				// uploadUI, including null.
				if(data instanceof Exception){
					if(listener != null){
						listener.clientError((Exception)data);
					}
				}else{
					if(listener != null){
						listener.uploadUI(data);
					}
				}
			}
		}.execute(); 
	}
	
	/**
	 * Never throws. On a 2xx reply it returns the body text; a non-2xx reply closes the body and
	 * becomes an IOException describing the response, which is returned like any other caught
	 * exception.
	 */
	public static Object httpClientPostSyn(String api, final HttpConnectionListener listener){
		Object result = null;
		
		try{
			
			//除认证请求外,先做系统认证
			if(!api.equals(ChatApi.API_SYSTEM_AUTH)){
				// Authentication runs synchronously on this thread, so its authtoken is stored
				// before getPostRequest reads it. A failed authentication is reported only to its
				// own clientError, and this request still proceeds.
				auth();
			}
			
			OkHttpClient mOkHttpClient = getOKHttpClient();
			Request request = getPostRequest(api,listener);
			
			Response response = mOkHttpClient.newCall(request).execute();
			LogUtil.d("okhttp Response = " + response.toString());
			if (response.isSuccessful()) {
				
				String data = response.body().string();
				result = data;
				LogUtil.d("okhttp Response body = " + result);
				
			} else {
				LogUtil.d("okhttp Response unexpected = " + response);
				response.body().close();
				throw new IOException("Unexpected code " + response);
			}
		}catch(Exception e){
			result = e;
			LogUtil.d("okhttp Response exception = " + result);
		}
		
		return result;
	}
	
	//认证
	private static void auth(){
		
		// Once authentication has succeeded, every later request returns here without another
		// network call.
		if(isAuth){
			return ;
		}
		
		// The auth call passes true so that it finishes before the caller's request is built.
		connectNetworkByPost(ChatApi.API_SYSTEM_AUTH, new HttpConnectionListener() {
			@Override
			public void setParam(Map<String, String> params) throws Exception {
				
				int appid = AppCommonUtil.SecretInformation.getMataDateInt("appId");
				String appKey = AppCommonUtil.SecretInformation.getMataDateString("appKey");
				
				params.put("appid", String.valueOf(appid));
				// The server receives the MD5 hash of the metadata appKey, never the raw key.
				appKey = GenerateUtil.MD5Encode(appKey);
				params.put("appkey", appKey);
			}
			
			@Override
			public Object receiveClientResult(String result) throws Exception {
				
				LogUtil.d("result is " + result);
				JSONObject obj = new JSONObject(result);
				int code = obj.getInt("code");
				String authToken = "";
				// On success the authtoken is stored; optString yields an empty string if it is
				// absent. Any other code throws with the server's "desc" message, and that
				// exception is routed to clientError.
				if(code == ChatApi.CODE_SUCCESS){
					authToken = obj.optString("authtoken");
					AppCommonUtil.SecretInformation.setAuthToken(authToken);
				}else{
					throw new Exception(obj.getString("desc"));
				}
				
				return null;
			}
			
			@Override
			public void uploadUI(Object data) {
				// This is the only place isAuth becomes true. Contact loading is triggered once
				// per successful authentication.
				isAuth = true;
				
				//加载联系人
				ContactUtil.getInstance().loadContactInfo(); 
				
			}
			
			@Override
			public void clientError(Exception e) {
				// This is reached on a network error, a non-2xx reply or a non-success code, so
				// the next request retries authentication.
				isAuth = false;
				LogUtil.e("getAppKey error ", e);
			}
		}, true);
	}
	
	/**
	 * Always asynchronous and never calls auth(), so it relies on an authtoken stored by an
	 * earlier request.
	 */
	private static void connectionInternetByPostWithFile(final String api, final File file, final HttpConnectionListener listener){
		
		
		new AsyncTask<Void, Void, Object>() {

			@Override
			protected Object doInBackground(Void... params) {
				Object result ;
				
				try{
					OkHttpClient client = getOKHttpClient();
					MultipartBuilder multipartBuilder = new MultipartBuilder();
					multipartBuilder.type(MultipartBuilder.FORM);
					// The file's name serves as both the form field name and the filename.
					multipartBuilder.addFormDataPart(file.getName(), file.getName(), RequestBody.create(MultipartBuilder.FORM, file));
					
					Map<String, String> map = new HashMap<String, String>();
					
					if(listener != null){
						listener.setParam(map); //set params
					}
					
					// Parts are appended, not replaced, so a listener key named "authtoken" or
					// "token" is sent alongside the stored one.
					for(String key : map.keySet()){
						multipartBuilder.addFormDataPart(key, map.get(key));
					}
					
					String token = AppCommonUtil.SecretInformation.getToken();
					String authToken = AppCommonUtil.SecretInformation.getAuthToken();
					
					if(!TextUtils.isEmpty(authToken)){
						multipartBuilder.addFormDataPart("authtoken", authToken);
					}
					
					if(!TextUtils.isEmpty(token)){
						multipartBuilder.addFormDataPart("token", token);
					}
					
					RequestBody body = multipartBuilder.build();
					String url = ChatApplication.ROOT_HOST_NAME + api;
					LogUtil.d("client url is " + url);
					Request request = new Request.Builder().url(url).post(body).build();
					Response response = client.newCall(request).execute();
					
					if(response.isSuccessful()){
						String json = response.body().string();
						LogUtil.d("result :" + json);
						result = json;
						if(listener != null){
							try{
								result = listener.receiveClientResult(result.toString());
							}catch(Exception e){
								LogUtil.d("receiveClientResult error " + e.toString());
								result = e;
							}
						}
					}else{
						response.body().close();
						// Unlike httpClientPostSyn, a non-2xx reply yields a generic exception
						// without the status.
						result  =  new Exception("connection error ");
					}
					
				}catch(Exception e){
					result = e;
				}
				
				return result;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// The same dispatch as the form path: an Exception goes to clientError, any other
				// result goes to uploadUI.
				if(result instanceof Exception){
					if(listener != null){
						listener.clientError((Exception)result);
					}
				}else{
					if(listener != null){
						listener.uploadUI(result);
					}
				}
			};
		}.execute();
	}
	
}
