package com.quarovex.freeppstreamsdk.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quarovex.freeppsdk.db.DBHelpUtil;

/**
 * SDK里面的运行时上下文，里面定义了sdk内部需要用到的，运行时的，非持久化的资源
 * 
 * 
 */
public class FreePPSDKContext {
	
	
	/**
	 * Null until setFreePPSDKContext runs; isNetworkAvaliable and PushService's constructor
	 * dereference it, so it must be set first.
	 */
	private static Context context;
	/**
	 * 获取运行时上下文，用于提供给sdk内部其他模块使用，取得一些必要的资源句柄。
	 * 
	 * @return
	 */
	public static Context getContext() {
		return context;
	}
	
	/**
	 * 获取freepp id
	 */
	public static String getFreePPID(){
		return DBHelpUtil.getProfileValue("freepp");
	}

	/**
	 * set sdk context
	 * @param context
	 */
	public static void setFreePPSDKContext(Context context) {
		// Only the application context is kept, so a passed Activity is not held for the process
		// lifetime.
		FreePPSDKContext.context = context.getApplicationContext();
	}

	
	 /**
     * Check whether the network is available.
     * 
     * @return True if network can use now, otherwise false.
     */
    public static boolean isNetworkAvaliable() {
        ConnectivityManager cm = (ConnectivityManager) getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null active network counts as unavailable.
        return info != null && info.isAvailable() && info.isConnected();
    }

}
