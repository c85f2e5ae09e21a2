/*
 * Asks each enabled provider, GPS and network, for updates through one shared listener on the main
 * looper, and passes the first fix to the caller's LocationResult. On that first fix the listener
 * removes itself from every provider at once, so a later fix from the other provider is not
 * delivered. If no provider is enabled, nothing is requested and the result is never called.
 */
package com.stepstone.base.model;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Asks the enabled location providers for a fix and hands the first one to the caller.
 */
public class MyLocation {

	private LocationManager locationManager;
	private LocationResult locationResult;

	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			locationManager.removeUpdates(this);
			locationResult.gotLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * Each call replaces the stored result and manager, so a request still pending from an earlier
	 * call delivers its fix to the newer result.
	 */
	public void getLocation(Context context, LocationResult result) {
		locationResult = result;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (locationManager.isProviderEnabled(provider)) {
				// Zero minimum time and distance mean the very first fix from either provider
				// triggers the listener.
				locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
			}
		}
	}

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}
}
