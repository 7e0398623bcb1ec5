/*
 * Wraps the platform location service in a lazily created singleton that listens to GPS fixes, and
 * to network fixes when that provider is enabled, and passes each fix to one static callback. init
 * must run before the first getInstance, because the private constructor reads the static context
 * to register the listener. getLastKnownLocation needs getInstance to have run, since the managers
 * are set only in the constructor. destoryLocationManager unregisters the listener and drops the
 * instance.
 */
package com.zs.bbg.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * gps和NETWORK定位功能相结合
 */
public class DispatchLocationManager {

    private static final int MINTIME = 2000; //最小刷新时间ms
    
    private static final int MININSTANCE = 2; //最小刷新距离m

    private static LocationCallBack mCallback;
    
    private static DispatchLocationManager instance;
    
    private static Context mContext;

    private static LocationManager gpsLocationManager,
    networkLocationManager;

    /**
     * One listener serves both providers; only location changes are acted on, and status and
     * enable events are ignored.
     */
    private final LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
		
		@Override
		public void onLocationChanged(Location location) {
			updateLocation(location);
		}
    };
    /**
     * Only stores the context and callback; no listening starts until getInstance builds the
     * instance.
     */
    public static void init(Context c,LocationCallBack callback){
    	mContext = c;
    	mCallback =callback;
    }
    /**
     * Prefers the cached GPS fix; the network cache is read only when that provider is enabled, so
     * null means neither source had a usable fix.
     */
    public static Location getLastKnownLocation(){
    	Location gpsl =gpsLocationManager.getLastKnownLocation("gps");
    	if(gpsl ==null){
    		if(networkLocationManager.isProviderEnabled("network")){
    			Location networkl = networkLocationManager.getLastKnownLocation("network");
    			if(networkl !=null) return networkl;
    		}
    		return null;
    	}else{
    		return gpsl;
    	}
    }
    public static DispatchLocationManager getInstance(){
    	if(instance == null){
    		instance = new DispatchLocationManager();
    	}
    	return instance;
    }

	private DispatchLocationManager() {

			// Both manager fields hold the LOCATION_SERVICE manager; the 2000 ms and 2 m limits
			// ask for updates roughly every 2 s and after at least 2 m of movement.
			gpsLocationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
			gpsLocationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER,
					MINTIME, MININSTANCE, locationListener);
			networkLocationManager =(LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);//网络定位服务
			if(networkLocationManager.isProviderEnabled("network"))
    		networkLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MINTIME, MININSTANCE, locationListener);

    }


    /**
     * 更新当前位置。
     */
    private void updateLocation(Location location) {
    		
    			mCallback.onCurrentLocation(location);
    			
    }

	public static interface LocationCallBack{
    	public void onCurrentLocation(Location location);
    }

    // 当前Activity结束时要停止对位置的监听
    public void destoryLocationManager() {
        // Clearing the instance makes the next getInstance run the constructor and register the
        // listener again.
        instance = null;
        gpsLocationManager.removeUpdates(locationListener);
		if(networkLocationManager.isProviderEnabled("network"))
		networkLocationManager.removeUpdates(locationListener);
    }
}
