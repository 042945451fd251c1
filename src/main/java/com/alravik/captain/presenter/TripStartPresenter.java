/*
 * Handles the server side of a trip in progress for TripStartActivity: cancelling it, refreshing
 * its details and moving it to a new status. Each method runs only when the network is available
 * and enqueues one asynchronous call. cancelTrip and updateTripState wrap their call in the
 * activity's loading animation, while getTripDetails runs without one. Results reach the activity
 * only for a non-null body, through tripCancelled, gotUpdatedTripDetails or tripStateUpdated, and
 * getTripDetails also stores the trip through DataManager.
 */
package com.alravik.captain.presenter;

import android.util.Log;

import com.alravik.captain.DakoApplication;
import com.alravik.captain.model.response.TripAcceptedResponse;
import com.alravik.captain.model.response.TripNotificationResponse;
import com.alravik.captain.network.NetApi;
import com.alravik.captain.ui.TripStartActivity;
import com.alravik.captain.utils.DataManager;
import com.alravik.captain.utils.Utils;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TripStartPresenter
{
    private String TAG = "TripStartPresenter";
    private TripStartActivity view;
    private NetApi netApi;
    public TripStartPresenter(TripStartActivity view)
    {
        this.view = view;
        netApi = DakoApplication.getNetApi();
    }

    public void cancelTrip(String tokenId, String tripId, String reason)
    {
        if(Utils.isNetworkAvailable(view))
        {
            view.startLoadingAnimation();

            netApi.cancelTrip(tokenId, tripId, reason).enqueue(new Callback<TripAcceptedResponse>()
            {
                @Override
                public void onResponse(Call<TripAcceptedResponse> call, Response<TripAcceptedResponse> response)
                {
                    view.stopLoadingAnimation();
                    Log.d(TAG, "acceptTrip");
                    // An error status gives a null body, so the trip is not reported as cancelled
                    // and only the animation stops.
                    if (response.body() != null)
                    {
                        Log.d(TAG, new Gson().toJson(response.body()));
                        view.tripCancelled();
                    }
                }
                @Override
                public void onFailure(Call<TripAcceptedResponse> call, Throwable t)
                {
                    view.stopLoadingAnimation();
                }
            });
        }
    }

    public void getTripDetails(String tokenId, String tripId)
    {
        if(Utils.isNetworkAvailable(view))
        {
            // There is no loading animation here, and onFailure below is empty, so a failed
            // refresh leaves the screen unchanged.
            netApi.findPassengerByTrip(tokenId, tripId).enqueue(new Callback<TripNotificationResponse>()
            {
                @Override
                public void onResponse(Call<TripNotificationResponse> call, Response<TripNotificationResponse> response)
                {
                    Log.d(TAG, "getTripDetails");
                    if (response.body() != null)
                    {
                        // The serialized JSON is logged and also becomes the stored copy of the
                        // current trip.
                        String tripDetails = new Gson().toJson(response.body());
                        Log.d(TAG, tripDetails);
                        TripNotificationResponse updatedTripDetails = response.body();
                        if(updatedTripDetails != null)
                        {
                            // The trip is persisted before the view is updated, so the view's
                            // clearing of a trip the rider cancelled stands.
                            DataManager.saveCurrentTrip(view, tripDetails);
                            view.gotUpdatedTripDetails(updatedTripDetails);
                        }
                    }
                }

                @Override
                public void onFailure(Call<TripNotificationResponse> call, Throwable t)
                {
                }
            });
        }
    }

    public void updateTripState(String tokenId, final String tripId, final String status)
    {
        if(Utils.isNetworkAvailable(view))
        {
            view.startLoadingAnimation();
            // NetApi takes status before tripId, the reverse of this method's parameter order.
            netApi.updateTripState(tokenId, status, tripId).enqueue(new Callback<TripNotificationResponse>()
            {
                @Override
                public void onResponse(Call<TripNotificationResponse> call, Response<TripNotificationResponse> response)
                {
                    view.stopLoadingAnimation();
                    Log.d(TAG, "updateTripState");
                    if (response.body() != null)
                    {
                        Log.d(TAG, new Gson().toJson(response.body()));
                        // The view gets the status that was sent, not a value read from the
                        // response; e.g. a request with status X reports X once any body comes
                        // back.
                        view.tripStateUpdated(status);
                    }
                }

                @Override
                public void onFailure(Call<TripNotificationResponse> call, Throwable t)
                {
                    // On failure the screen keeps its current state and only the animation stops.
                    view.stopLoadingAnimation();
                    Log.d(TAG, "updateTripState failed");
                }
            });
        }
    }
}
