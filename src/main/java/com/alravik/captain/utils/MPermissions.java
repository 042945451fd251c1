package com.alravik.captain.utils;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import com.alravik.captain.ui.BaseActivity;

public class MPermissions {

    /**
     * Asks for the camera and storage permissions that are still missing. The answer is not
     * awaited.
     */
    public static void requestPermissions(Activity activity) {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!BaseActivity.hasPermissions(activity, permissions)) {
            ActivityCompat.requestPermissions(activity, permissions, 1);
        }
    }
}
