/*
 * Process-wide helper around Android's LocationManager. initInstance stores a Context once, and
 * each request method fetches the system location service on first use. Each then registers the
 * caller's listener for updates at most once a second with no minimum distance, either from the
 * network provider or from the best enabled provider for fine accuracy and low power. stopLocation
 * unregisters a listener and needs one request method to have run first, because only they assign
 * locationManager.
 */
package com.common.map.common;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;

/**
* 位置相关工具类
**/
public class LocationUtil {
	private static LocationUtil  locationUtil=null;
    private Context context=null;
    private LocationManager locationManager = null;
    private LocationUtil(Context context){
    	this.context=context;
    }
    /**
     * Only the first call creates the instance and later Contexts are ignored; getLocationUtil
     * returns null until this runs.
     */
    public static void initInstance(Context context){
    	if(locationUtil==null){
    		locationUtil=new LocationUtil(context);
    	}
    }
    public static LocationUtil getLocationUtil(){
    	return locationUtil;
    }
	public void getLocationPointByNet(LocationListener listener) {
		if (null == this.locationManager) {
			this.locationManager = (LocationManager) this.context
					.getSystemService(Context.LOCATION_SERVICE);
		}
		this.locationManager.requestLocationUpdates(
				android.location.LocationManager.NETWORK_PROVIDER, 1000, 0,listener);
	}

	public void getLocationPointByGPS(LocationListener listener) {
		if (null == this.locationManager) {
			this.locationManager = (LocationManager) this.context
					.getSystemService(Context.LOCATION_SERVICE);
		}
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		criteria.setSpeedRequired(true); // 设置是否要求速度
		criteria.setAltitudeRequired(false); // 设置是否需要海拔信息
		// With enabledOnly true, only providers that are switched on are considered; if none fits,
		// null is returned and the method exits without registering, so the caller gets neither
		// updates nor an error.
		String provider = this.locationManager.getBestProvider(criteria, true);
		if (provider == null) {
			return;
		}
		//参数（指定提供者，更新位置所需最小毫秒数，更新位置所需最小距离，Listener）
		this.locationManager.requestLocationUpdates(provider, 1000, 0,listener);
	}
	public void stopLocation(LocationListener listener) {
		this.locationManager.removeUpdates(listener);
	}
}
