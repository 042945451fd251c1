/*
 * Talks to the server for OnTripActivity while a trip is in progress. It refreshes the trip and
 * passenger, submits trip state changes with the distance travelled, and switches a trip from
 * fixed to booked fare. getTripDetails saves the response as the current trip through DataManager
 * before handing it to the view. completeTrip returns the requested state, with the response as
 * JSON, to the view. changeToBookFare reports nothing to the view and may reissue itself, counting
 * consecutive reissues in the one counter field.
 */
package com.alravik.captain.presenter;

import android.util.Log;

import com.alravik.captain.DakoApplication;
import com.alravik.captain.model.response.TripNotificationResponse;
import com.alravik.captain.network.NetApi;
import com.alravik.captain.ui.OnTripActivity;
import com.alravik.captain.utils.DataManager;
import com.alravik.captain.utils.Utils;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnTripPresenter
{
    private OnTripActivity view;
    private NetApi netApi;
    String TAG = "OnTrip";
    /**
     * Counts back-to-back reissues of changeToBookFare and is shared by all its calls on this
     * presenter; it is reset to 0 once a trip arrives or the limit is passed.
     */
    private int bookFareRetries;

    public OnTripPresenter(OnTripActivity view)
    {
        this.view = view;
        netApi = DakoApplication.getNetApi();
    }


    public void getTripDetails(String token,String tripId)
    {
        if (Utils.isNetworkAvailable(view))
        {
            view.startLoadingAnimation();

            netApi.findPassengerByTrip(token, tripId).enqueue(new Callback<TripNotificationResponse>() {
                @Override
                public void onResponse(Call<TripNotificationResponse> call, Response<TripNotificationResponse> response) {
                    view.stopLoadingAnimation();
                    Log.d(TAG,"getTripDetails");
                    if (response.body() != null)
                    {

                        // Serialised once and used for both the log and the saved copy, so the
                        // stored trip matches the body as parsed.
                        String gsonMap = new Gson().toJson(response.body());
                        Log.d(TAG,gsonMap);
                        TripNotificationResponse onTripResponse = response.body();
                        // The raw response JSON is saved as the current trip before the view is
                        // updated with it, so the view's clearing of a trip the rider cancelled stands.
                        DataManager.saveCurrentTrip(view,gsonMap);
                        view.gotUpdatedTripDetails(onTripResponse);
                    }
                }

                @Override
                public void onFailure(Call<TripNotificationResponse> call, Throwable t) {
                    view.stopLoadingAnimation();
                }
            });
        }
    }

    public void completeTrip(String accessToken, String tripId, final String tripState, double distance)
    {
        // No network check here; the animation starts and the call is enqueued regardless of
        // connectivity.
        view.startLoadingAnimation();
        // The API takes the state before the trip id, the reverse of this method's parameter
        // order.
        netApi.completeTrip(accessToken,tripState,tripId,distance).enqueue(new Callback<TripNotificationResponse>() {
            @Override
            public void onResponse(Call<TripNotificationResponse> call, Response<TripNotificationResponse> response) {
                view.stopLoadingAnimation();
                Log.d(TAG,"completeTrip with id " + tripId + " " + response.message() + " " + response.code());
                if (response.body() != null)
                {
                    String gsonMap = new Gson().toJson(response.body());
                    Log.d(TAG,gsonMap);
                    // The state given to the view is the one requested, not read from the
                    // response; the response itself arrives as a JSON string.
                    view.tripStateUpdated(tripState,gsonMap);
                }
            }

            @Override
            public void onFailure(Call<TripNotificationResponse> call, Throwable t) {
                view.stopLoadingAnimation();
                if (t != null)
                {
                    Log.d("TRIPSTART",String.valueOf(t.getLocalizedMessage()));
                }

                Log.d(TAG,"updateTripState failed");
            }
        });
    }


    public void changeToBookFare(final String accessToken, final int tripsId)
    {
        // The int id is sent as its decimal string, so 42 becomes "42".
        netApi.changeFixedToBookFare(accessToken,  String.valueOf(tripsId)).enqueue(new Callback<TripNotificationResponse>() {
            @Override
            public void onResponse(Call<TripNotificationResponse> call, Response<TripNotificationResponse> response) {
                Log.d(TAG,"changeFixedToBookFare");
                if (response.body() != null)
                {
                    Log.d(TAG,  new Gson().toJson(response.body()));
                    TripNotificationResponse onTripResponse =  response.body();
                    // Reissued at once, at most twice in a row, whenever a body arrives without a
                    // trip. A null body or a failure stops the repetition.
                    if (onTripResponse.trip == null && bookFareRetries++ < 2)
                    {
                        // retry, twice at most, until the server returns the trip
                        changeToBookFare(accessToken,tripsId);
                    }
                    else
                    {
                        // Reached when the trip is present or after the third tripless reply.
                        // Trace: 0 becomes 1 and retries, 1 becomes 2 and retries, then 2 fails
                        // the test and becomes 3. The counter is then cleared so a later call
                        // starts fresh.
                        bookFareRetries = 0;
                    }
                }
            }

            @Override
            public void onFailure(Call<TripNotificationResponse> call, Throwable t) {

            }
        });
    }

}
