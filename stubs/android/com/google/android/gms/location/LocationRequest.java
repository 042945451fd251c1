// Stand-in for Google Play services (location): how often fixes are wanted.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    long interval = 3600000;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    // GPS and network are both used whatever the priority.
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    // The platform LocationManager takes one interval only.
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }
}
