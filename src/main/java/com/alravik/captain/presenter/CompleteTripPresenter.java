/*
 * Sends the end-of-trip calls for CompleteTripActivity: rating the passenger, loading an
 * advertisement and reporting where the trip ended. All three are asynchronous Retrofit calls.
 * Only the rating and the advertisement report back to the view, and only when a body arrives. The
 * advertisement and end-address calls read the token of the user stored in DataManager, while the
 * rating takes its token as an argument.
 */
package com.alravik.captain.presenter;

import android.util.Log;

import com.alravik.captain.DakoApplication;
import com.alravik.captain.model.Address;
import com.alravik.captain.model.User;
import com.alravik.captain.model.response.AdvertisementResponse;
import com.alravik.captain.model.response.ImageUploadResponse;
import com.alravik.captain.model.response.TripNotificationResponse;
import com.alravik.captain.network.NetApi;
import com.alravik.captain.ui.CompleteTripActivity;
import com.alravik.captain.utils.DataManager;
import com.alravik.captain.utils.Utils;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CompleteTripPresenter {
    CompleteTripActivity view;
    NetApi netApi;

    public CompleteTripPresenter(CompleteTripActivity view) {
        this.view = view;
        netApi = DakoApplication.getNetApi();
    }


    /**
     * Without a network the rating is skipped with no notice, and a transport failure is only
     * logged, so rateSuccessful is the view's only signal.
     */
    public void ratePassenger(String token, double rate, String id) {
        if (Utils.isNetworkAvailable(view)) {
            netApi.ratePassenger(token, rate, id).enqueue(new Callback<ImageUploadResponse>() {
                @Override
                public void onResponse(Call<ImageUploadResponse> call, Response<ImageUploadResponse> response) {
                    // Only a response with a body counts; an error status code has none.
                    if (response.body() != null) {
                        view.rateSuccessful();
                    }
                }

                @Override
                public void onFailure(Call<ImageUploadResponse> call, Throwable t) {
                    Log.d(view.TAG, "ratePassenger failed!");
                }
            });
        }
    }

    /**
     * There is no network check here, and a user must already be saved because its token is read
     * directly.
     */
    public void getAdvertisement() {
        User user = DataManager.getUser(view);
        netApi.getAdvertisement(user.token).enqueue(new Callback<AdvertisementResponse>() {
            @Override
            public void onResponse(Call<AdvertisementResponse> call, Response<AdvertisementResponse> response) {
                if (response.body() != null) {
                    AdvertisementResponse advertisementResponse = response.body();
                    Log.d("CARBIKE", new Gson().toJson(advertisementResponse));
                    view.advertisementDidReceived(advertisementResponse);
                }
            }

            @Override
            public void onFailure(Call<AdvertisementResponse> call, Throwable t) {

            }
        });
    }

    public void updateTripEndAddress(Address address, String id, double lat, double lon) {
        User user = DataManager.getUser(view);
        // Uses the formatted address and falls back to the address title only when it is null; an
        // empty formatted address is still sent.
        String addressString = address.formatterAddress;
        if (addressString == null) {
            addressString = address.addressTitle;
        }
        Log.d("COMPLETE", addressString);
        // Both outcomes are ignored, so neither the view nor stored data learns whether the server
        // accepted the end point.
        netApi.updateTripEnd(user.token, id, addressString, lat, lon).enqueue(new Callback<TripNotificationResponse>() {
            @Override
            public void onResponse(Call<TripNotificationResponse> call, Response<TripNotificationResponse> response) {

            }

            @Override
            public void onFailure(Call<TripNotificationResponse> call, Throwable t) {

            }
        });
    }
}
