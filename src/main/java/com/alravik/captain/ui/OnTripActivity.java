/*
 * Runs the driver's screen for a trip in progress. It reads the saved trip JSON, asks the
 * presenter for fresh trip details, and sets up a Google Play services location client and a map.
 * When the client connects it asks for location fixes every few seconds, and the first fix starts
 * a three-hour timer that every ten seconds requests a route from the latest fix to the
 * destination and redraws it. The complete button requests a route between the trip's start and
 * the current position and sends that route's length as the trip distance. notificationResponse,
 * mLastKnownLocation, countDownTimer and the shared Utils.tripState link these steps, and
 * COMPLETED stops any further completion request.
 */
package com.alravik.captain.ui;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alravik.captain.R;
import com.alravik.captain.model.User;
import com.alravik.captain.model.response.GoogleRouteResponse;
import com.alravik.captain.model.response.TripNotificationResponse;
import com.alravik.captain.network.NetApiGoogle;
import com.alravik.captain.presenter.OnTripPresenter;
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
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.location.places.PlaceDetectionClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.maps.android.SphericalUtil;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the click, map-ready, API-client and location-update callbacks itself, so each of
 * them runs on this activity and reads the same fields.
 */
public class OnTripActivity extends AppCompatActivity implements
        View.OnClickListener,
        OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    private TextView driverNameTv;
    private TextView passengerNameTv;
    private TextView captainTv;
    private TextView passengerTv;
    /**
     * Set by onMapReady and again by onConnected; it gates the last-location lookup in
     * getDeviceLocation and the map's my-location layer.
     */
    boolean mLocationPermissionGranted = false;
    private ImageView animationImgView;

    private OnTripPresenter presenter;
    /**
     * The current trip, parsed from the saved JSON in onCreate and replaced by
     * gotUpdatedTripDetails; most methods read its trip field directly, so a saved trip is a
     * precondition for them.
     */
    private TripNotificationResponse notificationResponse;
    private AnimationDrawable rocketAnimation;
    /**
     * Created on the first location fix, and only while it is still null. It is cancelled by the
     * complete button, a rider cancellation or the move to the complete screen.
     */
    private CountDownTimer countDownTimer;
    private SmoothProgressBar loadingAnimationBar;
    private boolean isCar = true;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    FusedLocationProviderClient mFusedLocationProviderClient;
    GeoDataClient mGeoDataClient;
    /**
     * Latest fix, from getLastLocation or onLocationChanged; it stays null until one arrives, and
     * route origins then fall back to the trip's destination.
     */
    private Location mLastKnownLocation;
    private LocationCallback mLocationCallback;
    private GoogleMap mMap;
    PlaceDetectionClient mPlaceDetectionClient;
    private String TAG = "OnTripActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_trip);
        // Lets the layout draw behind the status bar while keeping a stable inset.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        loadingAnimationBar = (SmoothProgressBar) findViewById(R.id.loadingAnimationBar);
        // The bar starts hidden; startLoadingAnimation shows it again.
        if (loadingAnimationBar != null) {
            stopLoadingAnimation();
        }
        driverNameTv = findViewById(R.id.driver_name_tv);
        captainTv = findViewById(R.id.captain_tv);
        passengerNameTv = findViewById(R.id.rider_name_tv);
        passengerTv = findViewById(R.id.pasenger_tv);
        animationImgView = findViewById(R.id.changeToBookFare);
        // The view's background must be an AnimationDrawable or this cast throws;
        // setOneShot(false) makes the animation loop.
        rocketAnimation = (AnimationDrawable) animationImgView.getBackground();
        if (rocketAnimation != null) {
            rocketAnimation.start();
            rocketAnimation.setOneShot(false);
        }
        // Marks the trip as running in the state shared through Utils, so endTrip and the timer's
        // onFinish will send a completion.
        Utils.tripState = Utils.TripState.STARTED;
        User user = DataManager.getUser(this);
        if (user != null) {
            driverNameTv.setText(user.name);
        }
        presenter = new OnTripPresenter(this);

        String responseString = DataManager.getCurrentTripResponse(this);
        Log.d(TAG, String.valueOf(responseString));
        // Gson returns null for a null string, so with no saved trip the name and details request
        // are skipped, though the map still loads below.
        notificationResponse = new Gson().fromJson(responseString, TripNotificationResponse.class);
        if (notificationResponse != null) {
            passengerNameTv.setText(notificationResponse.passenger.name);
            User currentUser = DataManager.getUser(this);
            // A "tripsId" extra from the launching intent wins. When it is absent, the -1 default
            // falls back to the saved trip's id; for example, no extra and a saved id of 42 asks
            // for details of "42".
            int tripId = getIntent().getIntExtra("tripsId", -1);
            if (tripId == -1) {
                tripId = notificationResponse.trip.tripsId;
            }
            presenter.getTripDetails(currentUser.token, String.valueOf(tripId));
        }
        showGoogleMap();
    }

    /**
     * Starts the bar's progressive animation and makes it visible; stopLoadingAnimation undoes
     * both.
     */
    public void startLoadingAnimation() {
        loadingAnimationBar.progressiveStart();
        loadingAnimationBar.setVisibility(View.VISIBLE);
    }

    public void stopLoadingAnimation() {
        loadingAnimationBar.progressiveStop();
        loadingAnimationBar.setVisibility(View.GONE);
    }


    public void gotUpdatedTripDetails(TripNotificationResponse response) {
        // The check uses the previously held response, which is then replaced. A rider
        // cancellation stops the route timer, clears the saved trip and returns to the dashboard.
        // Any other state persists the latest response so the screen can be rebuilt from it.
        if (notificationResponse.trip != null) {
            notificationResponse = response;
            // The state string comes from the new response and is matched case-insensitively
            // against the rider-cancelled string resource.
            if (notificationResponse.trip.tripState.equalsIgnoreCase(getResources().getString(R.string.trip_state_cancelled_by_rider))) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                DataManager.saveCurrentTrip(this, null);
                // finish removes this screen, so going back from the dashboard does not return to
                // the cancelled trip.
                finish();
                Intent intent = new Intent(this, DashboardActivity.class);
                startActivity(intent);
            } else {
                DataManager.saveCurrentTrip(this, new Gson().toJson(notificationResponse));
            }
        }
    }

    /**
     * Requests a route to locationString through NetApiGoogle; isForTripEnd chooses between ending
     * the trip with the route's distance and drawing the route on the map.
     */
    public void getRouteToPickupLocation(String locationString, final Boolean isForTripEnd) {
        // The origin is the last known fix, formatted as "lat,lng". Before any fix (complete tapped
        // at once) it is the trip's destination, which the complete button leaves as it was.
        String originLocation = mLastKnownLocation == null ? notificationResponse.trip.destLat + "," + notificationResponse.trip.destLon
                : String.valueOf(mLastKnownLocation.getLatitude()) + "," + mLastKnownLocation.getLongitude();
        NetApiGoogle netApiGoogle = NetApiGoogle.retrofit.create(NetApiGoogle.class);
        Call<GoogleRouteResponse> call = netApiGoogle.getMapRoute(originLocation, locationString, false, Constant.GOOGLE_API_KEY);
        // Retrofit runs the call asynchronously and delivers the result to the callbacks below on
        // the main thread.
        call.enqueue(new Callback<GoogleRouteResponse>() {
            @Override
            public void onResponse(Call<GoogleRouteResponse> call, Response<GoogleRouteResponse> response) {
                Log.d(TAG, "getMapRoute");
                // A missing body, such as from an error status, ends the request silently, with no
                // toast even for the trip-end case.
                if (response.body() != null) {
                    Log.d(TAG, new Gson().toJson(response.body()));
                    GoogleRouteResponse routeResponse = response.body();
                    // Resetting the state to STARTED lets endTrip send the completion request even
                    // if the state had been set to COMPLETED earlier.
                    if (isForTripEnd) {
                        Utils.tripState = Utils.TripState.STARTED;
                        tripEndGoogleRouteFound(routeResponse);
                    } else {
                        // Timer ticks take this branch to redraw the live route.
                        addPolyLineToMap(routeResponse);
                    }
                }
            }

            @Override
            public void onFailure(Call<GoogleRouteResponse> call, Throwable t) {
                // A failed trip-end route is told, so the driver can tap complete again.
                if (isForTripEnd) {
                    Toast.makeText(OnTripActivity.this, String.valueOf(t.getLocalizedMessage()), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Draws the first route of the response, puts a vehicle marker at the last fix and a pin with
     * the destination address at the trip's destination, then turns the camera along the route. In
     * this class it is reached only from the timer, which starts after a fix, so
     * mLastKnownLocation is set here.
     */
    public void addPolyLineToMap(GoogleRouteResponse routeResponse) {
        if (routeResponse.routes.size() > 0) {
            // Clearing first removes the previous tick's lines and markers, so redraws every ten
            // seconds do not pile up.
            mMap.clear();
            GoogleRouteResponse.Route route = routeResponse.routes.get(0);
            String encodedString = route.overviewPolyline.points;
            List<LatLng> list = Utils.decodePoly(encodedString);
            double bearing = 0.0;
            // Each pair of neighbouring decoded points becomes one polyline segment, so n points
            // give n-1 segments; zero or one point draws nothing and leaves the bearing at 0.
            for (int z = 0; z < list.size() - 1; z++) {
                LatLng src = list.get(z);
                LatLng dest = list.get(z + 1);
                // The camera bearing is the heading of the first segment with a non-zero heading;
                // a segment pointing due north gives 0, so the next segment is tried.
                if (bearing == 0.0) {
                    bearing = SphericalUtil.computeHeading(src, dest);
                }
                mMap.addPolyline(new PolylineOptions()
                        .add(new LatLng(src.latitude, src.longitude), new LatLng(dest.latitude,
                                dest.longitude))
                        .width(8)
                        .color(getResources().getColor(R.color.colorPrimaryDark)).geodesic(true)
                );
            }
            if (route.legs.size() > 0) {
                GoogleRouteResponse.Leg leg = route.legs.get(0);
                LatLng startLatLon = new LatLng(mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude());
                LatLng dropLatLon = new LatLng(notificationResponse.trip.destLat, notificationResponse.trip.destLon);

                Boolean isBike = false;
                // A case-insensitive match on "car" picks the car icon; any other value, such as
                // "bike", picks the bike icon.
                if (notificationResponse.trip.reqFor.equalsIgnoreCase("car")) {
                    isBike = false;
                } else {
                    isBike = true;
                }
                BitmapDescriptor iconBitMap = BitmapDescriptorFactory.fromResource(!isBike ? R.drawable.car_marker : R.drawable.bike_marker);
                MarkerOptions carMaker = new MarkerOptions().icon(iconBitMap).position(startLatLon);
                mMap.addMarker(carMaker);
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                // The pin is a layout filled with the address and turned into a bitmap by
                // Utils.createDrawableFromView to serve as the marker icon.
                View marker = inflater.inflate(R.layout.pick_up_marker_, null);

                //create the pin drop marker
                TextView merkerAddressTv = marker.findViewById(R.id.markerAddressTv);
                if (notificationResponse.trip.destAddr != null) {
                    merkerAddressTv.setText(notificationResponse.trip.destAddr);
                } else {
                    // A null address gives an empty label instead of the layout's own text.
                    merkerAddressTv.setText("");
                }
                mMap.addMarker(new MarkerOptions()
                        .position(dropLatLon)
                        .icon(BitmapDescriptorFactory.fromBitmap(Utils.createDrawableFromView(this, marker))));


                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(startLatLon)      // Sets the center of the map to location user
                        .zoom(Constant.MAP_ZOOM_LEVEL)                   // Sets the zoom
                        .bearing((float) bearing)                // Sets the orientation of the camera along the route
                        .tilt(0)
                        .build();
                // At each redraw the view moves gradually to the fix, with the route's bearing.
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            }
        }
    }

    /**
     * Turns the trip-end route into a distance in km and ends the trip; the route runs between the
     * trip's start and the driver's current position.
     */
    public void tripEndGoogleRouteFound(GoogleRouteResponse routeResponse) {
        if (routeResponse.routes.size() > 0) {
            GoogleRouteResponse.Route route = routeResponse.routes.get(0);
            if (route.legs.size() > 0) {
                GoogleRouteResponse.Leg leg = route.legs.get(0);
                // The leg distance is in metres, so for example 12500 becomes 12.5.
                double currentDistance = leg.distance.value / 1000.0;
                if (!notificationResponse.trip.fareType.equalsIgnoreCase("estimated")) {
                    // For any fare type other than "estimated", a measured distance below the
                    // estimate is sent as 0.0. With an estimate of 15 km, 12.5 becomes 0.0 while
                    // 18.2 is kept.
                    if (currentDistance < notificationResponse.trip.estimatedDistanceKm) {
                        currentDistance = 0.0;
                    }
                }
                endTrip(currentDistance);
            }

        } else {
            // A response with no routes still ends the trip, with distance 0.0; a first route that
            // has no legs sends nothing.
            endTrip(0.0);
        }
    }

    /**
     * Sends the completion request with the given distance and the completed state string, unless
     * the trip is already COMPLETED. This stops a second request once the complete screen has been
     * reached.
     */
    public void endTrip(double currentDistance) {
        if (Utils.tripState != Utils.TripState.COMPLETED) {
            User currentUser = DataManager.getUser(this);
            presenter.completeTrip(currentUser.token, String.valueOf(notificationResponse.trip.tripsId), getResources().getString(com.alravik.captain.R.string.trip_state_completed), currentDistance);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: call the alert number, change the fare, or complete the trip.
        switch (v.getId()) {
            case R.id.call_img_view:
                try {
                    User user = DataManager.getUser(this);
                    if (user.alertPhone != null) {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        // The stored number is dialled with a leading "+". ACTION_CALL needs the
                        // CALL_PHONE permission, and a missing grant surfaces as the
                        // SecurityException caught below.
                        callIntent.setData(Uri.parse("tel:+" + user.alertPhone));
                        startActivity(callIntent);
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_alert_number_msg), Toast.LENGTH_LONG).show();
                    }
                } catch (SecurityException e) {
                    Toast.makeText(getApplicationContext(), "Error in your phone call" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.changeToBookFare:
                User user = DataManager.getUser(this);
                // Passes the user's token and this trip's id to presenter.changeToBookFare.
                presenter.changeToBookFare(user.token, notificationResponse.trip.tripsId);
                break;
            case R.id.complete_btn_on_trip:
                // Stopping the timer first ends the periodic route redraws before the trip-end
                // route is fetched.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                if (mLastKnownLocation != null) {
                    // The trip's destination now holds where the driver actually is. With no fix
                    // yet it keeps the booked destination, which getRouteToPickupLocation then
                    // uses as the origin.
                    notificationResponse.trip.destLat = mLastKnownLocation.getLatitude();
                    notificationResponse.trip.destLon = mLastKnownLocation.getLongitude();
                }
                String startLocation = String.valueOf(notificationResponse.trip.startLat) + "," + String.valueOf(notificationResponse.trip.startLon);
                // The route runs from the current position to the trip's start; passing true sends
                // its distance to tripEndGoogleRouteFound instead of drawing it.
                getRouteToPickupLocation(startLocation, true);
                break;
            default:
                break;
        }
    }


    /**
     * Left empty, so the back button does nothing and the driver cannot leave the trip screen with
     * it.
     */
    @Override
    public void onBackPressed() {

    }


    /**
     * Builds the location client first, then the Places and fused clients, and asks the map
     * fragment for the map, which arrives in onMapReady.
     */
    public void showGoogleMap() {
        googleMapBuilder();
        mGeoDataClient = Places.getGeoDataClient(this, null);
        mPlaceDetectionClient = Places.getPlaceDetectionClient(this, null);
        // The fused client serves the one-off last-location lookup in getDeviceLocation.
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }


    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Here the map gestures and style are set up and the location permission is checked.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style));

        // Before Android 6, permissions are granted at install, so only newer versions check at
        // run time; a denied permission leaves the flag false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                //Have appropriate permission
                mLocationPermissionGranted = true;
            }
        } else {
            mLocationPermissionGranted = true;
        }
    }

    /**
     * Turns the map's my-location layer on or off to match the flag, and without permission also
     * forgets the last fix; it does nothing before the map is ready.
     */
    private void updateLocationUI() {
        if (mMap == null) {
            return;
        }
        try {
            if (mLocationPermissionGranted) {
                mMap.setMyLocationEnabled(true);
            } else {
                mMap.setMyLocationEnabled(false);
                mLastKnownLocation = null;
            }
        } catch (SecurityException e) {
            // setMyLocationEnabled throws SecurityException when the permission is missing; the
            // exception is only logged.
            Log.e("Exception: %s", e.getMessage());
        }
    }

    private void getDeviceLocation() {
        /*
         * Get the best and most recent location of the device, which may be null in rare
         * cases when a location is not available.
         */
        try {
            // Registers this activity for fixes at the interval set in googleMapBuilder, and they
            // arrive in onLocationChanged. This runs from onConnected, so the check normally
            // passes.
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            }
            if (mLocationPermissionGranted) {

                // Separately fetches the cached last fix once, so the camera can jump there before
                // the first update.
                Task<Location> locationResult = mFusedLocationProviderClient.getLastLocation();
                locationResult.addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            Log.d(TAG, "addOnSuccessListener");
                            if (location != null) {
                                mLastKnownLocation = location;
                                // Centres the map on the fix at the app's map zoom level.
                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLastKnownLocation.getLatitude(),
                                        mLastKnownLocation.getLongitude()), Constant.MAP_ZOOM_LEVEL));
                            } else {
                                Toast.makeText(OnTripActivity.this, "Location not found", Toast.LENGTH_SHORT).show();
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
     * Creates the API client, connects it and prepares a high-accuracy request, then checks
     * whether the device settings allow that request. The null check means a second call does
     * nothing.
     */
    public void googleMapBuilder() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
            googleApiClient.connect();

            locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Fixes are requested every 3000 ms and accepted as often as every 1000 ms.
            locationRequest.setInterval(3 * 1000);
            locationRequest.setFastestInterval(1 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);
            builder.setAlwaysShow(true);

// this part enables GPS on device
            Task<LocationSettingsResponse> task =
                    LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());

            task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {

                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    Log.d(TAG, "addOnSuccessListener");
                }
            });
            task.addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // On RESOLUTION_REQUIRED the system dialog for changing the location settings
                    // is shown with request code 1000; other status codes, and a failed dialog
                    // launch, are ignored.
                    int statusCode = ((ApiException) e).getStatusCode();
                    switch (statusCode) {
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
                                ResolvableApiException resolvable = (ResolvableApiException) e;
                                resolvable.startResolutionForResult(OnTripActivity.this, 1000);
                            } catch (IntentSender.SendIntentException sendEx) {
                                // Ignore the error.
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }


    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected");
        // Re-reads the permission on every connect, so a grant given since onMapReady is seen,
        // then updates the layer and starts the fixes.
        mLocationPermissionGranted = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        updateLocationUI();
        getDeviceLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Suspension and failure are only logged; these handlers make no retry.
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed");
    }

    /**
     * Stores each fix and passes it to Utils.updateLocation; on the first fix of a running trip it
     * also starts the route timer.
     */
    @Override
    public void onLocationChanged(Location location) {
        mLastKnownLocation = location;
        Utils.updateLocation(this, mLastKnownLocation);
        if (countDownTimer == null) {
            if (Utils.tripState != Utils.TripState.COMPLETED) {
                // The destination string is fixed when the timer is made, so the complete button's
                // later change to destLat and destLon does not reach it.
                final String destinationLocation = String.valueOf(notificationResponse.trip.destLat) + "," + String.valueOf(notificationResponse.trip.destLon);
                // Runs for 3 × 60 × 60 × 1000 = 10,800,000 ms, which is three hours, ticking every
                // 10,000 ms; that makes about 1080 route requests if it is never cancelled.
                countDownTimer = new CountDownTimer(3 * 60 * 60 * 1000, 10 * 1000) {
                    @Override
                    public void onTick(long l) {
                        // CountDownTimer ticks once right at start, so the first route appears
                        // without a ten-second wait.
                        getRouteToPickupLocation(destinationLocation, false);
                    }

                    @Override
                    public void onFinish() {
                        // If three hours pass with the trip still open, the trip is completed with
                        // distance 0.0.
                        if (Utils.tripState != Utils.TripState.COMPLETED) {
                            Log.d(TAG, "timer onFinish");
                            User currentUser = DataManager.getUser(OnTripActivity.this);
                            presenter.completeTrip(currentUser.token, String.valueOf(notificationResponse.trip.tripsId), getResources().getString(com.alravik.captain.R.string.trip_state_completed), 0.0);
                        }
                    }
                };
                countDownTimer.start();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The fixes asked for in getDeviceLocation end with the screen, and so does the client.
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
        googleApiClient.disconnect();
    }

    /**
     * Saves any new trip JSON, then moves to the complete screen when the state is completed;
     * other states are only saved.
     */
    public void tripStateUpdated(final String tripState, String tripNotificationResponse) {
        if (tripNotificationResponse != null) {
            DataManager.saveCurrentTrip(this, tripNotificationResponse);
        }
        if (tripState.equalsIgnoreCase(getResources().getString(com.alravik.captain.R.string.trip_state_completed))) {
            gotoTripCompleteScreen(null);
        }
    }


    private void gotoTripCompleteScreen(String fareString) {

        // Cancelling the timer here means no more route requests and no timed completion once the
        // trip is over.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (rocketAnimation != null) {
            rocketAnimation.stop();
        }
        // The address of the last fix, or of the trip's destination when no fix has come.
        if (mLastKnownLocation == null) {
            Utils.getAddressForLatLong(notificationResponse.trip.destLat, notificationResponse.trip.destLon);
        } else {
            Utils.getAddressForLatLong(mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude());
        }
        // Set before finishing, so endTrip and the timer's onFinish send nothing more.
        Utils.tripState = Utils.TripState.COMPLETED;
        // finish removes this screen, so the complete screen takes its place instead of stacking
        // on top of it.
        finish();
        Intent intent = new Intent(this, CompleteTripActivity.class);
        startActivity(intent);

    }

}
