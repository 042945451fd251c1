// Stand-in for Google Play services (maps.model): one piece of a stroke pattern, its length in pixels.
package com.google.android.gms.maps.model;

public class PatternItem {
    final float length;

    PatternItem(float length) {
        this.length = length;
    }
}
