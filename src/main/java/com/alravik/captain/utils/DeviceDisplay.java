/*
 * Reads the context's current display metrics on every call. Width in dp is pixels divided by
 * density; for example, 1080 px at density 3 gives 360 dp.
 */
package com.alravik.captain.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceDisplay {

    public static int getHeightInPixel(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static float getWidthInDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels / metrics.density;
    }
}
