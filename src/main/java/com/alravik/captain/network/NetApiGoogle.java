package com.alravik.captain.network;

import com.alravik.captain.model.response.GoogleCoordinateReponse;
import com.alravik.captain.model.response.GoogleRouteResponse;
import com.alravik.captain.utils.Constant;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface NetApiGoogle {


    /**
     * This is kept apart from NetApi.retrofit because the base URL differs, so paths resolve under
     * GOOGLE_BASE_URL.
     */
    Retrofit retrofit = new Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .client(new OkHttpClient())
            .baseUrl(Constant.GOOGLE_BASE_URL)
            .build();

    /**
     * @param key    API key for google
     * @param latlng - String containing the location in "lat","lon" format
     */
    @GET("geocode/json")
    Call<GoogleCoordinateReponse> addressForCoordinate(
            @Query("key") String key,
            @Query("latlng") String latlng
    );

    /**
     * @param origin      - String containing the start location in "lat","lon" format
     * @param destination - String containing the end location in "lat","lon" format
     * @param sensor      - whether the request comes from a device with a location sensor
     * @param key         API key for google
     */
    @GET("directions/json")
    Call<GoogleRouteResponse> getMapRoute(
            @Query("origin") String origin,

            @Query("destination") String destination,
            @Query("sensor") Boolean sensor,
            @Query("key") String key
    );
}
