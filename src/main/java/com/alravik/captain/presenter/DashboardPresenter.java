/*
 * Handles DashboardActivity's server traffic: the last trip, region map data, the profile, app
 * config, reverse geocoding of a position, the user's city and the unread notification count.
 * Results go either to view callbacks or into shared storage. DataManager holds the user, config
 * and current trip, DakoApplication.currentAddress holds the address, and
 * Utils.notificationCounter holds the count. getProfile and updateUserCity both rebuild the stored
 * user from the response and keep the stored papers and a token when the response lacks them.
 * getAddressForLatLong calls updateUserCity once a city is found, so one position can update both
 * the address and the server-side city.
 */
package com.alravik.captain.presenter;

import android.util.Log;

import com.alravik.captain.DakoApplication;
import com.alravik.captain.R;
import com.alravik.captain.model.Address;
import com.alravik.captain.model.User;
import com.alravik.captain.model.response.AreaResponse;
import com.alravik.captain.model.response.ConfigResponse;
import com.alravik.captain.model.response.GoogleCoordinateReponse;
import com.alravik.captain.model.response.NotificationResponse;
import com.alravik.captain.model.response.RegistrationResponse;
import com.alravik.captain.model.response.TripNotificationResponse;
import com.alravik.captain.network.NetApi;
import com.alravik.captain.network.NetApiGoogle;
import com.alravik.captain.ui.DashboardActivity;
import com.alravik.captain.utils.Constant;
import com.alravik.captain.utils.DataManager;
import com.alravik.captain.utils.Utils;
import com.google.gson.Gson;
import com.onesignal.OneSignal;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardPresenter {

    private String TAG = "DASHBOARD";
    private DashboardActivity view;
    private NetApi netApi;

    public DashboardPresenter(DashboardActivity view) {
        this.view = view;
        netApi = DakoApplication.getNetApi();
    }

    /**
     * Runs without a network check or loading animation; a transport failure is ignored and the
     * view is not called.
     */
    public void getLastTrip(final String token) {
        netApi.getLastTrip(token).enqueue(new retrofit2.Callback<TripNotificationResponse>() {
            @Override
            public void onResponse(Call<TripNotificationResponse> call, Response<TripNotificationResponse> response) {
                Log.d(TAG, "getTripDetails " + call.request().url());
                if (response.body() != null) {

                    // The body is turned back into JSON so it can be stored below as the current
                    // trip string.
                    String responseString = new Gson().toJson(response.body());
                    Log.d(TAG, responseString);
                    TripNotificationResponse tripResponse = response.body();

                    if (tripResponse != null) {
                        if (tripResponse.trip != null) {
                            // States are compared case-insensitively against string resources.
                            // Accepted, arrived and started save the full JSON as the current
                            // trip, and every other state saves null in its place.
                            if (!tripResponse.trip.tripState.equalsIgnoreCase(view.getResources().getString(R.string.trip_state_accepted))
                                    && !tripResponse.trip.tripState.equalsIgnoreCase(view.getResources().getString(R.string.trip_state_arrived))
                                    && !tripResponse.trip.tripState.equalsIgnoreCase(view.getResources().getString(R.string.trip_state_started))) {
                                DataManager.saveCurrentTrip(view, null);
                            } else {

                                DataManager.saveCurrentTrip(view, responseString);
                            }
                            // The view hears about the trip in both branches. A body whose trip is
                            // null reaches no callback at all, unlike a missing body, which sends
                            // null.
                            view.gotUpdatedTripDetails(tripResponse);
                        }
                    }
                } else {
                    Log.d(TAG, "last trip response null");
                    view.gotUpdatedTripDetails(null);

                }

            }

            @Override
            public void onFailure(Call<TripNotificationResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Runs only with a network; on failure it just stops the animation and the view receives
     * nothing.
     */
    public void getMapRegionDetails(String token, String regionName) {
        if (Utils.isNetworkAvailable(view)) {
            Log.d(TAG, regionName);
            view.startLoadingAnimation();
            netApi.getMapRegionDetails(token, regionName).enqueue(new Callback<AreaResponse>() {
                @Override
                public void onResponse(Call<AreaResponse> call, Response<AreaResponse> response) {
                    view.stopLoadingAnimation();
                    Log.d(TAG, "getMapRegionDetails");
                    if (response.body() != null) {
                        Log.d(TAG, "getMapRegionDetails " + new Gson().toJson(response.body()));
                        view.areaResponseDidReceivedSuccessfully(response.body());
                    }
                }

                @Override
                public void onFailure(Call<AreaResponse> call, Throwable t) {
                    view.stopLoadingAnimation();
                }
            });
        }
    }

    public void getProfile(final String token,final Boolean isShowLoading) {
        // The animation is started and stopped only when isShowLoading is true, so quiet refreshes
        // leave it untouched.
        if (isShowLoading)
        view.startLoadingAnimation();
        netApi.getUpdateProfile(token).enqueue(new Callback<RegistrationResponse>() {
            @Override
            public void onResponse(Call<RegistrationResponse> call, Response<RegistrationResponse> response) {
                if(isShowLoading)
                    view.stopLoadingAnimation();
                Log.d(TAG, "onResponse");
                RegistrationResponse user = response.body();
                if (user != null) {
                    if (user.user != null) {
                        User tempUser = user.user;
                        if (tempUser.papers == null && DataManager.getUser(view).papers != null) {// keep the stored papers when the response has none
                            tempUser.papers = DataManager.getUser(view).papers;
                        }

                        // Prefers a token from the response and otherwise keeps the one this
                        // request used, so the saved user keeps a token even when the server omits
                        // one.
                        if (user.token != null) {
                            tempUser.token = user.token;
                        } else {
                            tempUser.token = token;
                        }

                        // Saving happens before the callback, so the view can read the merged user
                        // from DataManager.
                        DataManager.saveUser(view, tempUser);

                        view.userProfileDataDidReceived(tempUser);

                    } else {
                        // When the response carries no user, nothing is saved and the view is not
                        // told, whatever the status says.
                        if (user.status != null) {
                            if (user.status.equalsIgnoreCase("failed")) {
                            }
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<RegistrationResponse> call, Throwable t) {
                if(isShowLoading)
                    view.stopLoadingAnimation();
            }
        });
    }

    /**
     * The config is only stored in DataManager; the view gets no callback and failures are
     * ignored.
     */
    public void getConfig(String accessToken) {
        netApi.getConfig(accessToken).enqueue(new Callback<ConfigResponse>() {
            @Override
            public void onResponse(Call<ConfigResponse> call, Response<ConfigResponse> response) {
                if (response.body() != null) {
                    Log.d("CONFIG", "config");
                    ConfigResponse configResponse = response.body();
                    if (configResponse != null) {
                        DataManager.saveConfig(view, configResponse);
                    }
                }
            }

            @Override
            public void onFailure(Call<ConfigResponse> call, Throwable t) {

            }
        });
    }

    public void getAddressForLatLong(final double lat, final double lon) {
        Log.d(TAG, "getAddressForLatLong");
        // A service is created from NetApiGoogle.retrofit on every call instead of being taken
        // from DakoApplication.
        NetApiGoogle service = NetApiGoogle.retrofit.create(NetApiGoogle.class);
        // Builds the "lat,lon" query value; for example, 24.7 and 46.6 become "24.7,46.6".
        String coordinate = String.valueOf(lat) + "," + String.valueOf(lon);
        service.addressForCoordinate(Constant.GOOGLE_API_KEY, coordinate).enqueue(new Callback<GoogleCoordinateReponse>() {
            @Override
            public void onResponse(Call<GoogleCoordinateReponse> call, Response<GoogleCoordinateReponse> response) {
                if (response.body() != null) {
                    GoogleCoordinateReponse coordinateReponse = response.body();
                    if (coordinateReponse != null) {
                        Log.d(TAG, new Gson().toJson(coordinateReponse));
                        if (coordinateReponse.results != null && coordinateReponse.results.size() > 0) {
                            // Only the first geocoding result is used; an empty or missing list
                            // leaves the current address unchanged.
                            GoogleCoordinateReponse.Result result = coordinateReponse.results.get(0);
                            if (result != null) {
                                Address ad = Utils.getParsedAddress(result);
                                if (ad != null) {
                                    // Overwrites the parsed address's coordinates with the ones
                                    // that were requested.
                                    ad.latitude = lat;
                                    ad.longitude = lon;
                                    // Publishes the address application-wide before the city
                                    // update, so it is set even if that update fails.
                                    DakoApplication.currentAddress = ad;
                                    if (ad.addressPart != null) {
                                        if (ad.addressPart.city != null) {
                                            // The city update runs only when the parsed address
                                            // has a city part.
                                            updateUserCity(ad.addressPart.city);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GoogleCoordinateReponse> call, Throwable t) {

            }
        });
    }

    public void updateUserCity(String city) {
        // The OneSignal city tag is sent before the user check, so it is set even when no user is
        // stored and no server call follows.
        OneSignal.sendTag("city_name", city);
        User user = DataManager.getUser(view);
        if (user != null) {
            netApi.updateUserCity(user.token, city).enqueue(new Callback<RegistrationResponse>() {
                @Override
                public void onResponse(Call<RegistrationResponse> call, Response<RegistrationResponse> response) {
                    Log.d(TAG, "updateUserCity " + response.message());
                    if (response.body() != null) {
                        RegistrationResponse user = response.body();
                        if (user != null) {
                            if (user.user != null) {
                                User tempUser = user.user;
                                if (tempUser.papers == null && DataManager.getUser(view).papers != null) {
                                    tempUser.papers = DataManager.getUser(view).papers;
                                }
                                // Prefers a token from the response and otherwise keeps the
                                // stored one, the same as in getProfile.
                                tempUser.token = user.token != null ? user.token : DataManager.getUser(view).token;
                                // The new city reaches only DataManager; the view is not notified.
                                DataManager.saveUser(view, tempUser);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<RegistrationResponse> call, Throwable t) {

                }
            });
        }
    }


    /**
     * Needs a stored user for its token and makes no network check.
     */
    public void getNotificationCount() {
        User cUser = DataManager.getUser(view);
        netApi.getNotificationDetails(cUser.token).enqueue(new Callback<NotificationResponse>() {
            @Override
            public void onResponse(Call<NotificationResponse> call, Response<NotificationResponse> response) {
                if (response.body() != null) {
                    Log.d("NOTI", new Gson().toJson(response.body()));

                    NotificationResponse notificationResponse = response.body();

                    // The count is replaced only when notifications and their data list are
                    // present; otherwise the old count stays and the view is not called.
                    if (notificationResponse.notifications != null) {
                        if (notificationResponse.notifications.data != null) {
                            int counter = 0;
                            for (NotificationResponse.Notification notification : notificationResponse.notifications.data
                                    ) {
                                // Any isRead value other than "1", compared case-insensitively,
                                // counts as unread; for example, the values "1", "0", "0" give a
                                // count of 2.
                                if (!notification.isRead.equalsIgnoreCase("1")) {
                                    counter++;

                                }
                            }
                            // The count is stored in the static Utils.notificationCounter before
                            // the callback, which takes no argument, so the view reads the count
                            // from there.
                            Utils.notificationCounter = counter;
                            view.notificationCountDidReceived();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<NotificationResponse> call, Throwable t) {

            }
        });
    }
}
