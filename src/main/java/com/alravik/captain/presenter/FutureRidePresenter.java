/*
 * Handles FutureRideActivity's scheduled rides: listing them, accepting one at the driver's last
 * known position, and reloading a single trip. Each call is asynchronous and reports to the view
 * only when the response has a body; error statuses and failures bring no callback. The listing
 * and accepting calls need a network and drive the loading animation, while the reload uses
 * neither.
 */
package com.alravik.captain.presenter;

import android.util.Log;

import com.alravik.captain.DakoApplication;
import com.alravik.captain.model.response.FutureRideResponse;
import com.alravik.captain.model.response.TripAcceptedResponse;
import com.alravik.captain.model.response.TripNotificationResponse;
import com.alravik.captain.network.NetApi;
import com.alravik.captain.ui.FutureRideActivity;
import com.alravik.captain.utils.Utils;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FutureRidePresenter {
    FutureRideActivity view;
    NetApi netApi;


    public FutureRidePresenter(FutureRideActivity view) {
        this.view = view;
        netApi = DakoApplication.getNetApi();
    }

    /**
     * The animation stops on success and on failure alike, so it does not stay on after the
     * request ends.
     */
    public void getFutureTrips(String accessToken) {
        if (Utils.isNetworkAvailable(view)) {
            view.startLoadingAnimation();
            netApi.getFutureTrips(accessToken).enqueue(new Callback<FutureRideResponse>() {
                @Override
                public void onResponse(Call<FutureRideResponse> call, Response<FutureRideResponse> response) {
                    view.stopLoadingAnimation();
                    Log.d("FUTURE", "getFutureTrips");
                    if (response.body() != null) {
                        Log.d("FUTURE", new Gson().toJson(response.body()));
                        FutureRideResponse futureRideResponse = response.body();

                        view.futureRideDidReceived(futureRideResponse);
                    }
                }

                @Override
                public void onFailure(Call<FutureRideResponse> call, Throwable t) {
                    view.stopLoadingAnimation();
                }
            });
        }
    }

    public void acceptTrip(String access_token, String id) {
        // A missing location ends the call before the network check, so no animation starts and
        // the view is not told.
        if (DakoApplication.mLastKnownLocation == null) {
            Log.d("FUTURE", "mLastlocation null");
            return;
        } else if (Utils.isNetworkAvailable(view)) {
            view.startLoadingAnimation();
            Log.d("FUTURE", id + " " + DakoApplication.mLastKnownLocation.getLatitude() + " " + DakoApplication.mLastKnownLocation.getLongitude());
            // Coordinates are sent as strings from String.valueOf, so a latitude of 24.7136 goes
            // out as "24.7136".
            netApi.acceptTrip(access_token, id, String.valueOf(DakoApplication.mLastKnownLocation.getLatitude()), String.valueOf(DakoApplication.mLastKnownLocation.getLongitude())).enqueue(new Callback<TripAcceptedResponse>() {
                @Override
                public void onResponse(Call<TripAcceptedResponse> call, Response<TripAcceptedResponse> response) {
                    view.stopLoadingAnimation();
                    // The status code is logged even for errors. An error status has no body, so
                    // futureRideAccepted runs only for a successful reply.
                    Log.d("FUTURE", "acceptTrip " + response.message() + " code: " + response.code());
                    if (response.body() != null) {
                        TripAcceptedResponse r = response.body();
                        Log.d("FUTURE", new Gson().toJson(response.body()));
                        view.futureRideAccepted(r);
                    }
                }

                @Override
                public void onFailure(Call<TripAcceptedResponse> call, Throwable t) {
                    view.stopLoadingAnimation();
                    Log.d("FUTURE", "acceptTriponFailure");
                    // String.valueOf turns a null message into the text "null" for the log.
                    if (t != null) {
                        Log.d("FUTURE", String.valueOf(t.getLocalizedMessage()));

                    }
                }
            });
        }
    }

    /**
     * Uses no network check and no animation; the view is updated only when the reply holds a
     * trip, and failures are dropped.
     */
    public void getUpdatedFutureTrip(String access_token, String id) {
        netApi.findPassengerByTrip(access_token, id).enqueue(new Callback<TripNotificationResponse>() {
            @Override
            public void onResponse(Call<TripNotificationResponse> call, Response<TripNotificationResponse> response) {
                if (response.body() != null) {
                    Log.d("FUTURE Updated", new Gson().toJson(response.body()));

                    TripNotificationResponse tripNotificationResponse = response.body();
                    if (tripNotificationResponse.trip != null)
                        view.updatedTripDidReceived(tripNotificationResponse);
                }
            }

            @Override
            public void onFailure(Call<TripNotificationResponse> call, Throwable t) {

            }
        });
    }
}
