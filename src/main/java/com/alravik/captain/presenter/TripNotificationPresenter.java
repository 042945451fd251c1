/*
 * Sends the driver's answer to an incoming ride request from RideRequestNotificationActivity.
 * acceptTrip and ignoreTrip both read the static DakoApplication.mLastKnownLocation and send its
 * latitude and longitude as strings, so neither request goes out without a known location.
 * Accepting hands the returned trip to the trip start screen. Ignoring, or an accept that comes
 * back without a trip, sends the driver to a fresh DashboardActivity task or just closes the
 * request screen.
 */
package com.alravik.captain.presenter;

import android.content.Intent;
import android.util.Log;

import com.alravik.captain.DakoApplication;
import com.alravik.captain.model.response.TripAcceptedResponse;
import com.alravik.captain.network.NetApi;
import com.alravik.captain.ui.DashboardActivity;
import com.alravik.captain.ui.RideRequestNotificationActivity;
import com.alravik.captain.utils.Utils;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TripNotificationPresenter
{
    private String TAG ="RideRequest";
    private RideRequestNotificationActivity view;
    private NetApi netApi;
    public TripNotificationPresenter(RideRequestNotificationActivity view)
    {
        this.view = view;
        netApi = DakoApplication.getNetApi();
    }

    public void acceptTrip(final String tokenId, String tripId)
    {
        // The location check comes before the network check, and a missing location returns
        // silently with the request screen left open.
        if (DakoApplication.mLastKnownLocation == null)
        {
            Log.d(TAG,"mLastlocation null");
            return;
        }
        if (Utils.isNetworkAvailable(view))
        {
            view.startLoadingAnimation();
            Log.d("FUTURE",tripId+" "+ DakoApplication.mLastKnownLocation.getLatitude()+" "+DakoApplication.mLastKnownLocation.getLongitude());

            // Coordinates are sent through String.valueOf(double), e.g. 24.7136 becomes "24.7136".
            netApi.acceptTrip(tokenId,tripId,String.valueOf(DakoApplication.mLastKnownLocation.getLatitude()),String.valueOf(DakoApplication.mLastKnownLocation.getLongitude())).enqueue(new Callback<TripAcceptedResponse>()
            {
                @Override
                public void onResponse(Call<TripAcceptedResponse> call, Response<TripAcceptedResponse> response)
                {
                    view.stopLoadingAnimation();

                    if(response.body() != null)
                    {
                        view.goToTripStartScreen(response.body());
                    }
                    else
                    {
                        Intent intent = new Intent(view, DashboardActivity.class);
                        // CLEAR_TASK together with NEW_TASK removes every activity of the current
                        // task, so the dashboard starts as the only screen and back does not
                        // return to the request.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        view.startActivity(intent);
                        view.finish();
                    }

                }

                @Override
                public void onFailure(Call<TripAcceptedResponse> call, Throwable t)
                {
                    view.stopLoadingAnimation();
                    // On a transport error the request screen simply closes, without opening the
                    // dashboard.
                    view.finish();
                }
            });
        }
    }

    public void ignoreTrip(String token,String tripId)
    {
        if(Utils.isNetworkAvailable(view))
        {
            // Here the order is reversed: the network is checked first, and without a location the
            // screen closes without telling the server.
            if (DakoApplication.mLastKnownLocation == null)
            {
                view.finish();
            }
            else     {
                view.startLoadingAnimation();
                netApi.ignoreTrip(token, tripId, String.valueOf(DakoApplication.mLastKnownLocation.getLatitude()), String.valueOf(DakoApplication.mLastKnownLocation.getLongitude())).enqueue(new Callback<TripAcceptedResponse>() {
                    @Override
                    public void onResponse(Call<TripAcceptedResponse> call, Response<TripAcceptedResponse> response) {
                        view.stopLoadingAnimation();
                        Log.d(TAG, "ignoreTrip");
                        // A null body leaves the request screen open with the indicator stopped.
                        if (response.body() != null) {
                            Log.d(TAG, new Gson().toJson(response.body()));
                            Intent intent = new Intent(view, DashboardActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            view.startActivity(intent);
                            view.finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<TripAcceptedResponse> call, Throwable t) {
                        view.stopLoadingAnimation();
                        view.finish();
                    }
                });
            }
        }
    }
}
