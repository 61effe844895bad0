/*
 * Reads the location once, in the constructor, so each instance is a snapshot; the getters only
 * read that stored fix.
 */
package r;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The phone's last known location, 0.0 for each coordinate when none is known or allowed.
 */
public class GeoLocation {
    private final Location location;

    public GeoLocation(Context context) {
        location = lastKnown((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    private static Location lastKnown(LocationManager manager) {
        if (manager == null) {
            return null;
        }
        Location best = null;
        // Only enabled providers are asked, and the newest fix wins: fixes with times 1000 and
        // 2000 give the one at 2000.
        for (String provider : manager.getProviders(true)) {
            try {
                Location candidate = manager.getLastKnownLocation(provider);
                if (candidate != null && (best == null || candidate.getTime() > best.getTime())) {
                    best = candidate;
                }
            } catch (SecurityException e) {
                // the host app has no location permission for this provider
            }
        }
        return best;
    }

    public double getLatitude() {
        // A real position on the equator or the prime meridian also reads 0.0, so 0.0 alone does
        // not mean unknown.
        return location == null ? 0.0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0.0 : location.getLongitude();
    }
}
