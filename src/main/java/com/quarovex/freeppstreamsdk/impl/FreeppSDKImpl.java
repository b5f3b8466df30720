/*
 * Implements account binding, account-to-ID lookup, one-to-one and group messaging, and receipt
 * reporting as HTTP POST calls to servers whose addresses and session are kept in the local
 * profile store read through DBHelpUtil. initialize must run first: it stores the app key and
 * listener, starts the handler thread behind AsyncRequestThread and registers for push
 * notifications. bindAppAccount then resolves a CS server, binds the account, saves the server's
 * answer as the profile and connects PushService. Later calls either run their request at once on
 * the caller's thread, or queue it on the handler thread, whose results come back through
 * httpExecuteResult by request type. A push notification starts retrieveMessage, which fetches,
 * parses, acknowledges and dispatches messages, and every outcome is reported through a per-thread
 * last error code.
 */
package com.quarovex.freeppstreamsdk.impl;

import android.content.Context;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.quarovex.freeppmobile.device.adapter.AudioModeAdapterManager;
import com.quarovex.freeppsdk.EventListener;
import com.quarovex.freeppsdk.FreeppSDK;
import com.quarovex.freeppsdk.Group;
import com.quarovex.freeppsdk.GroupMessage;
import com.quarovex.freeppsdk.JoinGroupMessage;
import com.quarovex.freeppsdk.LeaveGroupMessage;
import com.quarovex.freeppsdk.Message;
import com.quarovex.freeppsdk.MessageOfRead;
import com.quarovex.freeppsdk.MessageOfReciver;
import com.quarovex.freeppsdk.MimeType;
import com.quarovex.freeppsdk.OneToOneMessage;
import com.quarovex.freeppsdk.db.DBHelpUtil;
import com.quarovex.freeppsdk.entity.MessageEntity;
import com.quarovex.freeppsdk.entity.SessionEntity;
import com.quarovex.freeppsdk.http.BaseRequest;
import com.quarovex.freeppsdk.http.HttpUtil;
import com.quarovex.freeppsdk.http.PostRequest;
import com.quarovex.freeppsdk.http.ReqResponse;
import com.quarovex.freeppsdk.util.Capability;
import com.quarovex.freeppsdk.util.CsLoginAESUtil;
import com.quarovex.freeppsdk.util.Print;
import com.quarovex.freeppsdk.util.RandomUtil;
import com.quarovex.freeppsdk.util.SystemInfo;
import com.quarovex.freeppsdk.util.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpHost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract, so only a subclass can be instantiated; it also receives push notifications as an
 * FpsMessageReceivedListener and answers each one by fetching messages from the push API server.
 */
public abstract class FreeppSDKImpl extends FreeppSDK implements FpsMessageReceivedListener {

	 /**
	  * Set by initialize and read by every callback path; each use checks it for null first, so no
	  * listener simply means events are dropped.
	  */
	 protected EventListener m_freeppSdkEventListener = null;
	 /**
	  * Concurrent map so the handler thread and app threads can read parameters together; the
	  * constructor seeds the defaults, and setParameter never overwrites "version" or
	  * "max_group_member".
	  */
	 private Map<String, String> m_parameters = new ConcurrentHashMap<String, String>();
	 /**
	  * Each thread has its own code, starting at 0, so the app must call getLastErrorCode on the
	  * same thread that made the failing call; codes set while handling queued requests land on
	  * the handler thread instead.
	  */
	 private static final ThreadLocal<Integer> LAST_ERROR_CODE = new ThreadLocal<Integer>() {
	        protected Integer initialValue() {
	            return 0;
	        }
	 };
	    
	 /**
	  * Seeds the default parameters; the audio mode is read once here from the
	  * AudioModeAdapterManager singleton and is not refreshed later.
	  */
	 protected FreeppSDKImpl(){
	        m_parameters.put("version", "2.1.0.23");
	        m_parameters.put("call_timeout",String.valueOf(45L));
	        m_parameters.put("max_group_member",String.valueOf(150));
	        m_parameters.put("key.audio.mode", String.valueOf(AudioModeAdapterManager.getInstance().getAudioMode()));
	        m_sdkAccount = new SDKAccount();
	 }
	
        /**
         * Written by the bind paths, convertHttpResultCode and resetCurrentAccount, and read from
         * the handler thread inside the posted tasks; volatile so those reads see the latest
         * write.
         */
        private  volatile boolean m_isAppAccountBound = false;
    
	    /**
	     * Doubles as a guard, since it records -15 when unbound and 0 when bound, so a public
	     * method that starts with it both checks and sets the error code in one call.
	     */
	    public boolean isAppAccountBound() {
	        if (!m_isAppAccountBound) {
	            LAST_ERROR_CODE.set(-15);
	        } else {
	            LAST_ERROR_CODE.set(0);
	        }
	        return m_isAppAccountBound;
	    }
	    
	    

       /**
        * Counter behind getNextRequestId; only touched inside that synchronized method.
        */
       private long m_serialNumber = 0L;
       
      @Override
      public boolean initialize(Context c,String appKey, EventListener listener) {
    	  // The listener is stored even when the arguments fail validation, so it may be replaced
    	  // with null by a later failing call.
    	  LAST_ERROR_CODE.set(0);
          m_freeppSdkEventListener = listener;
          boolean flag = false;
          if((c == null) || (TextUtils.isEmpty(appKey))) {
        	  LAST_ERROR_CODE.set(-11);
          } else {
        	  m_appKey = appKey;
        	  // The handler thread is created only on the first successful call and reused
        	  // afterwards; every method that queues work needs it, so none of them may run before
        	  // initialize.
        	  if(m_asyncRequestThread == null) {
        		  HandlerThread thread = new HandlerThread("FreePPSDK_Thread");
        		  thread.start();
        		  m_asyncRequestThread = new AsyncRequestThread(this, thread.getLooper());
        	  }       	  
        	  //register fps message listener
        	  PushService.getInstance().registerFpsMessageListener(this);
        	  flag = true;
          }
          return flag;
      }
        
      /**
       * Null until initialize succeeds; checkMyProfile, the send methods, reportMessageStatus and
       * downloadMessageAttachment post to it.
       */
      private AsyncRequestThread  m_asyncRequestThread;
      private String m_appKey;
      
   
      /**
       * Fails on a null or empty array, or on the first null or empty item; example: ("a", "")
       * returns false and sets -11. On success it leaves the error code untouched, so callers
       * reset it themselves beforehand.
       */
      protected boolean notEmptyOrSetLastErrorCode(String... parameters) {
    	  boolean ret = true;
    	  if ((parameters == null) || (parameters.length == 0)) {
    		  ret = false;
    	  } else {
    		  for (String item : parameters) {
    			  if (TextUtils.isEmpty(item)) {
    				  ret = false;
    				  break;
    			  }
    		  }
    	  }
    	  if (!ret) {
    		  LAST_ERROR_CODE.set(-11);
    	  }
    	  return ret;
      }
      
      
      
      @Override
      public synchronized String bindAppAccount(String appAccount, String callerNumber,String callerName) {
    	  LAST_ERROR_CODE.set(0);
    	  String freepp = null;
    	  // m_appKey is only set by initialize, so a bind before initialize fails here with -11.
    	  if (!notEmptyOrSetLastErrorCode(appAccount,m_appKey)) {
    		  return freepp;
    	  }
    	  // same app key and account already bound: reuse the stored profile
    	  String app_key = DBHelpUtil.getProfileValue("_appkey");
  		  String app_account = DBHelpUtil.getProfileValue("_app_account");
  		  
  		  // The cache is reused only when both the stored app key and the stored account match the
  		  // current ones.
  		  if (Utils.notEmpty(app_key,app_account) && app_key.equals(m_appKey) && app_account.equals(appAccount)) {
  			  freepp = DBHelpUtil.getProfileValue("freepp");
  			  Print.d(TAG, appAccount + " already login, freepp=" + freepp);
  			  String fpsServer = DBHelpUtil.getProfileValue("fps_server");    
			  String fpsPort = DBHelpUtil.getProfileValue("fps_server_port"); 
			  String pw = DBHelpUtil.getProfileValue("pw");
		        String channel = DBHelpUtil.getProfileValue("_channel");
		        // The stored pw is encrypted with the challenge, which was saved under "_channel"
		        // during the fresh bind, so the same key decrypts it here.
		        String password = CsLoginAESUtil.decryptDatas(channel, pw);
		        String callernameGet=DBHelpUtil.getProfileValue("callerName");
		        String callernumber=DBHelpUtil.getProfileValue("callerNumber");
		        // Keeps only the text before the marker constant, the same cut the fresh-bind path
		        // makes.
		        password = password.substring(0, password.indexOf("921036e06291b11b3af79f794c6e4d3c"));
		        m_sdkAccount.setAppAccount(appAccount);
		        m_sdkAccount.setFreeppID(freepp);
		        m_sdkAccount.setPassword(password);
		        m_sdkAccount.setCallerNumber(callernumber);
		        m_sdkAccount.setCallerName(callernameGet);
		        m_isAppAccountBound = true;
			      Print.i(TAG,"ip : " + fpsServer + ", port : " + fpsPort
		        		+ ", freepp : " + freepp);
	              // The push connection uses the server and port stored by the last bind or
	              // profile refresh.
	              PushService.getInstance().connect(fpsServer, fpsPort,freepp);
	           return freepp;
  		  }
    	  
    	  // Comes from the "rootcs" parameter, or else from the profile; with neither, the bind
    	  // fails with -17 before any request is made.
    	  String rootCs = getRootCsAddress();
    	  if(TextUtils.isEmpty(rootCs)) {
    		  setLastErrorCode(-17);
    		  return freepp;
    	  }
    	  // Step one: the root CS answers with the address of the CS server under the key "cs";
    	  // mobile and cc are sent empty.
    	  BaseRequest request = new PostRequest(0, getNextRequestId(),new HttpHost(getRootCsAddress()), "/rootcs/2.0/get_cs_address.php");
    	  request.m_params.put("appkey", m_appKey);
    	  request.m_params.put("mobile", "");
    	  request.m_params.put("cc", "");
    	  
    	  ReqResponse response = HttpUtil.execute(request);
    	  int ret = response.getResultCode();
          if (ret != 0) {
        	  // Any nonzero result is translated into an SDK error code, and the bind returns
        	  // null; the same pattern follows each of the next two requests.
        	  convertHttpResultCode(ret);
        	  return freepp;
          }
          	String csIp = response.getHttpValue().get("cs");
          	Print.d(TAG, "csIp = " + csIp);
          	
          	// Step two: the CS server checks the account and returns the challenge used to encrypt
          	// the password.
          	BaseRequest request1 = new PostRequest(0,getNextRequestId(),new HttpHost(csIp), "/cs/2.0/app_check_account.php");
          	request1.m_params.put("appkey", m_appKey);
          	request1.m_params.put("account", appAccount);
          	
          	response = HttpUtil.execute(request1);
          	ret = response.getResultCode();
    		if( ret != 0) {
    			convertHttpResultCode(ret);
    			return freepp;
    		}
    		
    		String challenge = response.getHttpValue().get("challenge");
    		// A random 8-character password is made here and sent to the server only in encrypted
    		// form, with the challenge as the key.
    		String passwd = RandomUtil.generatePassword(8);
    		Print.d(TAG, "challenge = " + challenge);
    		
    		BaseRequest request2 = new PostRequest(0, getNextRequestId(), new HttpHost(csIp), "/cs/2.0/app_bind_account.php");
    		request2.m_params.put("appkey", m_appKey);
    		request2.m_params.put("account", appAccount);
    		request2.m_params.put("pw", CsLoginAESUtil.encryptDatas(challenge, passwd));
    		request2.m_params.put("cb", Integer.toString(Capability.getCapability()));
    		request2.m_params.put("pushsvc", "4");
    		request2.m_params.put("mid", "");
    		request2.m_params.put("os", SystemInfo.getOsName());
    		request2.m_params.put("ov", SystemInfo.getOsVersion());
    		request2.m_params.put("mf", SystemInfo.getManufacturer());
    		request2.m_params.put("md", SystemInfo.getDeviceModel());
    		request2.m_params.put("vr", "2.1.0.23");
    		
    		response = HttpUtil.execute(request2);
    		ret = response.getResultCode();
    		if ((response.getResultCode()) != 0) {
    			convertHttpResultCode(ret);
    			return freepp;
    		}
    		Print.i(TAG, response.getHttpValue());
    		// Every key of the bind response is copied, and the local keys added below overwrite
    		// any server key with the same name; later calls read session and server addresses
    		// from this saved profile.
    		Map<String, String> map = response.getHttpValue();
    		freepp = map.get("freepp");
    		Map<String, String> saveData = new HashMap<String, String>();
    		for(Iterator<Map.Entry<String, String>> it = map.entrySet().iterator(); it.hasNext(); ) {
    			Map.Entry<String, String> entry = it.next();
    			saveData.put(entry.getKey(), entry.getValue());
    		}
    		
    		saveData.put("_appkey", m_appKey);
    		saveData.put("_app_account", appAccount);
    		saveData.put("cs_server", csIp);
    		saveData.put("_channel", challenge);
    		saveData.put("callerNumber", callerNumber);
    		saveData.put("callerName", callerName);
    		DBHelpUtil.insertOrUpdateProfile(saveData);
    		//success bind 
    		m_isAppAccountBound = true;
    		// These values come straight from the bind response, since saveData holds a copy of
    		// it.
    		String fpsServer = saveData.get("fps_server");    
    		String fpsPort = saveData.get("fps_server_port"); 
    		String pw = saveData.get("pw");
    		String channel = saveData.get("_channel");
	        // The pw here is the value in the bind response, decrypted with the same challenge
	        // that encrypted the request.
	        String password = CsLoginAESUtil.decryptDatas(channel, pw);
	        // the decrypted value carries an identifier suffix that is cut off here
	        password = password.substring(0, password.indexOf("921036e06291b11b3af79f794c6e4d3c"));
	            
	            m_sdkAccount.setAppAccount(appAccount);
	            m_sdkAccount.setFreeppID(freepp);
	            m_sdkAccount.setPassword(password);
	            m_sdkAccount.setCallerNumber(callerNumber);
	            m_sdkAccount.setCallerName(callerName);
	            m_isAppAccountBound = true;
		    Print.i(TAG,"ip : " + fpsServer + ", port : " + fpsPort
		        		+ ", freepp : " + freepp);
	              PushService.getInstance().connect(fpsServer, fpsPort,freepp);
    		return freepp;
      }
    	  
      
    @Override
    public Map<String, String> queryFreePPIDByAppAccount(String... appAccounts) {
    	if(!isAppAccountBound()) {
    		return null;
    	}
    	if(!notEmptyOrSetLastErrorCode(appAccounts)) {
    		return null;
    	}
    	try{
    		
    		Map<String, String> map = new HashMap<String, String>();
    		JSONObject jo = new JSONObject();
    		JSONArray ja = new JSONArray();
    		for (String account : appAccounts) {
    			String freepp = DBHelpUtil.getFreePPIDFromAccountCacheTable(account);
    			if (TextUtils.isEmpty(freepp)) {
					JSONObject acc = new JSONObject();
					acc.put("account", account);
					ja.put(acc);
    			} else {
    				map.put(account, freepp);
    			}
    		}
    		
    		if (ja.length() == 0) {
    			return map;
    		}
    		jo.put("items", ja);
    		
    		// Uses the CS server and session saved in the profile by the last bind.
    		BaseRequest requset = new PostRequest(0,getNextRequestId(), new HttpHost(DBHelpUtil.getProfileValue("cs_server")),"/cs/2.0/getfreepp_from_appaccount.php");
    		requset.m_params.put("session", DBHelpUtil.getProfileValue("session"));
    		requset.m_params.put("appaccounts", jo.toString());
    		
    		ReqResponse response = HttpUtil.execute(requset);
    		int ret = response.getResultCode();
    		if( ret != 0) {
    			convertHttpResultCode(ret);
    			return null;
    		}
    		
    		// The server returns "items" as a JSON array string of objects carrying appaccount and
    		// freepp, which are added to the map keyed by account.
    		String result = response.getHttpValue().get("items");
    		Print.d(TAG, "result = " + result);
    		
    		JSONArray jaa = new JSONArray(result);
    		int len = jaa.length();
    		for (int i = 0; i < len; i++) {
    			JSONObject joo = jaa.getJSONObject(i);
    			String acc = joo.getString("appaccount");
    			String freepp = joo.getString("freepp");
    			map.put(acc, freepp);
    		}
    		
    		return map;
        } catch (JSONException e) {
        	// Malformed JSON in either direction is reported as -11 and the method returns null.
        	LAST_ERROR_CODE.set(-11);
        }
    	
    	return null;
    	
    }
    
   @Override
   public Map<String, String> queryAppAccountByFreePPID(String... freeppIds) {
	   if(!isAppAccountBound()) {
    		return null;
    	}
    	if(!notEmptyOrSetLastErrorCode(freeppIds)) {
    		return null;
    	}
    	try {
    		Map<String, String> map = new HashMap<String, String>();
    		JSONArray ja = new JSONArray();
    		for (String freeppId : freeppIds) {
    			String appAccount = DBHelpUtil.getAppAcountFromAccountCacheTable(freeppId);
    			if (TextUtils.isEmpty(appAccount)) {
    				JSONObject acc = new JSONObject();
    				acc.put("freepp", freeppId);
    				ja.put(acc);
    			} else {
    				map.put(freeppId, appAccount);
    			}
    			
    		}

    		if (ja.length() == 0) {
    			return map;
    		}
    		BaseRequest requset = new PostRequest(0,getNextRequestId(), new HttpHost(DBHelpUtil.getProfileValue("cs_server")),"/cs/2.0/getappaccount_from_freepp.php");
    		requset.m_params.put("session", DBHelpUtil.getProfileValue("session"));
    		requset.m_params.put("version", "2.1");
    		requset.m_params.put("freepps", ja.toString());
    		
    		ReqResponse response = HttpUtil.execute(requset);
    		int ret = response.getResultCode();
        	if(ret != 0 ) {
        		convertHttpResultCode(ret);
        		return null;
        	}
        	// Unlike the reverse lookup, this reads the whole response body as JSON, and its items
        	// use the short keys frp and aac.
        	String result = response.getJsonResult();
        	JSONObject jo = new JSONObject(result);
        	
        	Print.d(TAG, "result = " + result);
        	JSONArray jaa = jo.getJSONArray("items");
        	int len = jaa.length();
        	for (int i = 0; i < len; i++) {
    			JSONObject joo = jaa.getJSONObject(i);
    			String freepp = joo.getString("frp");
    			String account = joo.getString("aac");
    			
    			DBHelpUtil.insertOrUpdateAccountCache(account, freepp);
    			map.put(freepp, account);
    		}
        	return map;
        	
    	} catch (JSONException e) {
    		LAST_ERROR_CODE.set(-11);
    	}
    	return null;
    }
    				
   //Convert Http ResponseCode to LastErrorCode
    
    protected int convertHttpResultCode(int httpResultCode) {
		switch(httpResultCode) {
		case -9999:
			LAST_ERROR_CODE.set(-1);
			break;
		case -404:
		case 9999:
		case 300003:
		case 300004:
		case 399999:
			LAST_ERROR_CODE.set(-4);
			break;
		case -1:
			LAST_ERROR_CODE.set(-7);
			break;
		case 0: 
			LAST_ERROR_CODE.set(0);
			break;
		case 1007:
		case 5001:
		case 5002:
		case 5010:
		case 5011:
		case 5012:
		case 5013:
		case 22002:
		case 22999:
			LAST_ERROR_CODE.set(-11);
			break;
		case 1011:
		case 10003:
			LAST_ERROR_CODE.set(-12);
			// the binding is no longer valid: drop it and notify the app
			m_isAppAccountBound=false;
			// Removing these three keys makes the cached check in bindAppAccount fail, so the next
			// bind runs the full server exchange.
			DBHelpUtil.removeProfile("_appkey");
			DBHelpUtil.removeProfile("_app_account");
			DBHelpUtil.removeProfile("freepp");
			getSdkAccount().clear();
			PushService.getInstance().disconnect();
			if (getFreeppSdkEventListener() != null) {
				getFreeppSdkEventListener().onSystemEvent(1);
			}
			break;
		case 1019:
			LAST_ERROR_CODE.set(-13);
			// logged in on another device: drop the binding and notify the app
			m_isAppAccountBound=false;
			DBHelpUtil.removeProfile("_appkey");
			DBHelpUtil.removeProfile("_app_account");
			DBHelpUtil.removeProfile("freepp");
			PushService.getInstance().disconnect();
			getSdkAccount().clear();
			if (getFreeppSdkEventListener() != null) {
				getFreeppSdkEventListener().onSystemEvent(2);
			}
			break;
		case 2014:
		case 3001:
			LAST_ERROR_CODE.set(-20);
			break;
		case 3002:
			LAST_ERROR_CODE.set(-21);
			break;
		case 5004:
			LAST_ERROR_CODE.set(-30);
			break;
		case 300005:
			LAST_ERROR_CODE.set(-10);
			break;
		default:
			LAST_ERROR_CODE.set(-5);
			break;
		}
		return LAST_ERROR_CODE.get();
    }
    
/**
 * Created in the constructor and filled by each bind; cleared when the server invalidates the
 * binding.
 */
private  SDKAccount m_sdkAccount;
    
    /**
     * Runs the profile refresh asynchronously on the handler thread; the caller receives no
     * result.
     */
    public void checkMyProfile() {
    	m_asyncRequestThread.post(check_my_profile);
    }
    
    /**
     * Refreshes the stored profile: it resolves the CS server again through the root CS, fetches
     * the profile, saves it with the new cs_server and reconnects push with any changed server
     * data. If the root CS request fails, the task ends without setting an error code.
     */
    private Runnable check_my_profile = new Runnable() {
		
		@Override
		public void run() {
			if(!isAppAccountBound()) {
				Print.w(TAG, "checkMyProfile appKey was null.");
				return;
			}
			if(!notEmptyOrSetLastErrorCode(m_appKey)) {
				Print.w(TAG, "checkMyProfile appKey was null.");
				return;
			}
			String rootCS = getRootCsAddress();
			if(TextUtils.isEmpty(rootCS)) {
				Print.w(TAG, "rootCs was nul");
				return;
			}
			
			HttpHost rootCs = new HttpHost(rootCS);
			BaseRequest request = new PostRequest(0, getNextRequestId(), rootCs, "/rootcs/2.0/get_cs_address.php");
			request.m_params.put("appkey", m_appKey);
			request.m_params.put("mobile", "");
			request.m_params.put("cc", "");
			ReqResponse response =  HttpUtil.execute(request);
			
			if(response.getResultCode() == 0) {
				String csIp = response.getHttpValue().get("cs");
	        	BaseRequest requset = new PostRequest(0, getNextRequestId(), new HttpHost(csIp), "/cs/2.0/get_my_profile.php");
	        	HashMap<String, String> params = new HashMap<String, String>();
	        	params.put("session", DBHelpUtil.getProfileValue("session"));
	    		params.put("cb", Integer.toString(Capability.getCapability()));
	    		params.put("ov", SystemInfo.getOsVersion());
	    		params.put("vr", "2.1.0.23");
	    		params.put("pro", "0");
	    		params.put("mid", getSdkAccount().getFreeppID());
	    		
	    		// Replaces the request's parameter map wholesale rather than adding to it.
	    		requset.m_params = params;
	    		response = HttpUtil.execute(requset);
	            if (response.getResultCode() == 0) {
	            	
	            // Checked again after the request, so a profile is not written if the binding was
	            // dropped while it ran.
	            if (!isAppAccountBound()){
	            	 return;
	             }
	            	Print.i(TAG, response.getHttpValue());
	            	Iterator<Map.Entry<String, String>> it = response.getHttpValue().entrySet().iterator();
	            	Map<String, String> saveData = new HashMap<String, String>();
	    			while(it.hasNext()) {
	            		Map.Entry<String, String> entry = it.next();
	            		saveData.put(entry.getKey(), entry.getValue());
	            	}
	    			saveData.put("cs_server", csIp);
	            	DBHelpUtil.insertOrUpdateProfile(saveData);
	            	String freepp = getSdkAccount().getFreeppID();
	            	
	            	String fpsServer = saveData.get("fps_server");    
	  			    String fpsPort = saveData.get("fps_server_port"); 
	  			
	  			   Print.i(TAG,"checkMyProfile ip : " + fpsServer + ", port : " + fpsPort
		        		+ ", freepp : " + freepp);
	  		     PushService.getInstance().connectInfroChange(fpsServer, fpsPort,freepp);
	            	
	            } else {
	            	// This may drop the binding for codes 1011, 10003 or 1019; the error code is
	            	// set on the handler thread.
	            	convertHttpResultCode(response.getResultCode());
	            	
	            }
	            
			}
			
		}

	};
    
    @Override
    public int setParameter(String key, String value) {
    	LAST_ERROR_CODE.set(0);
    	if (!notEmptyOrSetLastErrorCode(key, value)) {
    		return -11;
    	}
      if(("version").equals(key) || ("max_group_member").equals(key)) {
   	     //only used internal to set 
        } else {
     	   this.m_parameters.put(key, value);
        }
        if ("rootcs".equals(key)) {
        	DBHelpUtil.insertOrUpdateProfile(key, value);
        }
        return 0;
    }
    
    @Override
    public String getParameter(String key) {
    	LAST_ERROR_CODE.set(0);
    	if (!notEmptyOrSetLastErrorCode(key)) {
    		LAST_ERROR_CODE.set(-16);
    		return null;
    	}
    	return m_parameters.get(key);
    }
    
    @Override
    public void clearMessage(String messageID) {
    	if (!isAppAccountBound()) {
    		return;
    	}
    	if (!notEmptyOrSetLastErrorCode(messageID)) {
    		return;
    	}
    	DBHelpUtil.clearMessageCache(messageID);
    }
    
    @Override
    public String createGroupChat(String groupName,String[] memberArray) {
        String convid = null;
        if (!isAppAccountBound()) {
            return convid;
        }
        if (!notEmptyOrSetLastErrorCode(memberArray)) {
            return convid;
        }
        if (!notEmptyOrSetLastErrorCode(groupName)) {
        	return convid;
        }
        
        BaseRequest request = new PostRequest(0, getNextRequestId(),new HttpHost(DBHelpUtil.getProfileValue("mobile_api_server")), "/freeppmobile/2.0/create_mms_group.php");
        
        StringBuilder builder = new StringBuilder();
        for (String mem : memberArray) {
        	if (builder.length() != 0) {
        		builder.append(",");
        	}
        	builder.append(mem);
        }
        
        request.m_params.put("css", DBHelpUtil.getProfileValue("session"));
        request.m_params.put("member", "");
        request.m_params.put("groupname", groupName);
        request.m_params.put("pro", "0");
        request.m_params.put("freeppmember", builder.toString());
        ReqResponse res = HttpUtil.execute(request);
        int ret = res.getResultCode();
        if (ret != 0) {
        	convertHttpResultCode(ret);
        	return convid;
        }
        
        convid = res.getHttpValue().get("group");
        DBHelpUtil.insertOrUpdateSessionTable(convid, DBHelpUtil.getProfileValue("mobile_api_server"), 
        		Integer.parseInt(DBHelpUtil.getProfileValue("mobile_api_server_port")), 1, getSdkAccount().getFreeppID());
        
        return convid;
    }
    
    @Override
    public String sendMessage(String destID,String mimeType,String textContent,String filePath,String messageId) {

    	String s = null;
        if (!isAppAccountBound()) {
            return s;
        }
        if (!notEmptyOrSetLastErrorCode(destID, mimeType)) {
        	return s;
        }
        MimeType mt = MimeType.buildMimeType(mimeType);
        if (mt.isFile()) {
        	File file = new File(filePath);
        	if (!file.exists() || !file.isFile() || !file.canRead()) {
        		LAST_ERROR_CODE.set(-22);
        		return s;
        	}
        }
        // no ID given, then create one
        if(TextUtils.isEmpty(messageId)) {
        	// Generated IDs begin with the own freepp ID, so they meet the same rule enforced on
        	// IDs given by the caller.
        	messageId = createMsgSerialNum(getSdkAccount().getFreeppID());
        } else {
        	// a given ID must start with the own freepp ID
        	if (!messageId.startsWith(getSdkAccount().getFreeppID())) {
        		LAST_ERROR_CODE.set(-11);
        		return s;
        	}
        }
        
        HttpHost host = new HttpHost(DBHelpUtil.getProfileValue("mobile_api_server"));
        String requestId = messageId;
        // Type 1 routes the result to onSendMessageEvent in httpExecuteResult; because the message
        // ID is the request ID, the event can be matched to this call.
        BaseRequest req = new PostRequest(1, messageId,host,"/freeppmobile/2.0/send_mms.php");
        req.m_params.put("css", DBHelpUtil.getProfileValue("session"));
        req.m_params.put("id",requestId);
        req.m_params.put("freeppdst", destID);
        req.m_params.put("mobiledst", "");
        req.m_params.put("srcappname","ipphone");
        req.m_params.put("mime",mimeType);
        req.m_params.put("ver", "2");
        req.m_params.put("pro", "0");
        req.m_params.put("time", Long.toString(System.currentTimeMillis()));
        // A null text is sent as an empty string.
        req.m_params.put("text", textContent == null?"":textContent);
        // For files, the file's name and length are sent, and the file itself is attached to the
        // request.
        if(mt.isFile()) {
        	File file = new File(filePath);
        	req.m_params.put("filename", file.getName());
        	req.m_params.put("duration","0");
        	req.m_params.put("size", Long.toString(file.length()));
        	req.m_files.put("file", file);
        }
        m_asyncRequestThread.executeReq(req);
        return messageId;
    }
    
    
    @Override
    public String sendGroupMessage(String destGroupID,String mimeType,String textContent,String filePath,String messageId) {
    	String s = null;
        if (!isAppAccountBound()) {
            return s;
        }
        if (!notEmptyOrSetLastErrorCode(destGroupID, mimeType)) {
        	return s;
        }

        MimeType mt = MimeType.buildMimeType(mimeType);
        if (mt.isFile()) {
        	File file = new File(filePath);
        	if (!file.exists() || !file.isFile() || !file.canRead()) {
        		LAST_ERROR_CODE.set(-22);
        		return s;
        	}
        }
        
        SessionEntity entity = DBHelpUtil.getSessionEntity(destGroupID);
        if ((entity == null) || !entity.isGroupSession()) {
        	LAST_ERROR_CODE.set(-11);
        	return s;
        }

        if(TextUtils.isEmpty(messageId)) {
        	messageId = createMsgSerialNum(getSdkAccount().getFreeppID());
        } else {
        	// a given ID must start with the own freepp ID
        	if (!messageId.startsWith(getSdkAccount().getFreeppID())) {
        		LAST_ERROR_CODE.set(-11);
        		return s;
        	}
        }
        
        HttpHost host = new HttpHost(entity.getServerIP());
        String requestId = messageId;
        BaseRequest req = new PostRequest(1, messageId,host,"/freeppmobile/2.0/send_mms_group.php");
        req.m_params.put("group", destGroupID);
        req.m_params.put("css", DBHelpUtil.getProfileValue("session"));
        req.m_params.put("id", requestId);
        req.m_params.put("srcappname", "ipphone");
        req.m_params.put("mime", mimeType);
        req.m_params.put("ver", "2");
        req.m_params.put("pro", "0");
        req.m_params.put("time", Long.toString(System.currentTimeMillis()));
        req.m_params.put("text", textContent == null?"":textContent);
        //binary message
        if(mt.isFile()) {
        	File file = new File(filePath);
	        req.m_params.put("duration", "0");
	        req.m_params.put("filename", file.getName());
	        req.m_params.put("size", Long.toString(file.length()));
	        req.m_files.put("file", file);
        }
        m_asyncRequestThread.executeReq(req);
        return messageId;
    }
    
    @Override
    public int joinGroupChat(String groupID,String[] members) {

    	if (!isAppAccountBound()) {
    		return -15;
    	}
    	if (!notEmptyOrSetLastErrorCode(members) || !notEmptyOrSetLastErrorCode(groupID)) {
    		return -11;
    	}
    	SessionEntity entity = DBHelpUtil.getSessionEntity(groupID);
        if ((entity == null) || !entity.isGroupSession()) {
        	LAST_ERROR_CODE.set(-11);
        	return -11;
        }
        StringBuilder freepps = new StringBuilder();
        for (String mem : members) {
        	if (freepps.length() != 0) {
        		freepps.append(",");
        	}
        	freepps.append(mem);
        }
    	String requestId = getNextRequestId();
    	BaseRequest req = new PostRequest(0, requestId, new HttpHost(entity.getServerIP()),"/freeppmobile/2.0/join_mms_group.php");
    	req.m_params.put("css", DBHelpUtil.getProfileValue("session"));
    	req.m_params.put("group", groupID);
    	req.m_params.put("member", "");
    	req.m_params.put("freeppmember", freepps.toString());
    	req.m_params.put("pro","0");
    	ReqResponse res = HttpUtil.execute(req);
    	int ret = res.getResultCode();
    	if (ret != 0) {
    		ret = convertHttpResultCode(ret);
    	}
		return ret;
    }
    
    @Override
    public int leaveGroupChat(String groupID,String[] members) {
    	if (!isAppAccountBound()) {
    		return -15;
    	}
    	if (!(notEmptyOrSetLastErrorCode(members)) || !notEmptyOrSetLastErrorCode(groupID) ) {
    		return -11;
    	}
    	SessionEntity entity = DBHelpUtil.getSessionEntity(groupID);
        if ((entity == null) || !entity.isGroupSession()) {
        	LAST_ERROR_CODE.set(-11);
        	return -11;
        }
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(0, requestId,new HttpHost(entity.getServerIP()), "/freeppmobile/2.0/leave_mms_group.php");
        StringBuilder mems = new StringBuilder();
        for (String m : members) {
        	if (mems.length() != 0) {
        		mems.append(",");
        	}
        	mems.append(m);
        }
        req.m_params.put("css", DBHelpUtil.getProfileValue("session"));
        req.m_params.put("freeppmember", mems.toString());
        req.m_params.put("group", groupID);
        ReqResponse res = HttpUtil.execute(req);
        int ret = res.getResultCode();
    	if (ret != 0) {
    		ret = convertHttpResultCode(ret);
    	   }
    	    return ret;
    }
    
    @Override
    public int reportMessageStatus(String sendId, String msgId, int status) {
    	
    	if (!isAppAccountBound()) {
    		setLastErrorCode(-15);
    		return  -15;
    	}
    	if (!(notEmptyOrSetLastErrorCode(sendId, msgId))) {
    		// Returns the -11 that the check has just stored.
    		return getLastErrorCode();
    	}
    	// 1: received, 2: read
    	if((1 != status) && (2 != status)) {
    		setLastErrorCode(-11);
    		return -11;
    	}
    	HttpHost host = new HttpHost(DBHelpUtil.getProfileValue("mobile_api_server"));
    	String requestId = getNextRequestId();
    	BaseRequest req = new PostRequest(3, requestId, host,"/pushservice/2.0/push_message.php");
    	req.m_params.put("session", DBHelpUtil.getProfileValue("session"));
    	req.m_params.put("mobiledst","");
    	req.m_params.put("freeppdst", sendId);
    	req.m_params.put("srcappname", "ipphone");
    	req.m_params.put("dstappname", "ipphone");
    	if (1 == status) {
    		JSONObject jo = new JSONObject();
    		try {
    			jo.put("type", "MRV");
    			jo.put("id", msgId);
    			jo.put("time", String.valueOf(System.currentTimeMillis()/1000L));
    			req.m_params.put("msg", jo.toString());
    			req.m_params.put("type", "MRV");
    		} catch (JSONException e) {
    			e.printStackTrace();
    			return -11;
    		}
    	} else {
    		try {
    			JSONObject jo = new JSONObject();
    			jo.put("type", "MRD");
    			jo.put("id", msgId);
    			jo.put("time", String.valueOf(System.currentTimeMillis()/1000L));
    			req.m_params.put("msg", jo.toString());
    			req.m_params.put("type", "MRD");
    		} catch (Exception e) {
    			e.printStackTrace();
    			return -11;
    		}
    	}
    	m_asyncRequestThread.executeReq(req);
    	
    	return 0;
    }
    

    
    @Override
    public Group getGroupChatInfo(String groupID) {
    	if (!isAppAccountBound()) {
    		return null;
    	}
    	if (!notEmptyOrSetLastErrorCode(groupID)) {
    		return null;
    	}
    	SessionEntity entity = DBHelpUtil.getSessionEntity(groupID);
        if ((entity == null) || !entity.isGroupSession()) {
        	LAST_ERROR_CODE.set(-11);
        	return null;
        }
        
        String requestId = getNextRequestId();
        BaseRequest req = new PostRequest(0, requestId, new HttpHost(entity.getServerIP()), "/freeppmobile/2.0/get_mms_group_info.php");
        req.m_params.put("css", DBHelpUtil.getProfileValue("session"));
        req.m_params.put("group", groupID);
        req.m_params.put("pro", "0");
        
        ReqResponse res = HttpUtil.execute(req);
        int ret = res.getResultCode();
    	if (ret != 0) {
    		convertHttpResultCode(ret);
        } else {
        	Group group = new Group();
        	group.setCreateTime(Long.parseLong(res.getHttpValue().get("create_time")));
        	group.setGroupId(groupID);
        	String groupname = res.getHttpValue().get("groupname");
        	
        	if (!TextUtils.isEmpty(groupname)) {
        		try {
					groupname = URLDecoder.decode(groupname,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
        	}
        	group.setGroupName(groupname);
        	group.setOwner(res.getHttpValue().get("freeppowner"));
        	String member = res.getHttpValue().get("freeppmember");
        	group.setMemberList(parseNumbers(member));

        	return group;
        }
    	 return null;
    }
    
    
    
    @Override
    public List<Group> getGroupChatInfoList() {
    	List<Group> groupList = new ArrayList<Group>();
    	
    	if (!isAppAccountBound()) {
    		return null ;
    	}
    	String requestId = getNextRequestId();
    	BaseRequest req = new PostRequest(0, requestId,new HttpHost(DBHelpUtil.getProfileValue("mobile_api_server")),"/freeppmobile/2.0/get_my_group.php");
    	req.m_params.put("css", DBHelpUtil.getProfileValue("session"));
    	ReqResponse res = HttpUtil.execute(req);
    	int ret = res.getResultCode();
 	    if (ret != 0) {
 	    	convertHttpResultCode(ret);
 	    	return null;
 	     }
 	    String groups = res.getHttpValue().get("groups");
 	    try {
			JSONObject jsonObject = new JSONObject(groups);
			JSONArray array = jsonObject.getJSONArray("groups");
			for(int i = 0; i <array.length(); i++) {
				Group group = new Group();
				JSONObject o1 = array.getJSONObject(i);
				group.setCreateTime(Long.parseLong((String) o1.get("createtime")));
				group.setGroupId((String)o1.get("mmsgroupid"));
				
	        	String groupname = (String)o1.get("groupname");
	        	
	        	if (!TextUtils.isEmpty(groupname)) {
	        		try {
						groupname = URLDecoder.decode(groupname,"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
	        	}
	        	
				group.setGroupName(groupname);
				group.setOwner((String)o1.get("owner"));
				JSONArray arrayMember = o1.getJSONArray("attendee");
				String member = arrayMember.toString();
				// Turns the JSON array text into a comma list by dropping the brackets and quotes:
				// ["a","b"] becomes a,b, and [] becomes an empty string and so an empty set.
				member = member.substring(1, member.length()-1).replace("\"", "");
	        	group.setMemberList(parseNumbers(member));
				
	        	// The session is stored with the group's owner, whereas createGroupChat stores the
	        	// own freepp ID.
	        	DBHelpUtil.insertOrUpdateSessionTable(group.getGroupId(), DBHelpUtil.getProfileValue("mobile_api_server"), 
	            		Integer.parseInt(DBHelpUtil.getProfileValue("mobile_api_server_port")), 1, group.getOwner());
				
				groupList.add(group);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	        Print.i(TAG, "groupList = " + groupList.size());
	        return groupList;
    }
    
    
    /**
     * Splits on commas, trims each entry and drops duplicates; null or empty input gives an empty
     * set. Example: " a, b,a" gives {a, b}, and "a,,b" gives {a, "", b}, because inner empty
     * entries are kept.
     */
    public Set<String> parseNumbers(String numbers) {
    	Set<String> numList;
    	if (TextUtils.isEmpty(numbers)) {
    		numList = new HashSet<String>();
    	} else {
    		String[] numbersArr = numbers.split(",");
    		numList = new HashSet<String>(numbersArr.length);
    		for (String num : numbersArr) {
    			numList.add(num.trim());
    		}
    	}
    	return numList;
    }
    
    
    /*
     * Get message binary async.
     * @return  0: success. other: fault
     */
    @Override
    public int downloadMessageAttachment(String messageID,int isThumbnail,String filePath) {

    	// The message must have been recorded locally, as parseMsgResults does for incoming
    	// messages; its session decides the host. Because the message ID is the request ID,
    	// progress and completion events carry it.
    	if (!isAppAccountBound()) {
    		return -15;
    	}
    	
    	if (!notEmptyOrSetLastErrorCode(messageID, filePath)) {
    		return -11;
    	}
    	MessageEntity messageEntity = DBHelpUtil.getMessageEntity(messageID);
    	if (messageEntity == null) {
    		LAST_ERROR_CODE.set(-11);
    		return -11;
    	}
    	SessionEntity entity = DBHelpUtil.getSessionEntity(messageEntity.getSessionID());
    	String requestId = messageID;
    	BaseRequest req;
    	HttpHost host;
    	// group session
    	if (entity.isGroupSession()) {
    		host = new HttpHost(entity.getServerIP(), entity.getServerPort());
    		req = new PostRequest(2, requestId, host,"/freeppmobile/2.0/get_mms.php");
    	} else {
    		host = new HttpHost(DBHelpUtil.getProfileValue("mobile_api_server"), Integer.parseInt(DBHelpUtil.getProfileValue("mobile_api_server_port")));
    		req = new PostRequest(2, requestId, host,"/freeppmobile/2.0/get_mms.php");
    	}
    	
    	req.m_params.put("css", DBHelpUtil.getProfileValue("session"));
    	req.m_params.put("id", messageID);
    	req.m_params.put("thumbnail", String.valueOf(isThumbnail));
    	// The response body is saved to this path; the result arrives as type 2 through
    	// onDownloadMessageAttachmentEvent.
    	req.m_filePath = filePath;
    	m_asyncRequestThread.executeReq(req);
    	
    	return 0;
    }
      
    /**
     * Reports a queued request's outcome by type: 1 to the send event, 2 to the download event,
     * each with the mapped code, where 0 stays 0. Type 3 only records a nonzero code on the
     * current thread.
     */
    void httpExecuteResult(ReqResponse response) {
    	switch (response.getType()) {
		case 1:
			String id = response.getRequestId();
			if (m_freeppSdkEventListener != null) {
				m_freeppSdkEventListener.onSendMessageEvent(id,convertHttpResultCode(response.getResultCode()));
			}
			break;
		case 2:
			if (m_freeppSdkEventListener != null) {
				m_freeppSdkEventListener.onDownloadMessageAttachmentEvent(response.getRequestId(), convertHttpResultCode(response.getResultCode()));
			}
			break;
			
		case 3:
			if (response.getResultCode() != 0) {
	    		convertHttpResultCode(response.getResultCode());
	    	}
			break;
		default:
			break;
		}
    }
    
    /**
     * Synchronized so concurrent callers get distinct serials; the ID is millis_serial, such as
     * <millis>_5, and the counter restarts at 0 when it reaches Long.MAX_VALUE.
     */
    private synchronized String getNextRequestId() {
    	if (++m_serialNumber == Long.MAX_VALUE) {
    		m_serialNumber = 0;
    	}
    	return String.format(Locale.US, "%d_%d", System.currentTimeMillis(), m_serialNumber);
    }
    
    private int m_messageSerial = 0;
    /**
     * Makes IDs of the form freeppid-seconds-NN, with NN counting 01 to 99 and then back to 00.
     * Example: after 99, the next call gives u1-<seconds>-00. That allows 100 distinct IDs per
     * second before the pattern repeats.
     */
    private synchronized String createMsgSerialNum(String freeppid) {
    	if (++m_messageSerial >= 100) {
    		m_messageSerial = 0;
    	}
    	return String.format(Locale.US, "%s-%d-%02d", freeppid, System.currentTimeMillis()/1000, m_messageSerial);
    }

    @Override
    public int getLastErrorCode() {
    	return LAST_ERROR_CODE.get();
    }
    
    /**
     * Reads oper_result from a parsed response; a missing or non-numeric value yields -404, which
     * convertHttpResultCode maps to -4.
     */
    public int getResultCode(Map<String, String> m_httpValue) {
    	String codeStr = m_httpValue.get("oper_result");
    	int code = -404;
    	try {
    		code = Integer.parseInt(codeStr);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
		return code;
    }
    
    /**
     * Moves the fetch off the caller's thread, which for onReceivedMessage is the push callback.
     */
    private void retrieveMessage() {
    	m_asyncRequestThread.post(get_message_task);
    }
    
    /**
     * Fetches pending messages, acknowledges the highest serial, then dispatches. Removing this
     * task's pending callbacks first means several notifications queued before it runs lead to one
     * fetch.
     */
    private Runnable get_message_task = new Runnable() {
		
		@Override
		public void run() {
			m_asyncRequestThread.removeCallbacks(this);
			if(!isAppAccountBound()) {
				return;
			}
			String requestId = getNextRequestId();
			
			String pushServer = DBHelpUtil.getProfileValue("push_api_server");
			Print.i(TAG, "get_message_task getMessage pushServer = " + pushServer);
			BaseRequest req = new PostRequest(0, requestId,new HttpHost(pushServer,Integer.parseInt(DBHelpUtil.getProfileValue("push_api_server_port"))), "/pushservice/2.0/get_message.php");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("session", DBHelpUtil.getProfileValue("session"));
			params.put("srcappname", "ipphone");
			req.m_params = params;
			 
			Map<String, String> result = new HashMap<String, String>();
			// parseMessage fills result with the response fields and returns the raw message
			// strings.
			List<String> messages = HttpUtil.parseMessage(req, result);
			
			if (getResultCode(result) == 0) {
				
				if(messages != null && messages.size() > 0) {
					List<Message> messageList = new ArrayList<Message>();
					long maxSeria = parseMsgResults(messages, messageList);
					// maxSerial starts at -1, so only a positive parsed serial is acknowledged.
					if (maxSeria > 0L) {
						ackMessage(maxSeria);
					}
					// Messages are delivered only after the acknowledgement request has finished.
					dispatcherMessage(messageList);
				}
			}
			else {
				convertHttpResultCode(getResultCode(result));
			}
		}
    	
    	// Acknowledges everything up to maxSerNo with a blocking request on the handler thread; a
    	// 10012 reply reposts the enclosing task.
    	private void ackMessage(long maxSerNo) {
        	if (!isAppAccountBound()) {
        		return;
        	}
        	String pushServer = DBHelpUtil.getProfileValue("push_api_server");
				Print.i(TAG, "get_message_task ACK Message pushServer = " + pushServer);
        	BaseRequest req = new PostRequest(0, getNextRequestId(), new HttpHost(pushServer,Integer.parseInt(DBHelpUtil.getProfileValue("push_api_server_port"))), "/pushservice/2.0/ack_message.php");
        	req.m_params.put("session", DBHelpUtil.getProfileValue("session"));
        	req.m_params.put("srcappname", "ipphone");
        	req.m_params.put("serial", String.valueOf(maxSerNo));
        	ReqResponse res = HttpUtil.execute(req);
        	int ret = res.getResultCode();
        	// fetch the messages again
        	if (ret == 10012) {
        			m_asyncRequestThread.post(this);
        	}
        }
    	
	};
	
	
    /**
     * Reads the listener once into a local, so one batch goes to a single listener even if it is
     * replaced meanwhile; messages arrive in list order.
     */
    protected void dispatcherMessage(List<Message> messages) {
       EventListener eventListener = m_freeppSdkEventListener ;
		if (eventListener != null) {
			for(Message msg : messages) {
				eventListener.onReceiveMessageEvent(msg);
			}
		} 
    }   
    
    
    /**
     * Each raw string is a serial, a comma, then text whose JSON starts at the first '{'. The JSON
     * type picks the Message built, and message and group types also update the local message and
     * session tables. GMP only triggers a profile refresh and adds nothing, and unknown types are
     * logged. Returns the largest serial, or -1 for an empty list.
     */
    public long parseMsgResults(List<String> messages,List<Message> list) {
    	long maxSerial = -1;
    	for( String str : messages) {
    		// Example: "12,x{...}" gives serial 12. The serial is counted even if the JSON later
    		// fails to parse, so that message is still acknowledged.
    		long tempSerial = Long.parseLong(str.substring(0, str.indexOf(",")));
    		if (tempSerial > maxSerial) {
    			maxSerial = tempSerial;
    		}
    		int startIndex = str.indexOf("{");
    		if(startIndex >= 0) {
    			String jsonStr = new String(str.substring(startIndex));
    			try {
    				JSONObject obj = new JSONObject(jsonStr);
    				String type = obj.getString("type");
    				if("MMS".equals(type)) {
    					String id = obj.optString("id");
    					String convSession = obj.optString("src");
    					list.add(new OneToOneMessage(MimeType.buildMimeType(obj.optString("mime")),convSession, id,
    							tempDecode(obj.optString("text"), obj.optString("ver")), Long.parseLong(obj.optString("time")),obj.optString("filename")));
    					DBHelpUtil.insertMessageRecord(id,obj.optString("src"));
    					//insert session : 0: p2p  1:Group
    					DBHelpUtil.insertOrUpdateSessionTable(convSession, "", 80, 0, getSdkAccount().getFreeppID());
    				} else if ("MMG".equals(type)) {
    					String id = obj.optString("id");
    					String groupId = obj.optString("group");
    					String mmsServer = obj.optString("mmsserver");
    					list.add(new GroupMessage(groupId, MimeType.buildMimeType(obj.optString("mime")), obj.optString("src"),
    							id,tempDecode(obj.optString("text"), obj.optString("ver")), Long.parseLong(obj.optString("time")),obj.optString("filename")));
    					DBHelpUtil.insertMessageRecord(id,groupId);
    					DBHelpUtil.insertOrUpdateSessionTable(groupId, mmsServer, 80, 1, getSdkAccount().getFreeppID());
    				} else if ("JMG".equals(type)) {
    					String mmsServer = obj.optString("mmsserver");
    					
    					String groupId = obj.optString("id");
    					String inviteds = obj.optString("freeppjoin");
    					list.add(
    							new JoinGroupMessage(groupId, urlDecode(obj.optString("groupname"))
    									, obj.optString("freeppinviter"), parseNumbers(inviteds)
    									, Long.parseLong(obj.optString("time"))));
    					DBHelpUtil.insertOrUpdateSessionTable(groupId, mmsServer, 80, 1, getSdkAccount().getFreeppID());
    				} else if ("LMG".equals(type)) {
    					// getString throws when freeppleave is missing, unlike the optString
    					// calls, so such a leave message is dropped by the catch below.
    					String levaes = obj.getString("freeppleave");
    					String groupId = obj.optString("id");
    					String mmsServer = obj.optString("mmsserver");
    					list.add(new LeaveGroupMessage(groupId, parseNumbers(levaes), obj.optInt("ltype"), Long.parseLong(obj.optString("time"))));
    					DBHelpUtil.insertOrUpdateSessionTable(groupId, mmsServer, 80, 1, getSdkAccount().getFreeppID());
    				} else if ("MRD".equals(type)) {
    					// Read (MRD) and received (MRV) receipts carry only the message ID and
    					// time.
    					MessageOfRead read = new MessageOfRead(obj.optLong("time"));
    					read.setMessageId(obj.optString("id"));
    					list.add(read);
    				} else if ("MRV".equals(type)) {
    					MessageOfReciver reciver = new MessageOfReciver(obj.optLong("time"));
    					reciver.setMessageId(obj.optString("id"));
    					list.add(reciver);
    				} else if ("GMP".equals(type)) {
    					checkMyProfile();
    				} else {
    					Print.w(TAG, "unknow message type = " + type);
    				}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    		}
    	}
    	// return max seria 
    	return maxSerial;
    }
    
    @Override
    public void onReceivedMessage(String msg, boolean isRetain) {
        this.retrieveMessage();
    }
    
    /**
     * Forwards download progress for the given message ID to the listener.
     */
    public void notifyDownloadSizeChanged(String msgID, int dnProcess) {
    	if (m_freeppSdkEventListener != null) {
			m_freeppSdkEventListener.onDownloadMessageAttachmentProgressEvent(msgID, dnProcess);
		}
    }
    
    /**
     * Forwards upload progress for the given message ID to the listener.
     */
    public void notifyUploadSizeChanged(String msgID, int uploadProgress) {
    	if (m_freeppSdkEventListener != null) {
			m_freeppSdkEventListener.onUploadMessageAttachmentProgressEvent(msgID, uploadProgress);
		}
    }
    
    /**
     * Null or empty input is returned unchanged; otherwise it decodes as UTF-8, which also turns
     * '+' into a space.
     */
    private String urlDecode(String content) {
    	try {
    		if (!TextUtils.isEmpty(content)) {
        		content = URLDecoder.decode(content,"UTF-8");    
        	}
    	} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
    	}
    	return content;
    }
    
    /**
     * A null ver or "1" decodes twice, "2" decodes once and then turns "%25" into "%", and "3" or
     * anything else decodes once. Example: ver 1 turns "a%2520b" into "a%20b" and then "a b"; ver
     * 2 turns "a%252520" into "a%2520" and then "a%20".
     */
    private String  tempDecode(String str,String ver) {
    	String temp = urlDecode(str);
    	String target = temp;
    	if (ver == null || "1".equals(ver)) {
    		target = urlDecode(target);
    	} else if ("2".equals(ver)) {
    		target = temp.replaceAll("%25", "%");
    	} else if ("3".equals(ver)) {
    		
    	}
    	
    	return target;
    }

	@Override
	public void resetCurrentAccount(boolean logout) {
		
		Print.w(TAG, "App call logout.");
		if (logout) {
			m_isAppAccountBound = false;
			DBHelpUtil.clearDatabase();
		}
		
		PushService.getInstance().disconnect();
	}
	
	/**
	 * Sets the code for the calling thread only.
	 */
	public void setLastErrorCode(int code) {
		LAST_ERROR_CODE.set(code);
	}
	
	public EventListener getFreeppSdkEventListener() {
		return m_freeppSdkEventListener;
	}
	
	/**
	 * Returns the shared account object, which the bind paths fill and the invalidation paths
	 * clear.
	 */
	public SDKAccount getSdkAccount() {
		return m_sdkAccount;
	}
	
	/**
	 * A root CS set through setParameter wins over the one stored in the profile; null or empty
	 * means neither is set.
	 */
	protected String getRootCsAddress() {
		String rootAddress = m_parameters.get("rootcs");
		if (TextUtils.isEmpty(rootAddress)) {
			rootAddress = DBHelpUtil.getProfileValue("rootcs");
		}
		Print.i(TAG, "rootAddress = " + rootAddress);
		return rootAddress;
	}
	
       /**
        * Uses the runtime subclass's simple name as the log tag.
        */
       private String TAG = getClass().getSimpleName();
 
}
