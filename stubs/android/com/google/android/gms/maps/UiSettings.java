// Stand-in for Google Play services (maps): the map's controls and gestures, kept but not drawn.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean zoomGesturesEnabled;
    boolean myLocationButtonEnabled;
    boolean zoomControlsEnabled;

    UiSettings() {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
