// Stand-in for Google Play services (maps.model): an area to put on the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
    private final List<LatLng> points = new ArrayList<>();
    /**
     * Defaults to 0 (transparent), where Play services defaults the stroke to black, 10 px wide.
     */
    int strokeColor;
    int fillColor;
    float strokeWidth;
    List<PatternItem> strokePattern;

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public PolygonOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public PolygonOptions strokePattern(List<PatternItem> pattern) {
        strokePattern = pattern;
        return this;
    }
}
