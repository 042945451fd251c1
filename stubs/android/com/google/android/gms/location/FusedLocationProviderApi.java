// Stand-in for Google Play services (location): hands on the platform LocationManager's fixes; a listener asked for
// again keeps its one registration, and removeLocationUpdates ends it.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> forwards = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * Returns void where Play services returns a PendingResult.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        LocationManager manager = LocationServices.manager(client.getContext());
        android.location.LocationListener forward = forwards.get(listener);
        if (forward == null) {
            forward = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            forwards.put(listener, forward);
        }
        for (String provider : LocationServices.providers(manager)) {
            // Fixes arrive on the main looper, unlike Play services, which calls back on the
            // calling thread's looper.
            manager.requestLocationUpdates(provider, request.interval, 0, forward, Looper.getMainLooper());
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = forwards.remove(listener);
        if (forward != null) {
            LocationServices.manager(client.getContext()).removeUpdates(forward);
        }
    }
}
