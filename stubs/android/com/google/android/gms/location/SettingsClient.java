// Stand-in for Google Play services (location): the settings check passes while a location provider is on.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager manager = LocationServices.manager(context);
        TaskCompletionSource<LocationSettingsResponse> source = new TaskCompletionSource<>();
        // The request is ignored; any enabled GPS or network provider passes, unlike Play
        // services, which weighs the request.
        for (String provider : LocationServices.providers(manager)) {
            if (manager.isProviderEnabled(provider)) {
                source.setResult(new LocationSettingsResponse());
                return source.getTask();
            }
        }
        source.setException(new ResolvableApiException(LocationSettingsStatusCodes.RESOLUTION_REQUIRED));
        return source.getTask();
    }
}
