/*
 * Supplies the HttpParams used by GetRequest and PostRequest. One static instance gets a 45 s
 * socket timeout and a 10 s connect timeout once, when the class loads, and each getHttpParams
 * call rewrites its user agent before returning it. Because every caller gets the same object, any
 * change made to it reaches all later requests.
 */
package com.quarovex.freeppsdk.http;

import com.quarovex.freeppsdk.util.Print;
import com.quarovex.freeppsdk.util.SystemInfo;
import com.quarovex.freeppstreamsdk.impl.FreePPSDKContext;

import java.util.Locale;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * <font color="red">private</font><br>
 * 请注意该类仅供内部使用，sdk使用者不要调用
 * http配置帮助类
 * 
 */
public class CommonHttpParams {
	private static HttpParams REQPARAMS = null;
	static {
		REQPARAMS = new BasicHttpParams();
		HttpConnectionParams.setSoTimeout(REQPARAMS, 45 * 1000);
		HttpConnectionParams.setConnectionTimeout(REQPARAMS, 10 * 1000);//连接超时时间
	}
	
	/**
	 * 获取配置
	 */
	public static HttpParams getHttpParams() {

		// Rebuilt on every call, so a FreePP ID that becomes available after start-up appears in
		// later requests.
		HttpProtocolParams.setUserAgent(REQPARAMS, UserAgent.getUserAgent());
		return REQPARAMS;
	}
	
	/**
	 * user agent配置当前手机信息，方便server端确认当前手机信息
	 *
	 */
	public static class UserAgent {
		
		static String TAG = UserAgent.class.getSimpleName();
		
		/**
		 * 返回当前手机的设备信息的字符串值
		 */
		public static String getUserAgent() {
			String freeppID = FreePPSDKContext.getFreePPID();
			
			StringBuilder sb = new StringBuilder();
			sb.append("FreeSDK").append("/");
			sb.append("2.1.0.23").append("(");
			// freeppid
			sb.append(freeppID == null ? "" : freeppID).append("; ");
			
			// 手机产品名称
			sb.append(SystemInfo.getDeviceModel()).append("; ");
			
			sb.append("Android ").append(SystemInfo.getOsVersion()).append("; ");
			sb.append(Locale.getDefault().toString()).append(")");
			
			String useragent = sb.toString();
			Print.v(TAG, "useragent = " + useragent);
			return useragent;
		}
	}
}
