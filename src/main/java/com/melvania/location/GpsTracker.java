/*
 * Reads a last known position once, in the constructor, from the GPS and network providers, and
 * keeps the newer of the two; nothing updates it later. The getters return 0 when no fix was
 * found.
 */
package com.melvania.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class GpsTracker {

    /**
     * True when either provider is enabled, even if neither returned a fix.
     */
    public boolean canGetLocation;
    public Location location;

    public GpsTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) return;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!locationManager.isProviderEnabled(provider)) continue;
            canGetLocation = true;
            try {
                // Throws SecurityException without location permission; it is caught, so the other
                // provider is still tried.
                Location last = locationManager.getLastKnownLocation(provider);
                // The newer timestamp wins: a network fix at 2000 replaces a GPS fix at 1000.
                if (last != null && (location == null || last.getTime() > location.getTime())) location = last;
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : 0.0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0.0;
    }

    public float getAccuracy() {
        return location != null ? location.getAccuracy() : 0.0f;
    }
}
