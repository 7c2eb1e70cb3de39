/*
 * Reads the last known location once, when the object is built, from the first enabled provider
 * that has one. The getters return that single reading, and 0,0 when no provider has a fix or the
 * location permission is missing.
 */
package com.syronix.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The last known position of the device, 0 when there is none or location is not permitted.
 */
public class GPSTracker {

    private double latitude;
    private double longitude;

    public GPSTracker(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // The order of providers decides which reading is used; the first one found wins, and
            // no check is made for the newest.
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    break;
                }
            }
        } catch (SecurityException e) {
            latitude = 0;
            longitude = 0;
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
