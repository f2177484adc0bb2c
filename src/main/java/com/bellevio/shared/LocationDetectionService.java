package com.bellevio.shared;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

/**
 * Finds the device's location for the search screens. On creation it starts listening to the
 * enabled providers (GPS, network) so their last known fixes keep fresh while the screen is open;
 * stopUsingGPS ends that. Without a location permission granted nothing is read and
 * getLatestLocation returns null, so the callers fall back to the member's stored location.
 */
public class LocationDetectionService implements LocationListener {

	/**
	 * Updates at most once a minute or every 100 meters.
	 */
	private static final long MIN_TIME_BETWEEN_UPDATES = 60 * 1000;
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 100;

	private final Context mContext;
	private final LocationManager locationManager;
	private boolean listening = false;

	public LocationDetectionService(Context context) {
		this.mContext = context;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		startListening();
	}

	/**
	 * The last known fix of the first enabled provider that has one. Null when there is none or
	 * no location permission is granted.
	 */
	public Location getLatestLocation() {
		if (locationManager == null || !hasLocationPermission()) {
			return null;
		}
		try {
			for (String provider : locationManager.getProviders(true)) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null) {
					return location;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Stops the location updates started on creation. Safe to call more than once.
	 */
	public void stopUsingGPS() {
		if (locationManager != null && listening) {
			locationManager.removeUpdates(this);
			listening = false;
		}
	}

	@Override
	public void onLocationChanged(Location location) {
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

	private void startListening() {
		if (locationManager == null || !hasLocationPermission()) {
			return;
		}
		try {
			String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
			for (String provider : providers) {
				if (locationManager.isProviderEnabled(provider)) {
					locationManager.requestLocationUpdates(provider, MIN_TIME_BETWEEN_UPDATES,
							MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
					listening = true;
				}
			}
		} catch (SecurityException | IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	private boolean hasLocationPermission() {
		return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}
}
