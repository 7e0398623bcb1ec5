/*
 * Stand-in for the Baidu location SDK: the location client. It hands the work to Android's
 * LocationManager (GPS once openGPS was called, and the network provider) and gives each fix to
 * the registered listeners as the SDK's JSON reply. Coordinates are passed on as LocationManager
 * gives them; setCoorType and setServiceMode change nothing.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

	private final LocationManager locationManager;
	private final List<ReceiveListener> listeners = new CopyOnWriteArrayList<ReceiveListener>();
	private boolean gps = false;

	private final LocationListener updateListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}
	};

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void openGPS() {
		gps = true;
	}

	public void setCoorType(String coorType) {
	}

	public void setServiceMode(LocServiceMode mode) {
	}

	public void addRecerveListener(ReceiveListener listener) {
		listeners.add(listener);
	}

	public void removeReceiveListeners() {
		listeners.clear();
	}

	/** Listens for new fixes; they are delivered on the main thread. */
	public void start() {
		for (String provider : providers()) {
			locationManager.requestLocationUpdates(provider, 0, 0, updateListener,
					Looper.getMainLooper());
		}
	}

	public void stop() {
		locationManager.removeUpdates(updateListener);
	}

	/** Delivers the last known fix, if there is one, on the calling thread. */
	public void getLocation() {
		for (String provider : providers()) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				deliver(location);
				return;
			}
		}
	}

	private List<String> providers() {
		List<String> providers = new ArrayList<String>();
		if (gps) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		providers.add(LocationManager.NETWORK_PROVIDER);
		return providers;
	}

	private void deliver(Location location) {
		// Only content.point is filled in, so any other field a caller reads from the SDK's reply
		// is missing here.
		String reply = "{\"content\":{\"point\":{\"x\":\"" + location.getLongitude()
				+ "\",\"y\":\"" + location.getLatitude() + "\"}}}";
		for (ReceiveListener listener : listeners) {
			listener.onReceive(reply);
		}
	}
}
