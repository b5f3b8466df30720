package com.common.map.common;

/**
 * Receives each BaseLocation fix that BaiDuLocationManager's position call produces.
 */
public interface LocationManagerListener {
    public void onReceiveLocation(BaseLocation lastLocation);
}
