/*
 * Shows an incoming ride request to the captain and lets them accept or ignore it before a
 * 20-second countdown ignores it on its own. onCreate parses the trip from the "notification"
 * intent extra and fills the pickup, the distance, rating and fare line, and the destination, as
 * the remote config and the user's vehicle type allow. Accept and ignore send the trip id with the
 * user's token through TripNotificationPresenter, and goToTripStartScreen takes an accept result
 * and opens TripStartActivity. Meanwhile a GoogleApiClient is connected and the map is loaded.
 * Once both are up, location updates start. The first fix requests a route from the device to the
 * pickup, and that route's first leg replaces the trip's own time estimate.
 */
package com.alravik.captain.ui;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravik.captain.DakoApplication;
import com.alravik.captain.R;
import com.alravik.captain.model.User;
import com.alravik.captain.model.response.ConfigResponse;
import com.alravik.captain.model.response.GoogleRouteResponse;
import com.alravik.captain.model.response.TripAcceptedResponse;
import com.alravik.captain.model.response.TripNotificationResponse;
import com.alravik.captain.network.NetApiGoogle;
import com.alravik.captain.presenter.TripNotificationPresenter;
import com.alravik.captain.utils.Constant;
import com.alravik.captain.utils.DataManager;
import com.alravik.captain.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.location.places.PlaceDetectionClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.onesignal.OneSignal;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own map-ready, click, API-client connection and fused-location listener, so
 * all of these callbacks arrive on the methods below.
 */
public class RideRequestNotificationActivity extends AppCompatActivity
        implements OnMapReadyCallback, View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener{

    private String TAG = "RideRequest";
    private ImageView animationImgView;
    /**
     * Set on the first location fix so that the route to the pickup is requested once per screen,
     * not on every update that arrives every one to three seconds.
     */
    private Boolean isGotGoogleRoute = false;
    private TextView pickupTv, dropoffTv, distanceTimeTv,durationTv;
    private SmoothProgressBar loadingAnimationBar;
    /**
     * Started in onCreate and cancelled by either button and by a successful accept, so that
     * onFinish cannot ignore a trip that has already been answered.
     */
    CountDownTimer countDownTimer;
    private AnimationDrawable rocketAnimation;
    TripNotificationPresenter presenter;
    /**
     * Null when the extra is absent. In that case onCreate sets up no map or location, and both
     * answer methods send nothing.
     */
    TripNotificationResponse notificationResponse;
    private LocationRequest locationRequest;
    private GoogleApiClient googleApiClient;

    private LocationCallback mLocationCallback;
    FusedLocationProviderClient mFusedLocationProviderClient;
    private GoogleMap mMap;
    /**
     * Filled by getLastLocation and by every onLocationChanged. getRouteToPickupLocation reads it
     * as the route origin.
     */
    private Location mLastKnownLocation;
    boolean mLocationPermissionGranted = false;
    /**
     * JSON of the route answer. Once it is non-null, onLocationChanged stops overwriting
     * durationTv, and goToTripStartScreen passes it on to TripStartActivity.
     */
    String googleRouteResponseString;
    GeoDataClient mGeoDataClient;
    PlaceDetectionClient mPlaceDetectionClient;
    /**
     * Follows DakoApplication.selectedVehicle, while updateNotificationUI chooses its branch from
     * the saved user's vType instead.
     */
    private boolean isCar = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_request_notification);
        // Lets the layout draw under the system bars while keeping the insets stable.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        pickupTv = findViewById(R.id.pickup_tv_notification);
        dropoffTv = findViewById(R.id.drop_off_tv_notification);
        distanceTimeTv = findViewById(R.id.fareDistanceTv);
        durationTv = findViewById(R.id.durationTv);


        animationImgView = findViewById(R.id.bg_img_view);
        // The background of bg_img_view must be an AnimationDrawable in the layout, or this cast
        // throws ClassCastException. setOneShot(false) keeps it looping.
        rocketAnimation = (AnimationDrawable) animationImgView.getBackground();
        rocketAnimation.start();
        rocketAnimation.setOneShot(false);
        loadingAnimationBar = findViewById(R.id.loadingAnimationBar);
        // The progress bar starts hidden. The null check allows layouts that have no such bar.
        if (loadingAnimationBar != null) {
            stopLoadingAnimation();
        }
        if(DakoApplication.selectedVehicle == Utils.VehicleType.CAR){
            isCar = true;
        } else {
            isCar = false;
        }
        // The presenter receives this activity, so its server calls can report back here.
        presenter = new TripNotificationPresenter(this);
        // Ignore the request automatically if the captain doesn't respond within 20 seconds
        countDownTimer = new CountDownTimer(20000, 1000) {

            // Each one-second tick is ignored, and only the end of the 20000 ms period matters.
            public void onTick(long millisUntilFinished) {

            }

            // With no button pressed in time, the trip is ignored on the server and any OneSignal
            // notifications still on screen are cleared.
            public void onFinish() {
                Log.d(TAG, "schedule");
                ignoreTripRequest();
                OneSignal.clearOneSignalNotifications();

            }
        };


        // The timer starts before the extra is parsed. If parsing gives null, the timeout still
        // fires, but ignoreTripRequest then sends nothing.
        countDownTimer.start();


        String gsonString = getIntent().getStringExtra("notification");
        Gson gson = new Gson();
        notificationResponse = gson.fromJson(gsonString, TripNotificationResponse.class);
        if(notificationResponse != null){
            ImageView passengerImgView = findViewById(R.id.passenger_img_view);
            // The photo URL is Constant.FILE_URL followed by the passenger's photo path. Both
            // Picasso caches are bypassed so the current photo is fetched, and it is scaled into
            // 75 by 75 pixels.
            final String iconImgUrl = Constant.FILE_URL + notificationResponse.passenger.profilePhoto;
            Log.d(TAG, iconImgUrl);
            Picasso.with(this)
                    .load(iconImgUrl)
                    .memoryPolicy(MemoryPolicy.NO_CACHE )
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .resize(75,75)
                    .noFade()
                    .centerInside()
                    .into(passengerImgView);
            if (notificationResponse.trip.startAddr != null) {
                pickupTv.setText(notificationResponse.trip.startAddr);
            }

            // The value 5 fills the minutes in the passenger-calling text until
            // getRouteToPickupLocation calls this again with the route's minutes.
            updateNotificationUI(5);


            // Connection starts here. onConnected and onMapReady may arrive in either order, and
            // both lead to getDeviceLocation.
            googleMapBuilder();

            mGeoDataClient = Places.getGeoDataClient(this, null);
            mPlaceDetectionClient = Places.getPlaceDetectionClient(this, null);

            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

            // The map must be an android.app.MapFragment, because it is looked up through the
            // platform fragment manager rather than the support one.
            MapFragment mapFragment = (MapFragment) getFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);





            mLocationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    for (Location location : locationResult.getLocations()) {
                        Log.d(TAG, "onLocationResult");
                    }
                };
            };

        }

    }

    public void startLoadingAnimation() {
        loadingAnimationBar.progressiveStart();
        loadingAnimationBar.setVisibility(View.VISIBLE);
    }

    public void stopLoadingAnimation() {
        loadingAnimationBar.progressiveStop();
        loadingAnimationBar.setVisibility(View.GONE);
    }

    /**
     * Builds the summary line and the destination row. Example: a distance of 3.456 km and a
     * rating of 4.8 give "3.46km, 4.80★". With the fare flag for the user's vehicle set to 1, the
     * fare label and fare, rounded to whole taka, are appended. Otherwise the whole line becomes
     * the passenger-calling text carrying the given minutes. With no saved config, only the
     * distance and rating are shown and the destination stays hidden.
     */
    private void updateNotificationUI(int duration){

        LinearLayout destLayout = findViewById(R.id.destLayout);
        destLayout.setVisibility(View.GONE);
        String distanceTimeText = String.format(Locale.getDefault(), "%.2fkm, %.2f★", notificationResponse.trip.estimatedDistanceKm, notificationResponse.passenger.avgRating);
        String fareType = getResources().getString(R.string.fixed_fare) + " ";
        // Any fareType other than "estimated" or "book", compared without case, keeps the
        // fixed-fare label.
        if (notificationResponse.trip.fareType.equalsIgnoreCase("estimated")) {
            fareType = getResources().getString(R.string.estimated_fare) + " ";
        }
        else if (notificationResponse.trip.fareType.equalsIgnoreCase("book")){
            fareType = getResources().getString(R.string.book_fare) + " ";
        }

        // The label is part of the format pattern, so only the fare itself is formatted. With
        // "%.0f", 152.6 prints as 153.
        String fare = String.format(Locale.getDefault(), fareType + "৳%.0f", notificationResponse.trip.calculatedFare);
        if (DataManager.getConfigResponse(this) != null) {
            ConfigResponse response = DataManager.getConfigResponse(this);
            Log.d(TAG, "config: " + new Gson().toJson(response));
            User user = DataManager.getUser(this);
            // Any vType other than "car", compared without case, takes the bike flags below.
            if (user.vType.equalsIgnoreCase("car")) {
                if (response.config.carFare == 1) {
                    distanceTimeText += ", " + fare;
                }
                else{
                    distanceTimeText = String.format(Locale.getDefault(),"%s %s %s",getResources().getString(R.string.passenger_calling_from),String.valueOf(duration),getResources().getString(R.string.from_away));
                }
                // The destination row appears only when the car destination flag is 1 and the trip
                // has a destination address.
                if (response.config.carDestination == 1) {
                    dropoffTv.setText("");
                    if (notificationResponse.trip.destAddr != null) {
                        dropoffTv.setText(notificationResponse.trip.destAddr);
                        destLayout.setVisibility(View.VISIBLE);
                    }
                    else{
                        destLayout.setVisibility(View.GONE);
                    }
                }
                else{
                    destLayout.setVisibility(View.GONE);
                }
            } else {
                if (response.config.bikeFare == 1) {
                    distanceTimeText += ", " + fare;
                }
                else{
                    distanceTimeText = String.format(Locale.getDefault(),"%s %s %s",getResources().getString(R.string.passenger_calling_from),String.valueOf(duration),getResources().getString(R.string.from_away));
                }
                // On the bike path the drop-off text is cleared before the flag check. On the car
                // path it is cleared only inside the flag branch.
                dropoffTv.setText("");
                if (response.config.bikeDestination == 1) {
                    if (notificationResponse.trip.destAddr != null) {
                        dropoffTv.setText(notificationResponse.trip.destAddr);
                        destLayout.setVisibility(View.VISIBLE);
                    }
                    else{
                        destLayout.setVisibility(View.GONE);
                    }
                }
                else{
                    destLayout.setVisibility(View.GONE);
                }
            }
        }

        distanceTimeTv.setText(distanceTimeText);
    }

    /**
     * Requires mLastKnownLocation to be set. onLocationChanged stores it before calling here. Both
     * ends are sent as "lat,lng" strings, and the answer arrives asynchronously on the callback
     * below.
     */
    public void getRouteToPickupLocation(){
        if(notificationResponse != null) {
            Log.d(TAG, "getRouteToPickupLocation");
            String originLocation = String.valueOf(mLastKnownLocation.getLatitude()) + "," + mLastKnownLocation.getLongitude();
            String destinationLocation = String.valueOf(notificationResponse.trip.startLat) + "," + String.valueOf(notificationResponse.trip.startLon);

            NetApiGoogle netApiGoogle = NetApiGoogle.retrofit.create(NetApiGoogle.class);
            Call<GoogleRouteResponse> call = netApiGoogle.getMapRoute(originLocation, destinationLocation, false, Constant.GOOGLE_API_KEY);
            call.enqueue(new Callback<GoogleRouteResponse>() {
                @Override
                public void onResponse(Call<GoogleRouteResponse> call, Response<GoogleRouteResponse> response) {
                    Log.d(TAG, "getMapRoute");
                    if (response.body() != null) {
                        Log.d(TAG, new Gson().toJson(response.body()));
                        // Keeps the whole answer as JSON even when it holds no routes. That still
                        // stops later fixes from overwriting durationTv, and it is still handed to
                        // TripStartActivity.
                        googleRouteResponseString = new Gson().toJson(response.body());
                        GoogleRouteResponse googleRouteResponse = response.body();
                        if (googleRouteResponse.routes.size() > 0) {
                            GoogleRouteResponse.Route route = googleRouteResponse.routes.get(0);
                            if (route.legs.size() > 0) {
                                GoogleRouteResponse.Leg leg = route.legs.get(0);
                                // Only the first leg of the first route is used. Its duration
                                // value divided by 60 goes into durationTv and into the summary
                                // text as minutes.
                                String durationString = "" + leg.duration.value / 60;
                                durationTv.setText(durationString);
                                updateNotificationUI(leg.duration.value / 60);
                            }
                        }


                    }
                }

                // On failure durationTv keeps the trip's estimate. Because isGotGoogleRoute is
                // already true, no second request is made.
                @Override
                public void onFailure(Call<GoogleRouteResponse> call, Throwable t) {
                }

            });
        }
    }


    /**
     * A status of "failed", in any case, means the trip is gone: the screen shows a message and
     * closes. Any other status cancels the countdown and replaces this screen with
     * TripStartActivity. Calling finish first still lets the new activity start.
     */
    public void goToTripStartScreen(TripAcceptedResponse tripAcceptedResponse){
        if(tripAcceptedResponse.status.equalsIgnoreCase("failed")){
            Toast.makeText(this,getResources().getString(R.string.passenger_cancel_message), Toast.LENGTH_LONG).show();
            finish();

        }
        else {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            finish();
            Intent intent = new Intent(this, TripStartActivity.class);
            if(googleRouteResponseString != null){
                intent.putExtra("googleRouteResponse", googleRouteResponseString);
            }
            startActivity(intent);

        }
    }

    @Override
    public void onClick(View v) {

        // The sound stops and the countdown is cancelled before the request is answered, so the
        // timeout cannot send a second answer.
        switch (v.getId()) {
            case R.id.rideRequestAcceptBtn:
                DakoApplication.stopNotificationSound();
                countDownTimer.cancel();
                acceptTripRequest();
                break;


            case R.id.rideRequestCancelBtn:
                DakoApplication.stopNotificationSound();
                countDownTimer.cancel();
                ignoreTripRequest();
                break;

        }
    }

    /**
     * The trip is saved as the current trip before the server call, so it stays stored even if the
     * accept fails. Without a saved user or a parsed trip, nothing is sent.
     */
    public void acceptTripRequest() {

        User currentUser = DataManager.getUser(this);
        if (currentUser != null && notificationResponse != null) {
            Gson gson = new Gson();
            String gsonString = gson.toJson(notificationResponse);
            DataManager.saveCurrentTrip(this, gsonString);
            Log.d(TAG, String.valueOf(notificationResponse.trip.tripsId));
            presenter.acceptTrip(currentUser.token, String.valueOf(notificationResponse.trip.tripsId));
        }
    }

    /**
     * The sound is stopped here as well because the timeout reaches this method without going
     * through onClick. The saved current trip is cleared, and nothing is sent when there is no
     * parsed trip.
     */
    public void ignoreTripRequest() {
        DakoApplication.stopNotificationSound();
        User currentUser = DataManager.getUser(this);
        if (notificationResponse != null && notificationResponse.trip != null) {
            presenter.ignoreTrip(currentUser.token, String.valueOf(notificationResponse.trip.tripsId));
            DataManager.saveCurrentTrip(this, null);
        }
    }


    /**
     * The back key is consumed without calling super, so it neither closes the screen nor answers
     * the request.
     */
    public void onBackPressed() {
        // Do nothing
        return;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The fixes asked for in getDeviceLocation end with the screen, and so does the client.
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            }
            googleApiClient.disconnect();
        }
    }


    /**
     * From Android M on, the location layer and updates start only if fine location is already
     * granted, and no permission is asked for here. Below M, the install-time grant is taken as
     * given.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Get the most recent location of the device and move the camera there.
                mLocationPermissionGranted = true;
                updateLocationUI();
                getDeviceLocation();
            }
        }
        else {
            mLocationPermissionGranted = true;
            updateLocationUI();
            getDeviceLocation();
        }

    }


    /**
     * Updates the map's UI settings based on whether the user has granted location permission.
     */
    private void updateLocationUI() {
        // Can be reached from onConnected before the map exists, in which case the layer is set
        // later from onMapReady.
        if (mMap == null) {
            return;
        }
        try {
            if (mLocationPermissionGranted) {
                // setMyLocationEnabled throws SecurityException without the location permission,
                // and that exception is caught and logged below.
                mMap.setMyLocationEnabled(true);
            } else {
                mMap.setMyLocationEnabled(false);
                mLastKnownLocation = null;
            }
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
        }
    }

    /**
     * Gets the current location of the device, and positions the map's camera.
     */
    private void getDeviceLocation() {
        try {
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            }
            if (mLocationPermissionGranted) {
                Task<Location> locationResult = mFusedLocationProviderClient.getLastLocation();
                // Listeners bound to the activity are removed when it stops, so a late answer does
                // not touch a stopped screen.
                locationResult.addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if(location != null){
                            Log.d(TAG, "addOnSuccessListener");
                            if (location != null) {
                                mLastKnownLocation = location;
                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude()), Constant.MAP_ZOOM_LEVEL));
                            } else {
                                Toast.makeText(RideRequestNotificationActivity.this, "Location not found", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }).addOnCompleteListener(this, new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                    }
                });
            }
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
        }
    }

    /**
     * Runs once, since the client is built only while it is null. The request asks for
     * high-accuracy fixes every 3000 ms, accepting them as often as every 1000 ms.
     */
    public void googleMapBuilder() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
            googleApiClient.connect();

            locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(3 * 1000);
            locationRequest.setFastestInterval(1000);

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            // Asks for the location settings dialog to be shown without a "never" choice when
            // settings need changing.
            builder.setAlwaysShow(true);

            SettingsClient client = LocationServices.getSettingsClient(this);
            Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
            task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    Log.d(TAG, "addOnSuccessListener");
                }
            });

            task.addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // Only RESOLUTION_REQUIRED is acted on, by showing the system dialog with
                    // request code 1000, and other status codes are dropped.
                    int statusCode = ((ApiException) e).getStatusCode();
                    switch (statusCode) {
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // Show the dialog by calling startResolutionForResult().
                                ResolvableApiException resolvable = (ResolvableApiException) e;
                                resolvable.startResolutionForResult(RideRequestNotificationActivity.this,
                                        1000);
                            } catch (IntentSender.SendIntentException sendEx) {
                                // Ignore the error.
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * mLocationPermissionGranted is set to true here without checking the permission, and the
     * SecurityException handlers in the two calls cover a missing grant.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected");
        mLocationPermissionGranted = true;
        updateLocationUI();
        getDeviceLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed");
    }

    /**
     * Each fix is also stored in the app-wide DakoApplication.mLastKnownLocation. The first fix
     * triggers the route request.
     */
    @Override
    public void onLocationChanged(Location location) {
        mLastKnownLocation = location;
        DakoApplication.mLastKnownLocation = mLastKnownLocation;
        if (!isGotGoogleRoute) {
            isGotGoogleRoute = true;
            getRouteToPickupLocation();
            Log.d(TAG, "getRouteToPickupLocation call");
        }

        Utils.distInMetersFrom(mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude(), notificationResponse.trip.destLat, notificationResponse.trip.destLon);
        // Until the route answers, each fix shows the trip's own estimate in durationTv, rounded to
        // whole minutes (12.6 becomes "13"); the route's minutes to pickup then stay.
        String durationText = String.format(Locale.getDefault(), "%.0f", notificationResponse.trip.estimatedTimeMin);
        if (googleRouteResponseString == null) {
            durationTv.setText(durationText);
        }

    }
}
