/*
 * Shows the image named by the "uri" intent extra in a crop view with guidelines, lets the user
 * rotate it left and crop it, and returns the cropped image to the caller. ButterKnife binds the
 * crop view in onCreate before it is used, and clicks arrive through onClick. On Done the crop is
 * saved through MediaManager, its Uri string goes back as the "uri" result extra with RESULT_OK,
 * and the activity closes.
 */
package com.alravik.captain.photoEdit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alravik.captain.R;
import com.alravik.captain.utils.MediaManager;
import com.alravik.captain.utils.Requests;
import com.alravik.captain.utils.Utils;
import com.theartofdev.edmodo.cropper.CropImageView;

public class PhotoEditActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "PhotoEditActivity";
    @BindView(R.id.cropImageView)
    CropImageView cropImageView;

    private Button doneBtn;

    boolean editProfile = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_edit);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        ButterKnife.bind(this);

        doneBtn = findViewById(R.id.take_image);
        doneBtn.setTypeface(Utils.fontArialNarrowRegular());

        cropImageView.setGuidelines(CropImageView.Guidelines.ON);

        editProfile = getIntent().getBooleanExtra("editProfile", false);

        String uri = getIntent().getStringExtra("uri");

        Log.d(TAG, "onCreate: uri : "+uri);
        // Any exception from parsing the string or starting the async load is only printed, so the
        // activity stays open.
        try {
            cropImageView.setImageUriAsync(Uri.parse(uri));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rotate_left_iv:
                cropImageView.rotateImage(-90);
                break;
            case R.id.take_image:
                // RESIZE_FIT scales the crop to fit within 1000 by 1200 and keeps its aspect
                // ratio; for example, a 2000 by 1200 crop comes out as 1000 by 600.
                Uri uri = MediaManager.getUriFromBitmap(this, cropImageView.getCroppedImage(1000, 1200, CropImageView.RequestSizeOptions.RESIZE_FIT));
                Log.d(TAG, "uri: " + uri);
                if (uri != null) {
                    Intent result = new Intent();
                    result.putExtra("uri", uri.toString());
                    Requests.currentRequest = 1004;
                    setResult(RESULT_OK, result);

                    // Closing goes through onBackPressed, so the caller receives the result set
                    // just above.
                    onBackPressed();
                } else {
                    Toast.makeText(this, "image not selected", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }


    /**
     * Backing out before Done sets no result, so the caller sees RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
