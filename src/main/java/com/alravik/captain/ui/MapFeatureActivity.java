/*
 * Shows a styled Google map of driver areas, each drawn as a dashed polygon with a marker showing
 * its online passenger count, and centres the camera on the device. onCreate builds and connects a
 * location client, checks the device's location settings, requests the map asynchronously and
 * starts the area request. The map callback and the network callback can finish in either order,
 * and whichever finishes second draws the polygons, because each one checks for the other's
 * result. Location arrives through the client connection and the fused provider's last fix, and
 * each live update is also passed on to application-wide state. An intent flag picks which of two
 * titles and button images are shown.
 */
package com.alravik.captain.ui;

import android.Manifest;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alravik.captain.DakoApplication;
import com.alravik.captain.R;
import com.alravik.captain.model.User;
import com.alravik.captain.model.response.AreaResponse;
import com.alravik.captain.utils.Constant;
import com.alravik.captain.utils.DataManager;
import com.alravik.captain.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.location.places.PlaceDetectionClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.maps.android.ui.IconGenerator;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MapFeatureActivity extends AppCompatActivity implements
        OnMapReadyCallback,
        View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    /**
     * Indeterminate bar shown while the area request is in flight; it is started in onCreate and
     * stopped by either network callback.
     */
    private SmoothProgressBar loadingAnimationBar;
    private TextView titleTv;
    /**
     * Shared by the settings check and the update request: high accuracy, 3000 ms interval, 1000
     * ms fastest. It stays null until googleMapBuilder runs, which onCreate calls first.
     */
    private LocationRequest locationRequest;

    private String TAG = "MapFeature";
    /**
     * Null until onMapReady; addPolyGonOnMap and the camera move both need it set.
     */
    private GoogleMap mMap;
    private GoogleApiClient googleApiClient;
    FusedLocationProviderClient mFusedLocationProviderClient;
    GeoDataClient mGeoDataClient;
    PlaceDetectionClient mPlaceDetectionClient;
    /**
     * Latest fix, written by the last-location success callback and by onLocationChanged, and
     * cleared by updateLocationUI when the permission flag is false.
     */
    private Location mLastKnownLocation;
    /**
     * Set true on devices before Marshmallow, when the runtime check passes in onMapReady, and in
     * onConnected; getDeviceLocation asks for the last fix only when it is true.
     */
    boolean mLocationPermissionGranted = false;

    /**
     * Area data from the server; null until the first response with a body, and its presence tells
     * onMapReady whether to draw.
     */
    private AreaResponse areaResponse;
    private Button mapFeatureBtn;
    /**
     * Read from the intent extra; when true the screen shows the earn-more title and button image,
     * otherwise the passenger-waiting ones.
     */
    private Boolean isMoreEarnScreen = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_feature);
        // Lets the layout extend under the status bar while keeping the layout stable as the
        // system bars change.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Builds and connects the location client and sets locationRequest before the map callback
        // can call getDeviceLocation, which reads both.
        googleMapBuilder();

        loadingAnimationBar = findViewById(R.id.loadingAnimationBar);
        if (loadingAnimationBar != null) {
            loadingAnimationBar.progressiveStart();
        }

        // Construct a GeoDataClient.
        mGeoDataClient = Places.getGeoDataClient(this, null);

        // Construct a PlaceDetectionClient.
        mPlaceDetectionClient = Places.getPlaceDetectionClient(this, null);

        // Construct a FusedLocationProviderClient.
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        // Get the MapFragment and request notification
        // when the map is ready to be used.
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs later on the main thread; the area request started below may finish
        // before or after it.
        mapFragment.getMapAsync(this);


        titleTv = findViewById(R.id.title_tv_map_feature);
        mapFeatureBtn = findViewById(R.id.map_feature_btn);
        titleTv.setTypeface(Utils.fontArialNarrowRegular());

        Intent intent = getIntent();
        // Defaults to false when the extra is absent, which selects the passenger-waiting variant.
        isMoreEarnScreen = intent.getBooleanExtra(Constant.SCREEN_IS_EARN_MORE, false);
        if (isMoreEarnScreen) {
            titleTv.setText(getResources().getString(R.string.earn_more_from_area));
            mapFeatureBtn.setBackground(getResources().getDrawable(R.drawable.more_earn_white));
        } else {
            titleTv.setText(getResources().getString(R.string.most_passenger_wait_area));
            mapFeatureBtn.setBackground(getResources().getDrawable(R.drawable.more_rider_white));
        }

        // Started after the map request so both run at once; the polygons are drawn in whichever
        // callback completes second.
        getMapDetailsWithPassengerCount();
    }

    public void startLoadingAnimation() {
        loadingAnimationBar.progressiveStart();
        loadingAnimationBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the bar with GONE, so it gives up its layout space until startLoadingAnimation makes
     * it visible again.
     */
    public void stopLoadingAnimation() {
        loadingAnimationBar.progressiveStop();
        loadingAnimationBar.setVisibility(View.GONE);
    }

    public void getMapDetailsWithPassengerCount() {
        startLoadingAnimation();
        User user = DataManager.getUser(this);
        // Falls back to "dhaka" when the stored user has no city, so the request always carries a
        // city name.
        String cityName = user.cityName == null ? "dhaka" : user.cityName;
        Call<AreaResponse> areaResponseCall = DakoApplication.getNetApi().getAreaWiseOnlinePasenger(user.token, cityName);
        // Retrofit runs the call off the main thread and delivers both callbacks on it, so they
        // can touch views and mMap directly.
        areaResponseCall.enqueue(new Callback<AreaResponse>() {
            @Override
            public void onResponse(Call<AreaResponse> call, Response<AreaResponse> response) {
                stopLoadingAnimation();
                // An empty body, as on a non-2xx status, only hides the bar; nothing is drawn and
                // no message is shown.
                if (response.body() != null) {
                    areaResponse = response.body();
                    Log.d(TAG, new Gson().toJson(response.body()));
                    // If the map is not ready yet, drawing is left to onMapReady, which checks
                    // areaResponse at its end.
                    if (areaResponse != null && mMap != null)
                        addPolyGonOnMap();
                }

            }

            @Override
            public void onFailure(Call<AreaResponse> call, Throwable t) {
                stopLoadingAnimation();
                // String.valueOf turns a null message into the text "null" instead of failing.
                Toast.makeText(MapFeatureActivity.this, String.valueOf(t.getLocalizedMessage()), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Manipulates the map when it's available.
     * The API invokes this callback when the map is ready for use.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Enable zoom
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        // Hide default my location button
        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        // The style JSON is read from the raw resource map_style.
        MapStyleOptions styleOptions = MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style);
        mMap.setMapStyle(styleOptions);

        // From Marshmallow on, fine location is a runtime permission; if it is not held, this path
        // neither sets the flag nor moves the camera, though onConnected can still do both later.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                mLocationPermissionGranted = true;
                updateLocationUI();
                // Get the current location of the device and set the position of the map.
                getDeviceLocation();
            }
        } else {
            mLocationPermissionGranted = true;
            updateLocationUI();
            // Get the current location of the device and set the position of the map.
            getDeviceLocation();
        }
        // Draw the area polygons if the data has already arrived
        if (areaResponse != null)
            addPolyGonOnMap();
    }

    /**
     * Clears the last known location when location permission is not granted.
     */
    private void updateLocationUI() {
        if (mMap == null) {
            return;
        }
        try {
            if (!mLocationPermissionGranted) {
                mLastKnownLocation = null;
            }
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
        }
    }

    /**
     * Registers this activity for location updates when the client is connected, then moves the
     * camera, once the map exists, to the last known fix at zoom 11.8. It is called from both
     * onMapReady and onConnected, so it can run more than once. A SecurityException is only logged.
     */
    private void getDeviceLocation() {
        try {
            // The client may still be connecting when onMapReady calls this; then only
            // onConnected's later call registers updates, with this activity as the listener and
            // locationRequest as its settings.
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            }
            if (mLocationPermissionGranted) {
                // getLastLocation returns a cached fix rather than a fresh one, and can yield
                // null, for example right after location was switched on.
                mFusedLocationProviderClient.getLastLocation()
                        .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                // A null fix is dropped here without any message.
                                if (location != null) {
                                    Log.d(TAG, "addOnSuccessListener");
                                    // Got last known location. In some rare situations this can be null.
                                    if (location != null) {
                                        // Logic to handle location object
                                        mLastKnownLocation = location;
                                        // Before the map is ready only the fix is kept; onMapReady
                                        // calls this again and moves the camera then.
                                        if (mMap != null)
                                            mMap.moveCamera(CameraUpdateFactory
                                                    .newLatLngZoom(new LatLng(mLastKnownLocation.getLatitude(),
                                                            mLastKnownLocation.getLongitude()), 11.8f));
                                    } else {
                                        Toast.makeText(MapFeatureActivity.this, "Location not found", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }
                        })
                        .addOnCompleteListener(this, new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(@NonNull Task<Location> task) {

                            }
                        });
            }
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
        }
    }

    public void googleMapBuilder() {
        // The guard means repeated calls create and connect only one client.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
            // connect is asynchronous; onConnected or onConnectionFailed reports the outcome.
            googleApiClient.connect();

            locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(3000);
            locationRequest.setFastestInterval(1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            // When a settings change is needed, the system dialog is always shown, without an
            // option to never be asked.
            builder.setAlwaysShow(true);

            SettingsClient client = LocationServices.getSettingsClient(this);
            // Checks whether the device's location settings satisfy locationRequest; success is
            // only logged.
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
                    // Failures from this check arrive as an ApiException carrying a status code.
                    int statusCode = ((ApiException)e).getStatusCode();

                    switch (statusCode) {
                        // The user can fix the settings: the system dialog starts with request
                        // code 1000, and its result comes back to this activity's
                        // onActivityResult.
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                                resolvableApiException.startResolutionForResult(MapFeatureActivity.this, 1000);
                            } catch (IntentSender.SendIntentException sendIntentException) {

                            }
                            break;
                        // The settings cannot be changed from here, so nothing is done.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d(TAG, "onConnected");
        // Marks location as allowed and repeats the location setup, now with a connected client,
        // so getDeviceLocation also registers for updates.
        mLocationPermissionGranted = true;
        updateLocationUI();
        // Get the current location of the device and set the position of the map.
        getDeviceLocation();
    }

    /** Stops the location updates and disconnects the client that googleMapBuilder connected. */
    @Override
    protected void onDestroy() {
        // removeLocationUpdates needs a connected client, so it is skipped otherwise; disconnect
        // then releases the client either way.
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
        googleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed");
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update replaces this screen's own fix.
        mLastKnownLocation = location;
        // The application-wide fix is seeded only while it is still null, so later updates here
        // leave it alone; every fix still goes to Utils.updateLocation.
        if (DakoApplication.mLastKnownLocation == null) {
            DakoApplication.mLastKnownLocation = location;
        }
        Utils.updateLocation(this, location);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button finishes the screen itself, because onBackPressed below is empty;
            // the call to it that follows does nothing.
            case R.id.back_btn_map_feature:
                finish();
                onBackPressed();
                break;

            // Opens the notification list on top of this screen.
            case R.id.menu_notification_button:
                Intent intent = new Intent(this, NotificationActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Empty, so the system back key keeps the user on this screen; leaving goes through the back
     * button in onClick.
     */
    @Override
    public void onBackPressed(){}


    /**
     * The caller must have set mMap; both call sites check it before calling.
     */
    public void addPolyGonOnMap() {
        if (areaResponse != null) {

            // Clearing first removes earlier polygons and markers, so a second call redraws them
            // instead of doubling them.
            mMap.clear();

            // Repeating stroke pattern: a dot, a 10 px gap, a 30 px dash, then another 10 px gap.
            List<PatternItem> pattern = Arrays.asList(
                    new Dot(), new Gap(10), new Dash(30), new Gap(10));


            // Each area becomes one polygon built from its points in server order, plus one count
            // marker at its centre.
            for (AreaResponse.AreaLatLng areaLatLng : areaResponse.onlineStats.areaLatLng) {
                ArrayList<LatLng> polyGonPoints = new ArrayList<>();
                for (AreaResponse.LatLng onePolyPoint : areaLatLng.latLngs) {
                    LatLng latLng = new LatLng(onePolyPoint.lat, onePolyPoint.lng);
                    polyGonPoints.add(latLng);
                }
                int passengerCountInt = areaLatLng.online;
                // Labels are capped at 10: an area with 14 online passengers shows "10", and one
                // with 7 shows "7".
                if (passengerCountInt > 10){
                    passengerCountInt = 10;
                }
                String passengerCount = String.valueOf(passengerCountInt);

                PolygonOptions polygonOptions =
                        new PolygonOptions().addAll(polyGonPoints)
                                .strokeColor(getResources().getColor(R.color.colorPrimaryDark))
                                .fillColor(getResources().getColor(R.color.colorSemiOrangeLowAlpha))
                                .strokeWidth(3)
                                .strokePattern(pattern);
                mMap.addPolygon(polygonOptions);

                // The centre is taken from the points just added to the options, so the marker and
                // the polygon share coordinates.
                LatLng polygonCenterPoint = getPolygonCenterPoint(polygonOptions.getPoints());
                IconGenerator iconFactoryType2 = new IconGenerator(this);
                iconFactoryType2.setBackground(getResources().getDrawable(R.drawable.passenger_count_bg));
                iconFactoryType2.setTextAppearance(R.style.PassengerCountText);
                // Renders the count as text on the passenger_count_bg drawable, styled by
                // PassengerCountText.
                Bitmap bitmapType2 = iconFactoryType2.makeIcon(passengerCount);
                MarkerOptions markerOptionsType2 = new MarkerOptions().
                        icon(BitmapDescriptorFactory.fromBitmap(bitmapType2)).
                        position(polygonCenterPoint).
                        anchor(iconFactoryType2.getAnchorU(), iconFactoryType2.getAnchorV());

                mMap.addMarker(markerOptionsType2);
            }
        }
    }

    /**
     * Returns the centre of the bounding box, not the polygon's centroid. For example, points
     * (23.70, 90.35), (23.80, 90.45) and (23.72, 90.40) give bounds of 23.70–23.80 by 90.35–90.45
     * and a centre of (23.75, 90.40). For a concave shape this point can fall outside the polygon,
     * and an empty list makes build throw IllegalStateException.
     */
    private LatLng getPolygonCenterPoint(List<LatLng> polygonPointsList) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < polygonPointsList.size(); i++) {
            builder.include(polygonPointsList.get(i));
        }
        LatLngBounds bounds = builder.build();
        return bounds.getCenter();
    }

}
