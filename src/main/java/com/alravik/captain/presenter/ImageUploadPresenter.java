/*
 * Uploads driver document images as multipart requests and fetches app configuration for
 * UploadDocActivity. The two upload methods differ only in endpoint and in the meaning of their
 * text field. Each checks the network and shows a blocking progress dialog. It wraps the file at
 * the given path as a JPEG part named "paper" plus one plain-text part, enqueues the call and
 * dismisses the dialog in either callback. A parsed body shows a short "uploaded" toast; errors
 * and failures are only logged. getConfig runs with no network check or dialog and stores any
 * returned configuration through DataManager.
 */
package com.alravik.captain.presenter;

import android.app.ProgressDialog;
import android.util.Log;
import android.widget.Toast;

import com.alravik.captain.DakoApplication;
import com.alravik.captain.R;
import com.alravik.captain.model.response.ConfigResponse;
import com.alravik.captain.model.response.ImageUploadResponse;
import com.alravik.captain.network.NetApi;
import com.alravik.captain.ui.UploadDocActivity;
import com.alravik.captain.utils.DataManager;
import com.alravik.captain.utils.Utils;
import com.google.gson.Gson;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImageUploadPresenter
{
    private UploadDocActivity view;
    private NetApi netApi;
    String TAG = "UploadDocActivity";

    public ImageUploadPresenter(UploadDocActivity view)
    {
        this.view = view;
        netApi = DakoApplication.getNetApi();
    }


    public void addVehiclePaper(String accessToken, String path, String paperId)
    {
        if (Utils.isNetworkAvailable(view))
        {
            // Created per call and captured by the callback, so overlapping uploads each own and
            // dismiss their own dialog.
            ProgressDialog mProgressDialog = new ProgressDialog(view);
            mProgressDialog.setIndeterminate(true);
            // Not cancellable, so back or an outside tap cannot close it; only the callbacks
            // dismiss it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.show();

            // The file is not checked here; OkHttp reads it when the request body is written, so
            // the path must still name a readable file at send time.
            File profileFile = new File(path);

            RequestBody profileBody = RequestBody.create(MediaType.parse("image/jpeg"), profileFile);
            // The server sees the part name "paper" and the file's own name, and the media type is
            // always declared as JPEG whatever the file holds.
            MultipartBody.Part photo = MultipartBody.Part.createFormData("paper", profileFile.getName(), profileBody);
            // The paper id travels as a separate plain-text part next to the image.
            RequestBody photoIdBody = RequestBody.create(MediaType.parse("text/plain"), paperId);

           netApi.addVehiclePaper(accessToken, photo, photoIdBody).enqueue(new Callback<ImageUploadResponse>() {
               @Override
               public void onResponse(Call<ImageUploadResponse> call, Response<ImageUploadResponse> response) {
                   mProgressDialog.dismiss();
                   // Only a successful, parsed response shows the toast; an HTTP error closes the
                   // dialog with no message to the user.
                   if (response.body() != null)
                   {
                       Toast.makeText(view, view.getResources().getString(R.string.uploaded), Toast.LENGTH_SHORT).show();
                       Log.d(TAG,"onResponse");
                       Log.d(TAG,  new Gson().toJson(response.body()));
                   }
               }

               @Override
               public void onFailure(Call<ImageUploadResponse> call, Throwable t) {
               mProgressDialog.dismiss();
               Log.d(TAG,"onFailure");
               }
           });
        }
    }


    public void uploadPhoto(String accessToken, String path, String fieldName)
    {
        if (Utils.isNetworkAvailable(view))
        {
            ProgressDialog mProgressDialog = new ProgressDialog(view);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage("Uploading...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            File profileFile = new File(path);

            RequestBody profileBody = RequestBody.create(MediaType.parse("image/jpeg"), profileFile);
            // Same part name as addVehiclePaper; here the text part carries the field name being
            // updated.
            MultipartBody.Part photo = MultipartBody.Part.createFormData("paper", profileFile.getName(), profileBody);
            RequestBody photoIdBody = RequestBody.create(MediaType.parse("text/plain"), fieldName);

            netApi.uploadPhotoPapers(accessToken, photo, photoIdBody).enqueue(new Callback<ImageUploadResponse>() {
                @Override
                public void onResponse(Call<ImageUploadResponse> call, Response<ImageUploadResponse> response) {
                    mProgressDialog.dismiss();
                    Log.d(TAG,"onResponse");
                    if (response.body() != null)
                    {
                        Toast.makeText(view, view.getResources().getString(R.string.uploaded), Toast.LENGTH_SHORT).show();
                        Log.d(TAG,"onResponse");
                        Log.d(TAG,  new Gson().toJson(response.body()));
                    }
                }

                @Override
                public void onFailure(Call<ImageUploadResponse> call, Throwable t) {
                    mProgressDialog.dismiss();
                    Log.d(TAG,"onFailure");
                }
            });
        }
    }


    public void getConfig(String accessToken)
    {
        // No network check and no dialog; a failure is ignored without any feedback.
        netApi.getConfig(accessToken).enqueue(new Callback<ConfigResponse>() {
            @Override
            public void onResponse(Call<ConfigResponse> call, Response<ConfigResponse> response) {
                if (response.body() != null)
                {
                    ConfigResponse configResponse = response.body();
                    if (configResponse != null)
                    {
                        // The activity is the Context under which DataManager stores the
                        // configuration.
                        DataManager.saveConfig(view, configResponse);
                    }
                }
            }

            @Override
            public void onFailure(Call<ConfigResponse> call, Throwable t) {

            }
        });
    }
}
