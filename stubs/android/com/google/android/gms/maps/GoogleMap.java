// Stand-in for Google Play services (maps): keeps what is put on the map and where the camera is; draws nothing.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final View view;
    final UiSettings uiSettings = new UiSettings();
    final List<MarkerOptions> markers = new ArrayList<>();
    final List<PolygonOptions> polygons = new ArrayList<>();
    final List<PolylineOptions> polylines = new ArrayList<>();
    CameraPosition cameraPosition;
    MapStyleOptions mapStyle;
    boolean myLocationEnabled;

    GoogleMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean setMapStyle(MapStyleOptions style) {
        mapStyle = style;
        // Always true, unlike Play services, which returns false for a style it cannot parse.
        return true;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /**
     * Returns void, where Play services returns the added Marker; addPolygon and addPolyline
     * likewise.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void addPolygon(PolygonOptions options) {
        polygons.add(options);
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    public void clear() {
        markers.clear();
        polygons.clear();
        polylines.clear();
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.apply(view.getWidth(), view.getHeight());
    }

    // The camera goes to its end position at once.
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }
}
