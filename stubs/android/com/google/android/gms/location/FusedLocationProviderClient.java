// Stand-in for Google Play services (location): the newest last known fix of the platform LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Location> getLastLocation() {
        LocationManager manager = LocationServices.manager(context);
        Location newest = null;
        for (String provider : LocationServices.providers(manager)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        // The task is complete before it is returned; in Play services it may complete later.
        TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        source.setResult(newest);
        return source.getTask();
    }
}
