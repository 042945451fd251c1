/*
 * Fetches today's top-ten rankings for a region, either by trips or by earnings, and hands both
 * lists to the same CaptainActivity callback. Each call runs only when the network is available.
 * It shows the loading animation and stops it when the request ends, whether it succeeds or fails.
 * The isTrip flag plays no part in the request; it is passed through unchanged so the view can
 * tell which ranking arrived.
 */
package com.alravik.captain.presenter;

import android.util.Log;

import com.alravik.captain.DakoApplication;
import com.alravik.captain.model.response.TodayTopTenTripResponse;
import com.alravik.captain.network.NetApi;
import com.alravik.captain.ui.CaptainActivity;
import com.alravik.captain.utils.Utils;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CaptainPresenter {
    CaptainActivity view;
    NetApi netApi;

    public CaptainPresenter(CaptainActivity view) {
        this.view = view;
        netApi = DakoApplication.getNetApi();
    }

    public void getTopTodayTripsCount(String token, String regionName, boolean isTrip) {
        if (Utils.isNetworkAvailable(view)) {
            view.startLoadingAnimation();
            netApi.todayTopTenTrips(token, regionName).enqueue(new Callback<TodayTopTenTripResponse>() {
                @Override
                public void onResponse(Call<TodayTopTenTripResponse> call, Response<TodayTopTenTripResponse> response) {
                    // The animation stops before the body check, so an error status, which has no
                    // body, still clears it while the view gets no data.
                    view.stopLoadingAnimation();
                    Log.d("Captain", "getTopTodayEarning");
                    if (response.body() != null) {
                        Log.d("Captain", new Gson().toJson(response.body()));
                        view.topTenTripsReceived(response.body(), isTrip);
                    }

                }

                @Override
                public void onFailure(Call<TodayTopTenTripResponse> call, Throwable t) {
                    view.stopLoadingAnimation();
                }
            });
        }
    }

    /**
     * Follows the same flow as getTopTodayTripsCount but calls the earner endpoint; both return
     * the same response type, so topTenTripsReceived handles either list.
     */
    public void getTopTodayEarning(String token, String regionName, boolean isTrip){
        if (Utils.isNetworkAvailable(view)){
            view.startLoadingAnimation();
            netApi.todayTopTenEarner(token, regionName).enqueue(new Callback<TodayTopTenTripResponse>() {
                @Override
                public void onResponse(Call<TodayTopTenTripResponse> call, Response<TodayTopTenTripResponse> response) {
                    view.stopLoadingAnimation();
                    Log.d("Captain", "getTopTodayTrips");
                    if (response.body() != null){
                        Log.d("Captain", new Gson().toJson(response.body()));
                        view.topTenTripsReceived(response.body(), isTrip);
                    }
                }

                @Override
                public void onFailure(Call<TodayTopTenTripResponse> call, Throwable t) {
                    view.stopLoadingAnimation();
                }
            });
        }

    }
}
