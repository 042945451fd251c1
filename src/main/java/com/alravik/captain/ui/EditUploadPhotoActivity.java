/*
 * Lets a driver upload or replace a profile photo, an identity document, a driving licence and the
 * vehicle papers the account needs. prepareDocArray builds the list from the stored User, and a
 * tap records which row was chosen before the image picker opens. onActivityResult passes the
 * picked image to the photo editor and then uploads the edited file. The upload goes to one of
 * three endpoints, chosen by the row's type and whether a file already exists. After a successful
 * upload, getProfile fetches the user again, saves it and rebuilds the list. selectedIndex is the
 * only link between the tap and the later upload.
 */
package com.alravik.captain.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alravik.captain.DakoApplication;
import com.alravik.captain.R;
import com.alravik.captain.adapters.DocumentEditListAdapter;
import com.alravik.captain.model.User;
import com.alravik.captain.model.response.ImageUploadResponse;
import com.alravik.captain.model.response.RegistrationResponse;
import com.alravik.captain.photoEdit.PhotoEditActivity;
import com.alravik.captain.utils.DataManager;
import com.alravik.captain.utils.MPermissions;
import com.alravik.captain.utils.MediaManager;
import com.alravik.captain.utils.Requests;
import com.alravik.captain.utils.Utils;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The list, the selected index and the upload routing all live here; an upload always targets the
 * row chosen before the picker was opened.
 */
public class EditUploadPhotoActivity extends AppCompatActivity implements View.OnClickListener{
    private ListView listView;
    private String TAG = "EDIT";

    private ArrayList<User.Paper> documents;
    DocumentEditListAdapter adapter;

    /**
     * Position of the row chosen by a list tap; -1 until a tap, and never reset, so the upload
     * buttons reuse the last tapped row or fall back to row 0.
     */
    int selectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_upload_photo);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        LinearLayout layout = (LinearLayout) findViewById(R.id.status_bar_bg_layout);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.height = Utils.getStatusBarHeight(this);
        layout.setLayoutParams(params);

        documents = new ArrayList<>();

        listView = (ListView)findViewById(R.id.photoListView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The row is recorded first, because the image comes back later in
                // onActivityResult and only this index says which document it is for.
                selectedIndex = position;
                MPermissions.requestPermissions(EditUploadPhotoActivity.this);
                MediaManager.pickImageDialog(EditUploadPhotoActivity.this);
            }
        });
        checkPermission();
        User user = DataManager.getUser(this);
        prepareDocArray(user);
    }

    /**
     * The first three rows are always the profile photo, identity document and driving licence;
     * their paperUrl holds the field name uploadPhoto sends, not a link.
     */
    public void prepareDocArray(User user)
    {
        if (user != null){

            // Rebuilding from scratch avoids duplicate rows when getProfile calls this again after
            // each upload.
            documents.clear();

            User.Paper profilepaper = new User.Paper();
            profilepaper.fileTypeName = getResources().getString(R.string.profile_photo);
            profilepaper.paperUrl = "profile_photo";
            profilepaper.isStaticImg = true;
            profilepaper.iconImage = "dummy_user";
            profilepaper.photoUrl = user.profilePhoto;
            documents.add(0,profilepaper);

            User.Paper nidpaper = new User.Paper();
            nidpaper.fileTypeName = getResources().getString(R.string.driver_nid);
            nidpaper.paperUrl = "nid_or_passport_photo";
            nidpaper.iconImage = "nid_passport";
            nidpaper.photoUrl = user.nidOrPassportPhoto;
            nidpaper.isStaticImg = true;
            documents.add(1,nidpaper);

            User.Paper dlpaper = new User.Paper();
            dlpaper.fileTypeName = getResources().getString(R.string.driving_license);
            dlpaper.paperUrl = "driving_license_photo";
            dlpaper.iconImage = "nid_passport_driver";
            dlpaper.photoUrl = user.drivingLicensePhoto;
            dlpaper.isStaticImg = true;
            documents.add(2,dlpaper);
            // With the "isAllPaper" extra, every enabled vehicle paper is listed; without it, only
            // enabled papers with no paperUrl, meaning not yet uploaded.
            boolean isAllpaperShowToUpload = getIntent().getBooleanExtra("isAllPaper",false);
            if (user.papers != null && user.papers.size() > 0){
                for (User.Paper paper : user.papers){
                    if (isAllpaperShowToUpload){
                        if (paper.isEnabled == 1){
                            // Vehicle papers are marked non-static so onActivityResult sends them
                            // to the vehicle-paper endpoints instead of uploadPhoto.
                            paper.isStaticImg = false;
                            documents.add(paper);
                        }
                    }else if (paper.paperUrl == null){
                        if (paper.isEnabled == 1) {
                            paper.isStaticImg = false;
                            documents.add(paper);
                        }
                    }
                }
            }

            DocumentEditListAdapter adapter = new DocumentEditListAdapter(EditUploadPhotoActivity.this,documents);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The two upload buttons open the picker without changing selectedIndex, so they
            // upload to the last tapped row, or to the profile photo when no row was tapped.
            case R.id.doc_upload_btn:
            {
                Log.d(TAG,String.valueOf(Build.VERSION.SDK_INT));
                MPermissions.requestPermissions(EditUploadPhotoActivity.this);
                MediaManager.pickImageDialog(EditUploadPhotoActivity.this);
            }
            break;

            case R.id.doc_upload_btn2:
            {
                MPermissions.requestPermissions(EditUploadPhotoActivity.this);
                MediaManager.pickImageDialog(EditUploadPhotoActivity.this);
            }
            break;

            case R.id.doneBtn:
            {
                onBackPressed();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back works only when the caller passed "isBackBtn" as true; otherwise back and the done
        // button both leave the screen open.
        boolean isbackBtn = getIntent().getBooleanExtra("isBackBtn",false);
        if (isbackBtn)
            super.onBackPressed();
    }

    //---Permissions--
    public Boolean checkPermission() {
        int PERMISSION_ALL = 1;
        String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA, Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE, };

        if (!EditUploadPhotoActivity.hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
            return false;
        }
        return true;
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // Below Android 6.0 permissions are granted at install, so this returns true without
        // checking; a null context or permission list also gives true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Sends a first file for a vehicle paper that has none yet; nothing is sent, and no dialog
     * shows, when no network is found.
     */
    public void addVehiclePaper(String userToken, String url, final String selectedPaperId){
        if (Utils.isNetworkAvailable(this)) {
            final ProgressDialog mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setIndeterminate(true);
            // The dialog cannot be cancelled by the user and is dismissed in both the success and
            // the failure callback.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.show();

            File file = new File(url);
            RequestBody reqFile = RequestBody.create(MediaType.parse("image/jpeg"), file);
            // The image goes in the multipart field "paper", with the paper's required-paper id
            // sent beside it as a plain-text part.
            MultipartBody.Part body = MultipartBody.Part.createFormData("paper", file.getName(), reqFile);
            RequestBody selectedPaperBody = RequestBody.create(MediaType.parse("text/plain"), selectedPaperId);

            Call<ImageUploadResponse> imageUpload = DakoApplication.getNetApi().addVehiclePaper(userToken, body, selectedPaperBody);
            imageUpload.enqueue(new Callback<ImageUploadResponse>() {
                @Override
                public void onResponse(Call<ImageUploadResponse> call, Response<ImageUploadResponse> response) {
                    mProgressDialog.dismiss();
                    // Only a parsed body counts as success: then the profile is reloaded so the
                    // list shows the new file; an empty body or a failure changes nothing.
                    if (response.body() != null) {

                        Toast.makeText(EditUploadPhotoActivity.this,getResources().getString(R.string.uploaded),Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "onResponse");
                        Log.d(TAG, new Gson().toJson(response.body()));
                        getProfile();
                    }
                }

                @Override
                public void onFailure(Call<ImageUploadResponse> call, Throwable t) {
                    mProgressDialog.dismiss();
                    Log.d(TAG, "onFailure");
                }
            });
        }
    }

    /**
     * Replaces the file of a vehicle paper that already has one, using the same multipart form as
     * addVehiclePaper.
     */
    public void updateVehiclePaper(String userToken, String url, final String selectedPaperId){
       final ProgressDialog mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Uploading...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        File file = new File(url);
        RequestBody reqFile = RequestBody.create(MediaType.parse("image/jpeg"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("paper", file.getName(), reqFile);
        RequestBody paperBody = RequestBody.create(MediaType.parse("text/plain"),selectedPaperId);

        Call<ImageUploadResponse> imageUpload = DakoApplication.getNetApi().updateVehiclePaper(userToken, body, paperBody);
        imageUpload.enqueue(new Callback<ImageUploadResponse>() {
            @Override
            public void onResponse(Call<ImageUploadResponse> call, Response<ImageUploadResponse> response) {
                mProgressDialog.dismiss();
                if (response.body() != null) {

                    ImageUploadResponse imageUploadResponse = response.body();
                    if (imageUploadResponse!= null){
                        Log.d(TAG, "onResponse "+imageUploadResponse);
                        Toast.makeText(EditUploadPhotoActivity.this,getResources().getString(R.string.uploaded),Toast.LENGTH_SHORT).show();
                        getProfile();
                    }

                }
            }

            @Override
            public void onFailure(Call<ImageUploadResponse> call, Throwable t) {
                mProgressDialog.dismiss();
                Log.d(TAG, "onFailure");
            }
        });
    }

    /**
     * Uploads the profile, identity or licence image; photoId is the field name kept in that row's
     * paperUrl, such as "profile_photo".
     */
    public void uploadPhoto(String userToken, String url, final String photoId){
        if (Utils.isNetworkAvailable(this)) {
            final ProgressDialog mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage("Uploading...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            File file = new File(url);
            RequestBody reqFile = RequestBody.create(MediaType.parse("image/jpeg"), file);
            MultipartBody.Part body = MultipartBody.Part.createFormData("paper", file.getName(), reqFile);
            RequestBody photoIdBody = RequestBody.create(MediaType.parse("text/plain"), photoId);

            Call<ImageUploadResponse> imageUpload = DakoApplication.getNetApi().uploadPhotoPapers(userToken, body, photoIdBody);
            imageUpload.enqueue(new Callback<ImageUploadResponse>() {
                @Override
                public void onResponse(Call<ImageUploadResponse> call, Response<ImageUploadResponse> response) {
                    mProgressDialog.dismiss();
                    Log.d(TAG, "onResponse");
                    if (response.body() != null) {

                        Toast.makeText(EditUploadPhotoActivity.this, getResources().getString(R.string.uploaded), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "onResponse");
                        Log.d(TAG, new Gson().toJson(response.body()));
                        getProfile();
                    }
                }

                @Override
                public void onFailure(Call<ImageUploadResponse> call, Throwable t) {
                    mProgressDialog.dismiss();
                    Log.d(TAG, "onFailure");
                }
            });
        }
    }

    /**
     * Reloads the user from the server so the list and stored user reflect the upload that just
     * finished.
     */
    public void getProfile(){
        final User currentUser = DataManager.getUser(this);

        Call<RegistrationResponse> getProfile = DakoApplication.getNetApi().getUpdateProfile(currentUser.token);
        getProfile.enqueue(new Callback<RegistrationResponse>() {
            @Override
            public void onResponse(Call<RegistrationResponse> call, Response<RegistrationResponse> response) {
                Log.d(TAG, "onResponse");

                RegistrationResponse registrationResponse = response.body();

                if (registrationResponse!= null){
                    if (registrationResponse.user != null) {
                        User user = registrationResponse.user;
                        // A response without a token keeps the stored one, so the saved user stays
                        // usable for later calls.
                        if (registrationResponse.token != null){
                            user.token = registrationResponse.token;
                        }else {
                            user.token = currentUser.token;
                        }
                        DataManager.saveUser(EditUploadPhotoActivity.this, user);
                        prepareDocArray(user);
                    }else if (registrationResponse.status != null){
                        if (registrationResponse.status.equalsIgnoreCase("failed")){
                            return;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<RegistrationResponse> call, Throwable t) {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored. Codes 1001 and 1002 are the picker's camera and gallery
        // results, and code 1003 is the editor's result.
        if (resultCode == Activity.RESULT_OK) {
            Uri imageUri = null;
            switch (requestCode) {
                case 1001: {
                    // Camera results may carry a content Uri, or only a thumbnail bitmap under
                    // "data" that is saved to get a Uri.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        imageUri = data.getData();
                    }
                    if (imageUri == null && data.getExtras() != null) {
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                        if (bitmap != null) {
                            imageUri = MediaManager.getUriFromBitmap(EditUploadPhotoActivity.this, bitmap);
                        }
                    }
                }
                // Case 1001 has no break, so camera results fall through to here and share the
                // step that opens the editor.
                case 1002: {
                    if (imageUri == null) {
                        imageUri = data.getData();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            imageUri = data.getData();
                        }
                    }
                    // hand the picked image to the editor, which returns with request 1003
                    if (imageUri != null) {
                        Intent i = new Intent(this, PhotoEditActivity.class);
                        i.putExtra("uri", imageUri.toString());
                        startActivityForResult(i, 1003);
                    }
                    break;
                }
                case 1003:
                    Log.d(TAG,"onActivityResult: curr "+Requests.currentRequest);
                    // Only when Requests.currentRequest is 1004 is the edited image uploaded;
                    // other values end the result without any upload.
                    switch (Requests.currentRequest) {
                        case 1004: {
                            Uri uri = Uri.parse(data.getStringExtra("uri"));
                            // The editor returns its image as a "uri" string; a compressed copy's
                            // file path is what gets uploaded.
                            final String url = MediaManager.compressedFilePath(this,uri);
                            Bitmap bitmap = null;
                            try {
                                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);

                                // An index out of range falls back to row 0, the profile photo:
                                // with 5 rows, -1 or 7 both pick row 0.
                                int idx = (selectedIndex < 0 || selectedIndex >= documents.size())?0:selectedIndex;
                                final User.Paper selectedPaper =  documents.get(idx);

                                final User user = DataManager.getUser(this);
                                // Fixed rows go to uploadPhoto; vehicle papers with an existing
                                // paperUrl are replaced, and those without one are added.
                                if (selectedPaper.isStaticImg){
                                    uploadPhoto(user.token, url, selectedPaper.paperUrl);
                                }else {
                                    Log.d(TAG,String.valueOf(selectedPaper.vehicleRequiredPapersId));
                                    if (selectedPaper.paperUrl != null){
                                        updateVehiclePaper(user.token, url, String.valueOf(selectedPaper.vehicleRequiredPapersId));
                                    }else {
                                        addVehiclePaper(user.token, url, String.valueOf(selectedPaper.vehicleRequiredPapersId));
                                    }
                                }

                            } catch (IOException e) {
                                // unreadable image: nothing is uploaded
                                Toast.makeText(this, String.valueOf(e.getLocalizedMessage()), Toast.LENGTH_LONG).show();
                            }



                        }
                        break;
                    }
                    break;
            }
        }

    }
}
