/*
 * Fetches a driver's today, lifetime and per-trip earning history for EarningActivity through
 * NetApi, and hands each parsed response back to that activity. All three requests follow one
 * path. They return silently when Utils reports no network, start the view's loading animation and
 * enqueue the Retrofit call. Both the response and failure callbacks stop the animation before
 * anything else. Only non-null bodies reach the view; HTTP errors and failures affect only the
 * animation.
 */
package com.alravik.captain.presenter;

import android.util.Log;

import com.alravik.captain.DakoApplication;
import com.alravik.captain.model.Trip;
import com.alravik.captain.model.response.LifeTimeHistoryResponse;
import com.alravik.captain.model.response.TodayHistoryResponse;
import com.alravik.captain.model.response.TripHistoryResponse;
import com.alravik.captain.network.NetApi;
import com.alravik.captain.ui.EarningActivity;
import com.alravik.captain.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HistoryPresenter
{
    /**
     * The activity serves both as the Context for the network check and as the receiver of every
     * result and animation call.
     */
    EarningActivity view;
    NetApi netApi;

    public HistoryPresenter(EarningActivity view)
    {
        this.view = view;
        // The API client is taken from the application object rather than being built here.
        netApi = DakoApplication.getNetApi();
    }

    public void getTodayHistory(String token)
    {
        // Without a connection the method returns without touching the view, so no animation
        // starts and no result or error is reported.
        if (Utils.isNetworkAvailable(view))
        {
            view.startLoadingAnimation();
            netApi.getTodayHistory(token).enqueue(new Callback<TodayHistoryResponse>() {
                @Override
                public void onResponse(Call<TodayHistoryResponse> call, Response<TodayHistoryResponse> response) {
                    // Stopped first so the animation ends on every response, including HTTP
                    // errors, for which Retrofit gives a null body.
                    view.stopLoadingAnimation();
                    if (response.body() != null)
                    {
                        Log.d("HISTORY today",  new Gson().toJson(response.body()));
                        TodayHistoryResponse todayHistoryResponse = response.body();
                        if (todayHistoryResponse != null)
                        {
                            view.todayHistoryGotReceived(todayHistoryResponse);
                        }
                    }
                }

                @Override
                public void onFailure(Call<TodayHistoryResponse> call, Throwable t) {
                    view.stopLoadingAnimation();
                }
            });
        }
    }


    public void getLifeTimeHistory(String token)
    {
        if (Utils.isNetworkAvailable(view))
        {
            view.startLoadingAnimation();
            netApi.getLifeTimeHistory(token).enqueue(new Callback<LifeTimeHistoryResponse>() {
                @Override
                public void onResponse(Call<LifeTimeHistoryResponse> call, Response<LifeTimeHistoryResponse> response) {
                    view.stopLoadingAnimation();
                    // The HTTP status message is logged for every response, before the body is
                    // checked.
                    Log.d("HISTORY life", response.message());
                    if (response.body() != null)
                    {
                        Log.d("HISTORY life",  new Gson().toJson(response.body()));
                        LifeTimeHistoryResponse lifeTimeHistoryResponse = response.body();
                        if (lifeTimeHistoryResponse != null)
                        {
                            view.lifeTimeHistoryGotReceived(lifeTimeHistoryResponse);
                        }
                    }
                }

                @Override
                public void onFailure(Call<LifeTimeHistoryResponse> call, Throwable t) {
                    view.stopLoadingAnimation();
                }
            });
        }
    }


    public void getTripHistory(String token)
    {
        if (Utils.isNetworkAvailable(view))
        {
            view.startLoadingAnimation();
            netApi.getTripHistory(token).enqueue(new Callback<TripHistoryResponse>() {
                @Override
                public void onResponse(Call<TripHistoryResponse> call, Response<TripHistoryResponse> response) {
                    view.stopLoadingAnimation();
                    Log.d("HISTORY","HISTORY");
                    if (response.body() != null)
                    {
                        Log.d("HISTORY trip",  new Gson().toJson(response.body()));
                        TripHistoryResponse tripHistoryResponse = response.body();
                        if (tripHistoryResponse != null)
                        {
                            // The trips wrapper is logged whenever present, even when its data
                            // list is null or empty.
                            if (tripHistoryResponse.trips != null)
                            {
                                Log.d("HISTORY",  new Gson().toJson(tripHistoryResponse.trips.data));
                            }
                            // The view is notified only for a non-empty list; a null wrapper, a
                            // null data list or zero trips all end without calling
                            // tripHistoryDidReceived.
                            if (tripHistoryResponse.trips != null &&  tripHistoryResponse.trips.data != null && tripHistoryResponse.trips.data.size() > 0)
                            {
                                // Copied into a fresh ArrayList, so the view receives a list
                                // object separate from the response; a response with 3 trips
                                // yields a new 3-element list.
                                ArrayList<Trip> trips = new ArrayList<Trip>();
                                trips.addAll(tripHistoryResponse.trips.data);
                                view.tripHistoryDidReceived(trips);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<TripHistoryResponse> call, Throwable t) {
                    view.stopLoadingAnimation();
                    Log.d("HISTORY","failed");
                    // The failure text is appended to the log only when the throwable carries one.
                    if (t.getLocalizedMessage() != null)
                    {
                        Log.d("HISTORY","failed" + t.getLocalizedMessage());
                    }
                }
            });
        }
    }

}
