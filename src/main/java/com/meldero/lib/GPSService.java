/*
 * Finds the device position for a caller that builds this class directly with a Context.
 * getLocation looks up the LocationManager, registers the object for updates from every enabled
 * provider and seeds the shared location field from a last-known fix. onLocationChanged then keeps
 * that field and isLocationAvailable current until closeGPS unregisters. getLatitude and
 * getLongitude read the field, so they need a position first.
 */
package com.meldero.lib;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

/**
 * The device position from the location providers that are switched on.
 */
public class GPSService extends Service implements LocationListener {

    /**
     * Updates come at most once a minute and only after a move of 10 metres; every provider
     * registration gets both thresholds.
     */
    private static final long MIN_TIME_MS = 60000;
    private static final float MIN_DISTANCE_M = 10;

    /**
     * Set by getLocation to whether a position is held, and set true by each update; nothing here
     * clears it.
     */
    public boolean isLocationAvailable = false;

    private final Context context;
    private LocationManager locationManager;
    private Location location;

    public GPSService(Context context) {
        this.context = context;
    }

    /**
     * The last known position of the first enabled provider that has one; also asks the
     * providers for updates until closeGPS. Without location permission no position is found.
     */
    public Location getLocation() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : locationManager.getProviders(true)) {
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
                // Only the first provider with a last-known fix seeds the field. Once it is set,
                // by an earlier call or an update, later calls keep it but still register every
                // provider.
                if (location == null) {
                    location = locationManager.getLastKnownLocation(provider);
                }
            }
        } catch (SecurityException e) {
            // The exception ends the loop, so providers after the failing one are neither
            // registered nor asked.
            Log.e("GPSService", "no location permission", e);
        }
        isLocationAvailable = location != null;
        return location;
    }

    /**
     * Throws NullPointerException while no position is held, so check isLocationAvailable or
     * getLocation's result first.
     */
    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public void closeGPS() {
        // Null when getLocation was never called; then there is no registration to remove.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        isLocationAvailable = true;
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

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
