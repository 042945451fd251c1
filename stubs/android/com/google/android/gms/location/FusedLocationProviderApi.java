// Stand-in for Google Play services (location): hands on the platform LocationManager's fixes.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {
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
    }
}
