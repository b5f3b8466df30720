/*
 * Static helpers that read app metadata from the Context and PackageManager. Two values persist in
 * private SharedPreferences: a first-run flag and a generated UUID. setApplicationInfo joins the
 * UUID, the version name and device build fields into one slash-separated string held in a static
 * field, which getApplicationInfo returns. Callers must run setApplicationInfo first, or
 * getApplicationInfo returns null.
 */
package org.rallera.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.UUID;

public class ApplicationUtil {
	
    /**
     * Filled by setApplicationInfo and stays null until that has run once in this process.
     */
    private static String applicationInfo=null;

	/**
	 * Each constant serves both as the preferences file name and as the key inside that file.
	 */
	private static final String FIRST_RUN="first_run";
	private static final String UUID_STRING="uuid";
	
    /**
     * 获取应用程序名称
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo pm = context.getApplicationInfo();
        return context.getPackageManager().getApplicationLabel(pm).toString();
    }
    
    /**
     * 应用程序版本号
     * @return
     * @throws Exception
     */
    public static String getApplicationVersion(Context context) throws Exception{  
        PackageManager packageManager = context.getPackageManager();  
        PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);  
        return info.versionName; 
    } 
    
    /**
     * 验证程序是否是第一次运行
     * @param context
     * @param isFirstRun
     * @return
     */
    public static boolean isAppFirstRun(Context context,boolean isFirstRun){
    	 SharedPreferences sharedPreferences=context.getSharedPreferences(FIRST_RUN, Context.MODE_PRIVATE);
    	 // The flag defaults to true, so a missing key counts as a first run.
    	 boolean firstRun=sharedPreferences.getBoolean(FIRST_RUN, true);
    	 
    	 // The flag is cleared only when the caller asks. A first call with false returns true and
    	 // keeps the flag; a later call with true also returns true but stores false; every call
    	 // after that returns false.
    	 if(firstRun && isFirstRun){
    		 SharedPreferences.Editor editor=sharedPreferences.edit();
    		 editor.putBoolean(FIRST_RUN, false);
    		 editor.commit();
    	 }
    	 
    	 return firstRun;
    }
    
    /**
     * 获取该APP唯一通用标识
     * @param context
     * @return
     */
    public static String getUuidString(Context context){
    	SharedPreferences sp=context.getSharedPreferences(UUID_STRING, Context.MODE_PRIVATE);
    	String uuid=sp.getString(UUID_STRING, "");
    	// An absent or empty stored value makes one random UUID, committed synchronously so later
    	// calls return the same string until app data is cleared.
    	if(TextUtils.isEmpty(uuid)){
	    	uuid=UUID.randomUUID().toString();
	    	sp.edit().putString(UUID_STRING, uuid).commit();
    	}
    	
    	return uuid;
    }
    
    /**
     * 设置程序相关信息字段 
     * @param context
     * @throws Exception
     */
    public static void setApplicationInfo(Context context) throws Exception{
    	// The result has the form uuid/versionName/model/sdkInt/release; if getApplicationVersion
    	// throws, the cached value is left as it was.
    	StringBuffer sb=new StringBuffer();
    	sb.append(getUuidString(context));
    	sb.append("/"+getApplicationVersion(context));
    	sb.append("/"+android.os.Build.MODEL);
    	sb.append("/"+android.os.Build.VERSION.SDK_INT);
    	sb.append("/"+android.os.Build.VERSION.RELEASE);
    	applicationInfo=sb.toString();
    }
    
    /**
     * 获取程序相关信息字段 
     */
    public static String getApplicationInfo(){
    	return applicationInfo;
    }
}
