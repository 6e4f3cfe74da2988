/*
 * Copies the last known GPS fix into two static fields on a background thread without asking for a
 * new fix. When there is no fix, the fields keep whatever they held before, which is 0.0 until a
 * fix is found.
 */
package com.branozo.safety.utils.thread;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.branozo.decode.decoding.CaptureActivity;

/**
 * Reads the device's last known GPS fix into latitude and longitude; 0.0 means no fix.
 */
public class GetGPSThread extends Thread {

	public static double latitude = 0.0;
	public static double longitude = 0.0;

	private CaptureActivity activity;

	public GetGPSThread(CaptureActivity activity, String code) {
		this.activity = activity;
	}

	public void run() {
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
	}
}
