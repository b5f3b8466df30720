/*
 * Wraps a Baidu LocationClient to take one fix at a time. initInstace creates a single
 * process-wide instance, requestLocation stores the callback, and position starts a fresh client.
 * The client's listener copies address, latitude, longitude and city into a new BaseLocation,
 * keeps it as lastLocation, passes it to the stored callback and stops the client. initInstace
 * must run before getManager returns anything but null, and setPositionCoordinate only affects
 * position calls made after it.
 */
package com.common.map.baidu;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.common.map.common.BaseLocation;
import com.common.map.common.LocationManagerListener;

public class BaiDuLocationManager {
	private  static BaiDuLocationManager manager=null;
    //地图中心点坐标系
    private CoordinateType positionCoordinate=CoordinateType.BD09LL;
	/**
	 * Null until the first callback arrives; each callback replaces it with a new object rather
	 * than updating the old one.
	 */
	private BaseLocation lastLocation = null;
	public static final double E6 = 1E7;
	private LocationClient locationClient=null;
	private LocationManagerListener locationManagerListener=null;
	private Context context=null;
	/**地图中心点坐标系枚举
	**/
	public enum CoordinateType{
		BD09LL("bd09ll"),GCJ02("GCJ02");
		private String type=null;
		private CoordinateType(String type){
			this.type=type;
		}
		public String getType(){
			return type;
		}
	}
	private BaiDuLocationManager(Context context){
		this.context=context;
	}
	/**
	 * Only the first call builds the instance, so later calls ignore their Context and keep the
	 * first one.
	 */
	public static void initInstace(Context context){
		if(manager==null){
			manager=new BaiDuLocationManager(context);
		}
	}
	public void setPositionCoordinate(CoordinateType coordinate) {
		positionCoordinate = coordinate;
	}
	public CoordinateType getPositionCoordinate() {
		return positionCoordinate;
	}
	public static BaiDuLocationManager getManager(){
		return manager;
	}
	/**
	 * Only stores the callback, so nothing is fetched until position runs; a later call replaces
	 * the listener, including for a fix already in flight.
	 */
	public void requestLocation(LocationManagerListener l){
		this.locationManagerListener=l;
	}
	public void position(){
		LocationClientOption option = new LocationClientOption();
		// 可选，默认gcj02，设置返回的定位结果坐标系，
		option.setCoorType(positionCoordinate.getType());
		option.setAddrType("all");//详细地址
		option.setOpenGps(true);
		// Stops any client left from an earlier call before replacing it, so an unfinished request
		// does not keep running next to the new one.
		stopLocation();
		locationClient=new LocationClient(context);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation arg0) {
				lastLocation=new BaseLocation();
				lastLocation.setAddress(arg0.getAddrStr());
				lastLocation.setLatitude(arg0.getLatitude());
				lastLocation.setLongitude(arg0.getLongitude());
				lastLocation.setCity(arg0.getCity());
				if(locationManagerListener!=null){
					locationManagerListener.onReceiveLocation(lastLocation);
				}
				// Stopping after the first result turns each position call into a single fix
				// instead of continuous updates.
				stopLocation();
			}
			@Override
			public void onReceivePoi(BDLocation arg0) {
				lastLocation=new BaseLocation();
				lastLocation.setAddress(arg0.getAddrStr());
				lastLocation.setLatitude(arg0.getLatitude());
				lastLocation.setLongitude(arg0.getLongitude());
				lastLocation.setCity(arg0.getCity());
				if(locationManagerListener!=null){
					locationManagerListener.onReceiveLocation(lastLocation);
				}
				stopLocation();
			}
		});
		locationClient.start();
		locationClient.requestLocation();
	}
	public void stopLocation(){
		if(locationClient!=null){
			locationClient.stop();
		}
	}
	public BaseLocation getLastLocation(){
			return lastLocation;
	}
	/**
	 * 转换double型数字为int类型
	 */
	public static int changeInt(double little) {
		// 传进来的数字乘以E6(1E7)后转为int型
		double a = E6 * little;
		// The cast truncates toward zero, so 1.5 gives 15000000 and -1.23456789 gives -12345678;
		// products beyond int range, above about 214.7 in magnitude, clamp to Integer.MAX_VALUE or
		// Integer.MIN_VALUE.
		int i = (int) a;
		return i;
	}
}
