/*
 * Picks, once in the constructor, the newest cached fix across enabled providers by comparing fix
 * times. Callers check canGetLocation before reading latitude or longitude.
 */
package app.bridge.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the newest last known location among the device's enabled location providers once, when
 * built. The caller must hold the location permission.
 */
public class GpsTracker {
    private Location location;

    public GpsTracker(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            Location last = manager.getLastKnownLocation(provider);
            // The comparison is strict, so on equal times the provider listed first is kept.
            if (last != null && (location == null || last.getTime() > location.getTime()))
                location = last;
        }
    }

    /**
     * False when no enabled provider has a location.
     */
    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }
}
