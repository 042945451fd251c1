/*
 * Sends a driver's report about a trip for ReportActivity. With a connection it shows a progress
 * dialog, enqueues the report and dismisses the dialog in either callback. Only a parsed response
 * body triggers the activity's success callback. HTTP errors and failures close the dialog without
 * informing the user, and with no network nothing happens at all.
 */
package com.alravik.captain.presenter;

import android.app.ProgressDialog;
import android.util.Log;

import com.alravik.captain.DakoApplication;
import com.alravik.captain.model.response.ImageUploadResponse;
import com.alravik.captain.network.NetApi;
import com.alravik.captain.ui.ReportActivity;
import com.alravik.captain.utils.Utils;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportPresenter
{
    ReportActivity view;
    NetApi netApi;

    public ReportPresenter(ReportActivity view)
    {
        this.view = view;
        netApi = DakoApplication.getNetApi();
    }

    public void sendReport(String token, String type, String tripId, String message)
    {
        if (Utils.isNetworkAvailable(view))
        {
            ProgressDialog mProgressDialog = new ProgressDialog(view);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.show();

            // The API takes the message before the trip id, the reverse of this method's parameter
            // order.
            netApi.reportAboutTrip(token,type,  message,tripId).enqueue(new Callback<ImageUploadResponse>() {
                @Override
                public void onResponse(Call<ImageUploadResponse> call, Response<ImageUploadResponse> response) {
                    mProgressDialog.dismiss();
                    if (response.body() != null)
                    {
                        Log.d("REPORT",  new Gson().toJson(response.body()));
                        // Called at most once per report, after the dialog is dismissed.
                        view.tripReportSuccessfull();
                    }
                }

                @Override
                public void onFailure(Call<ImageUploadResponse> call, Throwable t) {
                    mProgressDialog.dismiss();
                }
            });
        }
    }


}
