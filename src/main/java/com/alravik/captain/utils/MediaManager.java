package com.alravik.captain.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MediaManager {

    /**
     * The camera is started without EXTRA_OUTPUT, so its result carries the picture. The chosen
     * request code also becomes Requests.currentRequest, which drops any earlier crop's 1004.
     */
    public static void pickImageDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"Camera", "Gallery"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        if (which == 0) {
                            Requests.currentRequest = 1001;
                            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        } else {
                            Requests.currentRequest = 1002;
                            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                        }
                        activity.startActivityForResult(intent, Requests.currentRequest);
                    }
                })
                .show();
    }

    /**
     * Null when the bitmap is null or cannot be written.
     */
    public static Uri getUriFromBitmap(Context context, Bitmap bitmap) {
        File file = saveJpeg(context, bitmap, 100);
        return file == null ? null : Uri.fromFile(file);
    }

    /**
     * The copy stays in the cache folder, so the path is readable until the upload is sent. Null
     * when the image cannot be read or written.
     */
    public static String compressedFilePath(Context context, Uri uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            File file = saveJpeg(context, bitmap, 70);
            return file == null ? null : file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    private static File saveJpeg(Context context, Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return null;
        }
        try {
            File file = File.createTempFile("image", ".jpg", context.getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.close();
            return file;
        } catch (IOException e) {
            return null;
        }
    }
}
