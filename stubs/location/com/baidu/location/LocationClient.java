// Stand-in for the location SDK's LocationClient (the SDK, a device service, can't be had here):
// start() hands the device's last known fix from Android's LocationManager to the listeners.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = lm.getLastKnownLocation(option.openGps ? LocationManager.GPS_PROVIDER
				: LocationManager.NETWORK_PROVIDER);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			if (fix != null && started) {
				listener.onReceiveLocation(new BDLocation(fix.getLatitude(), fix.getLongitude()));
			}
		}
	}

	public void stop() {
		started = false;
	}
}
