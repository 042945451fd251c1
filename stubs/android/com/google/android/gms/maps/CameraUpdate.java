// Stand-in for Google Play services (maps): a camera move, resolved against the map's size when applied.
package com.google.android.gms.maps;

import android.content.res.Resources;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private static final float MAX_ZOOM = 21;
    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int width, int height, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    // Bounds get the largest zoom at which they fit the given size (or the map's) less padding,
    // on a world 256 dp wide at zoom 0; the whole world where the padding leaves no room.
    CameraPosition apply(int mapWidth, int mapHeight) {
        if (bounds == null) {
            return position;
        }
        float dp = Resources.getSystem().getDisplayMetrics().density * 256;
        double w = (width > 0 ? width : mapWidth) - 2 * padding;
        double h = (height > 0 ? height : mapHeight) - 2 * padding;
        if (w <= 0 || h <= 0) {
            return new CameraPosition(bounds.getCenter(), 0, 0, 0);
        }
        double lngSpan = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        double latSpan = (mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)) / (2 * Math.PI);
        double zoom = Math.min(log2(w / dp / lngSpan), log2(h / dp / latSpan));
        return new CameraPosition(bounds.getCenter(), (float) Math.min(MAX_ZOOM, zoom), 0, 0);
    }

    private static double mercator(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 * Math.log((1 + sin) / (1 - sin));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
