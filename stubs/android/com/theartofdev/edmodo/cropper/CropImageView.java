// Stand-in for Android-Image-Cropper's CropImageView: shows a picture, turns it and gives it back
// scaled to a requested size. It has no crop window: the whole picture is the crop.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends ImageView {

    public enum Guidelines { ON }

    /** RESIZE_FIT: keeps the aspect ratio and only shrinks, to fit inside the requested size. */
    public enum RequestSizeOptions { RESIZE_FIT }

    private final Paint guidelinePaint = new Paint();
    private boolean guidelines;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        guidelinePaint.setColor(0xAAFFFFFF);
        guidelinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines == Guidelines.ON;
        invalidate();
    }

    /** Loads on the calling thread: the pictures it gets are local files. */
    public void setImageUriAsync(Uri uri) {
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void rotateImage(int degrees) {
        Bitmap bitmap = getBitmap();
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
        }
    }

    public Bitmap getCroppedImage(int reqWidth, int reqHeight, RequestSizeOptions options) {
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, Math.min((float) reqWidth / bitmap.getWidth(), (float) reqHeight / bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }

    private Bitmap getBitmap() {
        return getDrawable() == null ? null : ((BitmapDrawable) getDrawable()).getBitmap();
    }

    /** Guidelines split the shown picture in thirds. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (guidelines && getDrawable() != null) {
            RectF image = new RectF(getDrawable().getBounds());
            getImageMatrix().mapRect(image);
            image.offset(getPaddingLeft(), getPaddingTop());
            for (int i = 1; i < 3; i++) {
                float x = image.left + image.width() * i / 3;
                float y = image.top + image.height() * i / 3;
                canvas.drawLine(x, image.top, x, image.bottom, guidelinePaint);
                canvas.drawLine(image.left, y, image.right, y, guidelinePaint);
            }
        }
    }
}
