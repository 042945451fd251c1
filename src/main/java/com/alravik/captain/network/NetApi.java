/*
 * Declares the driver app's backend HTTP calls as Retrofit methods, with one shared Retrofit
 * instance built from Constant.BASE_URL, a default Gson converter and a new OkHttpClient. Retrofit
 * turns each annotated method into a request when an implementation is made with
 * retrofit.create(NetApi.class), and Gson decodes the response body into the declared response
 * class. Apart from register, login and resetPassword, every call sends the API token as a "token"
 * query parameter, and form fields go in the body. Each method returns a Call that does nothing
 * until it is executed or enqueued, and a Call can run only once.
 */
package com.alravik.captain.network;

import com.alravik.captain.model.response.AdvertisementResponse;
import com.alravik.captain.model.response.AreaResponse;
import com.alravik.captain.model.response.CalculateFareResponse;
import com.alravik.captain.model.response.ConfigResponse;
import com.alravik.captain.model.response.DueDetailResponse;
import com.alravik.captain.model.response.FutureRideResponse;
import com.alravik.captain.model.response.ImageUploadResponse;
import com.alravik.captain.model.response.LifeTimeHistoryResponse;
import com.alravik.captain.model.response.NotificationResponse;
import com.alravik.captain.model.response.RegistrationResponse;
import com.alravik.captain.model.response.TodayHistoryResponse;
import com.alravik.captain.model.response.TodayTopTenTripResponse;
import com.alravik.captain.model.response.TripAcceptedResponse;
import com.alravik.captain.model.response.TripHistoryResponse;
import com.alravik.captain.model.response.TripNotificationResponse;
import com.alravik.captain.model.response.WalletDetailResponse;
import com.alravik.captain.utils.Constant;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface NetApi {


    /**
     * An interface field is implicitly public static final, so this Retrofit is built once, when
     * NetApi is first initialized, and every user shares it. Retrofit rejects a base URL that does
     * not end in "/", and the relative paths below, such as "driver/register", resolve against it.
     */
    Retrofit retrofit = new Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .client(new OkHttpClient())
            .baseUrl(Constant.BASE_URL)
            .build();

    /**
     * @param phone     phone number
     * @param password  password
     * @param v_type    vehicle type
     * @param full_name name of the user
     */
    @FormUrlEncoded
    @POST("driver/register")
    Call<RegistrationResponse> register(
            @Field("phone") String phone,
            @Field("name") String full_name,
            @Field("password") String password,
            @Field("v_type") String v_type,
            @Field("referral_code") String referral_code
    );

    /**
     * @param phone    phone
     * @param password password
     */
    @FormUrlEncoded
    @POST("driver/login")
    Call<RegistrationResponse> login(
            @Field("phone") String phone,
            @Field("password") String password
    );


    /**
     * @param token    token
     * @param lat      lat
     * @param lng      lng
     * @param city_name city_name
     */
    @FormUrlEncoded
    @POST("driver/update_lat_lng")
    Call<ImageUploadResponse> updateLatLon(
            @Query("token") String token,
            @Field("lat") String lat,
            @Field("lng") String lng,
            @Field("city_name") String city_name,
            @Field("area_id") int areaId
    );

    @Multipart
    @POST("driver/add_drivers_paper")
    Call<ImageUploadResponse> uploadPhotoPapers(
            @Query("token") String token,
            @Part MultipartBody.Part file_paper_photo,
            @Part("field_key") RequestBody field_key);


    @FormUrlEncoded
    @POST("driver/reset_password")
    Call<ImageUploadResponse> resetPassword(
            @Field("phone") String phone
    );

    /**
     * @param token Api token for user
     */
    @POST("driver/profile")
    Call<RegistrationResponse> getUpdateProfile(
            @Query("token") String token
    );


    /**
     * @param token token
     */
    @GET("driver/logout")
    Call<ImageUploadResponse> logout(
            @Query("token") String token
    );

    /**
     * @param token         token
     * @param is_online     is_online
     * @param lat           lat
     * @param lng           lng
     * @param city_name     city_name
     * @param area_id       area_id
     * @param version       version
     */
    @FormUrlEncoded
    @POST("driver/change_status")
    Call<RegistrationResponse> updateDriverStatus(
            @Query("token") String token,
            @Field("is_online") String is_online,
            @Field("city_name") String city_name,
            @Field("area_id") String area_id,
            @Field("lat") double lat,
            @Field("lng") double lng,
            @Field("version") String version
    );


    /**
     * @param token token
     * @param city  city
     */
    @FormUrlEncoded
    @POST("driver/locations")
    Call<AreaResponse> getMapRegionDetails(
            @Query("token") String token,
            @Field("city_name") String city
    );


    /**
     * @param token The Api token for the specific user.
     * @param name  driver->name.
     * @param email driver->email.
     * @param phone driver->phone.
     */
    @FormUrlEncoded
    @POST("driver/update")
    Call<RegistrationResponse> updateProfile(
            @Query("token") String token,
            @Field("name") String name,
            @Field("city_name") String city_name,
            @Field("email") String email,
            @Field("phone") String phone,
            @Field("alert_phone") String alert_phone,
            @Field("password") String password,
            @Field("driver_phone") String driver_phone,
            @Field("priority_type") String priority_type
    );

    /**
     * @param token    User token
     * @param is_video whether the video was seen
     */
    @FormUrlEncoded
    @POST("driver/update")
    Call<RegistrationResponse> updateVideoSeen(
            @Query("token") String token,
            @Field("seen_video") String is_video
    );


    /**
     * Posts to the same driver/update endpoint as updateProfile and updateVideoSeen, but Retrofit
     * sends only the fields declared here, so the body holds city_name alone.
     */
    @FormUrlEncoded
    @POST("driver/update")
    Call<RegistrationResponse> updateUserCity(
            @Query("token") String token,
            @Field("city_name") String city_name
    );


    /**
     * Sends no page parameter, even though WalletDetailResponse carries paging fields such as
     * current_page and next_page_url.
     */
    @GET("driver/wallet_details")
    Call<WalletDetailResponse> getWalletDetails(
            @Query("token") String token
    );

    @POST("driver/today_history")
    Call<TodayHistoryResponse> getTodayHistory(
            @Query("token") String token
    );


    /**
     * Same shape as getTodayHistory: an empty POST body with the token in the query.
     */
    @POST("driver/lifetime_history")
    Call<LifeTimeHistoryResponse> getLifeTimeHistory(
            @Query("token") String token
    );


    /**
     * A GET request that takes only the token.
     */
    @GET("driver/set_not_on_call")
    Call<ImageUploadResponse> setDriverNoOnCall(
            @Query("token") String token
    );


    @GET("driver/get_config")
    Call<ConfigResponse> getConfig(
            @Query("token") String token
    );

    @GET("driver/screen_notifications")
    Call<NotificationResponse> getNotificationDetails(
            @Query("token") String token
    );

    /**
     * The caller's notification_id goes out as fk_dako_notifications_id.
     */
    @FormUrlEncoded
    @POST("driver/read_screen_notification")
    Call<ImageUploadResponse> readNotification(
            @Query("token") String token,
            @Field("fk_dako_notifications_id") String notification_id
    );

    /**
     * Same part layout as updateVehiclePaper but a different endpoint. The paper id goes as a
     * RequestBody part named vehicle_required_papers_id, so the caller must wrap the id text in a
     * RequestBody.
     */
    @Multipart
    @POST("driver/add_vehicle_paper")
    Call<ImageUploadResponse> addVehiclePaper(
            @Query("token") String token,
            @Part MultipartBody.Part file_paper_photo,
            @Part("vehicle_required_papers_id") RequestBody paper_id);

    /**
     * Mirrors addVehiclePaper part for part; only the path differs.
     */
    @Multipart
    @POST("driver/update_vehicle_paper")
    Call<ImageUploadResponse> updateVehiclePaper(
            @Query("token") String token,
            @Part MultipartBody.Part file_paper_photo,
            @Part("vehicle_required_papers_id") RequestBody paper_id);

    @GET("driver/due_details")
    Call<DueDetailResponse> getDueDetails(
            @Query("token") String token
    );

    @GET("driver/trip/future_trips")
    Call<FutureRideResponse> getFutureTrips(
            @Query("token") String token
    );

    /**
     * The caller's identifier goes out under the form key cm_id.
     */
    @FormUrlEncoded
    @POST("driver/update_cm_id")
    Call<ImageUploadResponse> updateOneSignalPlayerId(
            @Query("token") String token,
            @Field("cm_id") String cm_id
    );

    /**
     * Shares its response class with todayTopTenEarner, so both endpoints decode into the same
     * JSON shape.
     */
    @FormUrlEncoded
    @POST("driver/today_top_ten_trips")
    Call<TodayTopTenTripResponse> todayTopTenTrips(
            @Query("token") String token,
            @Field("city_name") String city_name
    );

    /**
     * Same request and response shape as todayTopTenTrips; only the path differs.
     */
    @FormUrlEncoded
    @POST("driver/today_top_ten_earners")
    Call<TodayTopTenTripResponse> todayTopTenEarner(
            @Query("token") String token,
            @Field("city_name") String city_name
    );

    /**
     * Unlike most paths here, this one has no driver/ prefix and resolves directly under the base
     * URL.
     */
    @GET("advertises")
    Call<AdvertisementResponse> getAdvertisement(
            @Query("token") String token
    );

    @POST("driver/trip/last")
    Call<TripNotificationResponse> getLastTrip(
            @Query("token") String token
    );


    /**
     * Coordinates go as strings under accept_lat and accept_lon, so the caller controls their
     * formatting.
     */
    @FormUrlEncoded
    @POST("driver/trip/accept")
    Call<TripAcceptedResponse> acceptTrip(
            @Query("token") String token,
            @Field("trips_id") String trips_id,
            @Field("accept_lat") String lat,
            @Field("accept_lon") String lon
    );

    /**
     * Same shape as acceptTrip, but the position is sent under ignore_lat and ignore_lon.
     */
    @FormUrlEncoded
    @POST("driver/trip/ignore")
    Call<TripAcceptedResponse> ignoreTrip(
            @Query("token") String token,
            @Field("trips_id") String trips_id,
            @Field("ignore_lat") String lat,
            @Field("ignore_lon") String lon
    );

    /**
     * Shares its endpoint with completeTrip. This variant sends only the state and trip id, with
     * no distance.
     */
    @FormUrlEncoded
    @POST("driver/trip/update_trip_state")
    Call<TripNotificationResponse> updateTripState(
            @Query("token") String token,
            @Field("trip_state") String trip_state,
            @Field("trips_id") String trips_id);

    /**
     * Retrofit turns the double into text with its string form, so 12.75 is sent as
     * distance_km=12.75, and a very small value such as 0.0001 is sent as 1.0E-4.
     */
    @FormUrlEncoded
    @POST("driver/trip/update_trip_state")
    Call<TripNotificationResponse> completeTrip(
            @Query("token") String token,
            @Field("trip_state") String trip_state,
            @Field("trips_id") String trips_id,
            @Field("distance_km") double distance_km
    );

    /**
     * The end address text goes with its coordinates. The doubles are sent in their string form,
     * for example 23.81 becomes "23.81".
     */
    @FormUrlEncoded
    @POST("driver/trip/update_trip_end_address")
    Call<TripNotificationResponse> updateTripEnd(
            @Query("token") String token,
            @Field("trips_id") String trips_id,
            @Field("end_addr") String end_addr,
            @Field("end_lat") double end_lat,
            @Field("end_lon") double end_lon);

    /**
     * The cancellation reason goes as free text under cancellation_report.
     */
    @FormUrlEncoded
    @POST("driver/trip/cancel")
    Call<TripAcceptedResponse> cancelTrip(
            @Query("token") String token,
            @Field("trips_id") String trips_id,
            @Field("cancellation_report") String cancellation_report);

    /**
     * Takes only the trip id and decodes into the same TripNotificationResponse as the other trip
     * calls.
     */
    @FormUrlEncoded
    @POST("driver/trip/find_passenger")
    Call<TripNotificationResponse> findPassengerByTrip(
            @Query("token") String token,
            @Field("trips_id") String trips_id);

    /**
     * Decodes into AreaResponse, the same class getMapRegionDetails uses, so both endpoints must
     * return the same JSON shape.
     */
    @FormUrlEncoded
    @POST("driver/online_passengers_stats")
    Call<AreaResponse> getAreaWiseOnlinePasenger(
            @Query("token") String token,
            @Field("city_name") String city_name);

    /**
     * type, message and trips_id all go as form fields. The token is the only query value.
     */
    @FormUrlEncoded
    @POST("driver/trip/report")
    Call<ImageUploadResponse> reportAboutTrip(
            @Query("token") String token,
            @Field("type") String type,
            @Field("message") String message,
            @Field("trips_id") String trips_id
    );

    /**
     * The rating is a double, so 4 is sent as rate_by_driver=4.0.
     */
    @FormUrlEncoded
    @POST("driver/trip/rate_passenger")
    Call<ImageUploadResponse> ratePassenger(
            @Query("token") String token,
            @Field("rate_by_driver") double rate_by_driver,
            @Field("trips_id") String trips_id
    );

    /**
     * The parameter is named distance_km, but it is sent under the form key "distance", while
     * completeTrip uses "distance_km".
     */
    @FormUrlEncoded
    @POST("driver/trip/recalculate_fare")
    Call<CalculateFareResponse> endTripWithRecalculateFare(
            @Query("token") String token,
            @Field("trips_id") String trips_id,
            @Field("distance") double distance_km
    );

    /**
     * Returns the trip history in a single GET with no paging parameters.
     */
    @GET("driver/trip")
    Call<TripHistoryResponse> getTripHistory(
            @Query("token") String token);


    /**
     * Takes only the trip id. The response decodes into TripNotificationResponse, like the other
     * trip updates.
     */
    @FormUrlEncoded
    @POST("driver/trip/change_fixed_to_book")
    Call<TripNotificationResponse> changeFixedToBookFare(
            @Query("token") String token,
            @Field("trips_id") String trips_id
    );


}
