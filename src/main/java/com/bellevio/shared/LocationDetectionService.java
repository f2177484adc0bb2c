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

import java.util.List;

/**
 * Finds the device's location for the search screens. On creation it starts listening to the
 * enabled providers (GPS, network) so the position keeps fresh while the screen is open;
 * stopUsingGPS ends that. Without a location permission granted nothing is read and
 * getLatestLocation returns null, so the callers fall back to the member's stored location.
 */
public class LocationDetectionService implements LocationListener {

	/**
	 * Updates at most once a minute or every 100 meters.
	 */
	private static final long MIN_TIME_BETWEEN_UPDATES = 60 * 1000;
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 100;

	/**
	 * A fix older than this by more than two minutes loses to a newer one even if less accurate.
	 */
	private static final long TWO_MINUTES = 2 * 60 * 1000;

	private final Context mContext;
	private final LocationManager locationManager;
	private Location latestLocation;
	private boolean listening = false;

	public LocationDetectionService(Context context) {
		this.mContext = context;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		startListening();
	}

	/**
	 * The best of the last fix received and the providers' last known fixes: the newest one, or
	 * the more accurate when they are within two minutes of each other. Null when there is none
	 * or no location permission is granted.
	 */
	public Location getLatestLocation() {
		if (locationManager == null || !hasLocationPermission()) {
			return null;
		}
		Location best = latestLocation;
		try {
			List<String> providers = locationManager.getProviders(true);
			for (String provider : providers) {
				best = better(best, locationManager.getLastKnownLocation(provider));
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		latestLocation = best;
		return best;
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
		latestLocation = better(latestLocation, location);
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

	private static Location better(Location current, Location candidate) {
		if (candidate == null) {
			return current;
		}
		if (current == null) {
			return candidate;
		}
		long timeDelta = candidate.getTime() - current.getTime();
		if (timeDelta > TWO_MINUTES) {
			return candidate;
		}
		if (timeDelta < -TWO_MINUTES) {
			return current;
		}
		// Close in time: the smaller accuracy radius wins; a fix without accuracy counts as worst.
		float currentAccuracy = current.hasAccuracy() ? current.getAccuracy() : Float.MAX_VALUE;
		float candidateAccuracy = candidate.hasAccuracy() ? candidate.getAccuracy() : Float.MAX_VALUE;
		return candidateAccuracy <= currentAccuracy ? candidate : current;
	}
}
