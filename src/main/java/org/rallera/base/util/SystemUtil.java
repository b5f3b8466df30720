/*
 * Static queries on screen metrics, storage paths, network state and locale, each reading Android
 * system services or Environment directly. isOnline and getNetType share the static type field:
 * isOnline records WIFI or G3 from the active network. getNetType calls isOnline first, so the
 * field is fresh before it is read. Only wifi and mobile networks count as online.
 */
package org.rallera.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.util.Locale;

public class SystemUtil {
    
	/**
	 * Network kinds with short string labels; G3 is used for any mobile connection.
	 */
	public static enum NetType{
		OFFLINE("offline"),
		WIFI("wifi"),
		G3("3g");
		
		private String type;
		public String getType(){
			return type;
		}
		NetType(String type){
			this.type=type;
		}
	}
	
	/**
	 * Last type seen by isOnline, not reset when offline, so it is read only through getNetType.
	 */
	private static NetType type;
	/**
	 * 获取手机屏幕密度值
	 * @param context
	 * @return
	 */
    public static float getScreenDensity(Context context){
    	DisplayMetrics dm = context.getResources().getDisplayMetrics();
    	return dm.density;
    }
    
    /**
     * 返回手机屏幕的宽高数组[宽，高]
     * @param context
     * @return
     */
    public static int[] getScreenWidthAndHeight(Context context){
    	DisplayMetrics dm = context.getResources().getDisplayMetrics();
    	// Sizes are in pixels as the display metrics report them, with width first and height
    	// second.
    	int[] result = new int[]{dm.widthPixels, dm.heightPixels};
    	return result;
    }
    
    /**
     * 获取手机屏幕密度
     * @return
     */
    public static int getScreenDensityDip(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // densityDpi is a dots-per-inch value, such as 160 for mdpi or 480 for xxhdpi, while
        // getScreenDensity returns the scale factor (1.0, 3.0).
        return dm.densityDpi;
    }
    
    /**
     * 验证网络是否可用
     * @param mContext
     * @return
     */
    public static boolean isOnline(Context mContext) {
    	boolean juge=false;
    	
    	ConnectivityManager connectivityManager = (ConnectivityManager)mContext
    		.getSystemService(Context.CONNECTIVITY_SERVICE);
    	
    	// A null active network means no connection; other network types, such as ethernet, also
    	// leave the result false.
    	NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
    	if(activeNetInfo!=null && activeNetInfo.getType()==ConnectivityManager.TYPE_WIFI){
    		type=NetType.WIFI;
    		juge=true;
    	}
    	
    	if(activeNetInfo!=null && activeNetInfo.getType()==ConnectivityManager.TYPE_MOBILE){
    		type=NetType.G3;
    		juge=true;
    	}
    	
    	return juge;
    }
    
    /**
     * 获取系统的拍照存储路径
     * @return
     */
    public static String getSystemPictureStorePath(){
    	// Builds the DCIM/Camera path under public external storage without creating or checking
    	// the folder.
    	return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()+"/Camera";
    }
    
    
    /**
     * 获取缓存目录路径
     * @param context
     * @return
     */
    public static String getCachePath(Context context){
    	String system_cache_path="";
    	// getExternalCacheDir returns null when external storage is unavailable, and the resulting
    	// exception switches the method to the internal cache directory.
    	try{
    		system_cache_path=context.getExternalCacheDir().getAbsolutePath();
    	}catch(Exception e){
    		system_cache_path=context.getCacheDir().getAbsolutePath();
    	}
    	
    	return system_cache_path;
    }
    
    
    /***
     * 通过wifi管理获取本机wifi的 Mac 地址
     * @return
     */
    public static String getWifiMacAddress(Context context){
    	WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    	WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    	return wifiInfo.getMacAddress();
    }
    
    /**
     * 判断sdcard状态
     * @return
     */
    public static boolean jugeSdcardState() {
    	// Only MEDIA_MOUNTED counts, so a read-only mount returns false.
    	boolean juge = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
    	return juge;
    }
    
    /**
     * 获取sdcard路径
     * @return
     * @throws Exception 
     */
    public static String getSdcardPath() throws Exception {
    	return Environment.getExternalStorageDirectory().getAbsolutePath();

    }

    /**
     * 获取系统的SDK版本号
     * @return
     */
    public static int getSystemSdk(){
    	return Build.VERSION.SDK_INT;
    }
    
    /**
     * 获取当前的网络类型
     * @param context
     * @return
     */
    public static NetType getNetType(Context context){
    	// isOnline runs first, so type reflects the current network before it is returned.
    	return isOnline(context)?type:NetType.OFFLINE;
    }
    
    
    /**
     * 返回当前默认地区的国家代码
     * @return
     */
    public static String getLanguage(){
    	// Returns the country code of the default locale, such as CN, not a language code.
    	return Locale.getDefault().getCountry();
    }
}
