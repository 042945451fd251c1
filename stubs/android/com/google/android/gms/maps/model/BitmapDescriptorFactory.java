// Stand-in for Google Play services (maps.model): makes marker images.
package com.google.android.gms.maps.model;

import android.app.ActivityThread;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }

    // Decodes with the app's resources; an image that does not decode gives a null bitmap.
    public static BitmapDescriptor fromResource(int resourceId) {
        return fromBitmap(BitmapFactory.decodeResource(ActivityThread.currentApplication().getResources(), resourceId));
    }
}
