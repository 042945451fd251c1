// Stand-in for Google Play services (maps.model): a map style as JSON text.
package com.google.android.gms.maps.model;

import android.content.Context;

import java.util.Scanner;

public final class MapStyleOptions {
    final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }

    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        Scanner scanner = new Scanner(context.getResources().openRawResource(resourceId), "UTF-8");
        try {
            return new MapStyleOptions(scanner.useDelimiter("\\A").next());
        } finally {
            scanner.close();
        }
    }
}
