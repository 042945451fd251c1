// Stand-in for Google Play services (location): hands on the platform LocationManager's fixes.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {
    // Each listener's forwarders, one for each request, so that a removal finds them.
    private final Map<LocationListener, List<android.location.LocationListener>> forwards = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        LocationManager manager = LocationServices.manager(client.getContext());
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        for (String provider : LocationServices.providers(manager)) {
            manager.requestLocationUpdates(provider, request.interval, 0, forward, Looper.getMainLooper());
        }
        if (!forwards.containsKey(listener)) {
            forwards.put(listener, new ArrayList<android.location.LocationListener>());
        }
        forwards.get(listener).add(forward);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        LocationManager manager = LocationServices.manager(client.getContext());
        List<android.location.LocationListener> removed = forwards.remove(listener);
        for (int i = 0; removed != null && i < removed.size(); i++) {
            manager.removeUpdates(removed.get(i));
        }
    }
}
