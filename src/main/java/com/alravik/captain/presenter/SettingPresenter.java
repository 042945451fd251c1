/*
 * Drives the driver settings screen: it sends profile edits and vehicle paper images to the server
 * through the shared NetApi, and reports back to the SettingsActivity it was built with. Each
 * method starts a busy indicator and enqueues one asynchronous call. Both onResponse and onFailure
 * stop that indicator. updateProfile also rewrites the user stored through DataManager. The three
 * paper uploads build the same multipart request, and on a non-null body each passes the server's
 * message to view.uploadSuccessFul.
 */
package com.alravik.captain.presenter;

import android.app.ProgressDialog;
import android.util.Log;
import android.widget.Toast;

import com.alravik.captain.DakoApplication;
import com.alravik.captain.model.User;
import com.alravik.captain.model.response.ImageUploadResponse;
import com.alravik.captain.model.response.RegistrationResponse;
import com.alravik.captain.network.NetApi;
import com.alravik.captain.ui.SettingsActivity;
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

public class SettingPresenter
{
    /**
     * The activity serves two roles: it is the Android Context for network checks, dialogs, toasts
     * and DataManager, and it is the target of every result callback.
     */
    public SettingsActivity     view;
    String TAG = "SettingPresenter";
    /**
     * Fetched once from DakoApplication in the constructor and used by every request below.
     */
    private NetApi netApi;
    public SettingPresenter(SettingsActivity view)
    {
        this.view = view;
        netApi = DakoApplication.getNetApi();
    }

    public void updateProfile(final String token,String name,String cityName,String email,String phone,String alertPhone,String password, String driverPhone,String priorityType)
    {
        // Without a network the method returns at once, with no indicator, request or message.
        if(Utils.isNetworkAvailable(view)) {
            view.startLoadingAnimation();
            // The password and driverPhone arguments are left out of this debug line.
            Log.d(TAG,"name "+name +
                    "\ncityName "+cityName +
                    "\nemail "+email +
                    "\nphone "+phone +
                    "\nalertPhone "+alertPhone +
                    "\npriorityType "+priorityType);
            netApi.updateProfile(token,name,cityName,email,phone,alertPhone,password,driverPhone,priorityType).enqueue(new Callback<RegistrationResponse>()
            {
                @Override
                public void onResponse(Call<RegistrationResponse> call, Response<RegistrationResponse> response)
                {
                    view.stopLoadingAnimation();
                    Log.d(TAG, "onResponse " + response.message());
                    // Retrofit gives a null body for error statuses, so in that case neither the
                    // stored user nor any toast changes.
                    if (response.body() != null)
                    {
                        Log.d(TAG, new Gson().toJson(response.body()));
                        RegistrationResponse  responseLocal =response.body();
                        // The stored user is replaced only when the server returns both a user and
                        // a token; a message on its own still gets its toast below.
                        if(responseLocal.user != null && responseLocal.token != null)
                        {
                            User user = responseLocal.user;
                            // keep the stored papers when the server omits them
                            if(user.papers == null)
                            {
                                if(DataManager.getUser(view).papers != null)
                                {
                                    user.papers = DataManager.getUser(view).papers;
                                }
                            }
                            // The token arrives beside the user in the response, so it is copied
                            // onto the user before saving and the saved user carries it.
                            user.token = responseLocal.token;
                            DataManager.saveUser(view, user);
                        }
                        if(responseLocal.message != null)
                        {
                            Toast.makeText(view, responseLocal.message, Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<RegistrationResponse> call, Throwable t)
                {
                    view.stopLoadingAnimation();
                    // A transport failure only clears the indicator; the screen gets no message.
                    Log.d(TAG, "onFailure");
                }
            });
        }
    }

    /**
     * Sends a paper image and its id to uploadPhotoPapers. There is no network check here, so the
     * dialog is shown and the call is enqueued in any case; an offline call ends in onFailure,
     * which closes the dialog.
     */
    public void uploadPhoto(final String token, String uploadPaperPath, final String photoId)
    {
        final ProgressDialog mProgressDialog = new ProgressDialog(view);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Uploading...");
        // Not cancelable, so the dialog stays up until one of the callbacks dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        File file = new File(uploadPaperPath);

        // The media type is fixed at image/jpeg regardless of the path's extension, and OkHttp
        // reads the file only when the request body is written.
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file);

        // Form field "paper" carries the file under its own name, e.g. the path
        // "/sdcard/DCIM/lic.jpg" is sent with the filename "lic.jpg".
        MultipartBody.Part part = MultipartBody.Part.createFormData("paper", file.getName(), requestBody);

        // The id travels as a separate text/plain part next to the image.
        RequestBody returnPaperId = RequestBody.create(MediaType.parse("text/plain"), photoId);

        netApi.uploadPhotoPapers(token, part, returnPaperId).enqueue(new Callback<ImageUploadResponse>()
        {
            @Override
            public void onResponse(Call<ImageUploadResponse> call, Response<ImageUploadResponse> response)
            {
                mProgressDialog.dismiss();
                Log.d(TAG, "onResponse");
                if (response.body() != null)
                {
                    Log.d(TAG, new Gson().toJson(response.body()));
                    if (response.body() != null)
                    {
                        ImageUploadResponse imageUploadResponse = response.body();
                        if (imageUploadResponse != null)
                        {
                            // The server's message is passed through as it is, even when it is
                            // null.
                            view.uploadSuccessFul(imageUploadResponse.message);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ImageUploadResponse> call, Throwable t)
            {
                mProgressDialog.dismiss();
                Log.d(TAG, "onFailure");
            }
        });
    }

    /**
     * Builds the same multipart request as uploadPhoto but sends it to updateVehiclePaper. Like
     * uploadPhoto it has no network check, and it logs the HTTP status message rather than the
     * body.
     */
    public void updateVehiclePaper(final String token, String uploadPaperPath, final String photoId)
    {
        final ProgressDialog mProgressDialog = new ProgressDialog(view);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Uploading...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        File file = new File(uploadPaperPath);

        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file);

        MultipartBody.Part part = MultipartBody.Part.createFormData("paper", file.getName(), requestBody);

        RequestBody returnPaperId = RequestBody.create(MediaType.parse("text/plain"), photoId);

        netApi.updateVehiclePaper(token, part, returnPaperId).enqueue(new Callback<ImageUploadResponse>()
        {
            @Override
            public void onResponse(Call<ImageUploadResponse> call, Response<ImageUploadResponse> response)
            {
                mProgressDialog.dismiss();
                Log.d(TAG, "onResponse "+response.message());
                if (response.body() != null)
                {
                    if (response.body() != null)
                    {
                        ImageUploadResponse imageUploadResponse = response.body();
                        if (imageUploadResponse != null)
                        {
                            view.uploadSuccessFul(imageUploadResponse.message);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ImageUploadResponse> call, Throwable t)
            {
                mProgressDialog.dismiss();
                Log.d(TAG, "onFailure");
            }
        });
    }

    public void addVehiclePaper(final String token, String paperPath, final String paperId)
    {
        // Only this upload checks the network first; when offline, no dialog is shown and nothing
        // is sent.
        if(Utils.isNetworkAvailable(view)) {
            final ProgressDialog mProgressDialog = new ProgressDialog(view);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.show();

            File file = new File(paperPath);

            RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file);

            MultipartBody.Part part = MultipartBody.Part.createFormData("paper", file.getName(), requestBody);

            RequestBody returnPaperId = RequestBody.create(MediaType.parse("text/plain"), paperId);

            netApi.addVehiclePaper(token, part, returnPaperId).enqueue(new Callback<ImageUploadResponse>() {
                @Override
                public void onResponse(Call<ImageUploadResponse> call, Response<ImageUploadResponse> response) {
                    mProgressDialog.dismiss();
                    Log.d(TAG, "onResponse");

                    // Logged before the null check; Gson writes a null body as the text null.
                    Log.d(TAG, new Gson().toJson(response.body()));
                    if (response.body() != null) {
                        ImageUploadResponse imageUploadResponse = response.body();
                        if (imageUploadResponse != null) {
                            view.uploadSuccessFul(imageUploadResponse.message);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ImageUploadResponse> call, Throwable t) {
                    // As in the other uploads, a failure closes the dialog and sends nothing to
                    // the view.
                    mProgressDialog.dismiss();
                    Log.d(TAG, "onFailure");
                }
            });
        }
    }
}
