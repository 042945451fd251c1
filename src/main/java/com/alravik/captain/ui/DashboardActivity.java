package com.alravik.captain.ui;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alravik.captain.DakoApplication;
import com.alravik.captain.R;
import com.alravik.captain.model.User;
import com.alravik.captain.model.response.AreaResponse;
import com.alravik.captain.model.response.ConfigResponse;
import com.alravik.captain.model.response.ImageUploadResponse;
import com.alravik.captain.model.response.TripNotificationResponse;
import com.alravik.captain.presenter.DashboardPresenter;
import com.alravik.captain.utils.Constant;
import com.alravik.captain.utils.DataManager;
import com.alravik.captain.utils.Utils;
import com.alravik.captain.view.TabBarClickCallback;
import com.alravik.captain.view.TabView;
import com.facebook.accountkit.AccountKit;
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
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.onesignal.OneSignal;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Besides the map and click callbacks, the activity is itself the fused-location LocationListener
 * that getDeviceLocation registers and onDestroy removes, and the GoogleApiClient connection
 * listener whose onConnected starts that registration.
 */
public class DashboardActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Shown by initialize only when the stored user has isDisabled == 1, and hidden in onCreate so
     * that a driver who is not disabled never sees it.
     */
    ConstraintLayout suspendedLayout;
    //------Google Map Object---------------
    private GoogleMap mMap;
    /**
     * Made visible when a stored user exists but the login flag is off, and hidden again by
     * loginAndVerificationSuccess once the user is verified.
     */
    private ConstraintLayout topWhiteView;
    /**
     * Public so other code can reach it; onCreate starts its animation, and startLoadingAnimation
     * and stopLoadingAnimation pair its progress state with its visibility.
     */
    public SmoothProgressBar loadingAnimationBar;
    //---------Google Map Client---------
    GeoDataClient mGeoDataClient;
    /**
     * Created together with the geo-data client in loadGoogleMap and not read anywhere else in
     * this screen.
     */
    PlaceDetectionClient mPlaceDetectionClient;
    /**
     * Assigned in loadGoogleMap and read by getDeviceLocation for the last known fix, so
     * getDeviceLocation depends on loadGoogleMap having run first.
     */
    FusedLocationProviderClient mFusedLocationProviderClient;

    /**
     * Built in onCreate before anything else uses it; it issues the profile, config, last-trip,
     * region, address and notification-count requests.
     */
    DashboardPresenter presenter;
    /**
     * Written by the getDeviceLocation success handler and by onLocationChanged, set to null by
     * updateLocationUI when permission is off, and read by locateUserOnMapBtnPressed.
     */
    private Location mLastKnownLocation;
    /**
     * Set to true in loadGoogleMap and onMapReady after a permission check, and in onConnected
     * with no check; updateLocationUI and getDeviceLocation branch on it.
     */
    boolean mLocationPermissionGranted = false;
    /**
     * Mirrors DakoApplication.selectedVehicle at creation time: true for CAR, false for any other
     * vehicle type.
     */
    private boolean isCar = true;
    private String TAG = "DASHBOARD";
    /**
     * Null until areaResponseDidReceivedSuccessfully stores a result; addPolyGonOnMap draws
     * nothing while it is null.
     */
    private AreaResponse areaResponse;
    /**
     * Stays true until locateUserOnMapBtnPressed runs. Because onLocationChanged itself calls that
     * method, only the first fused update recentres the map and asks for an address; later updates
     * skip that step.
     */
    private Boolean isInitialMapLoading = true; // when map loading automatically
    /**
     * Built and connected only once, by the first call to googleMapBuilder, and disconnected in
     * onDestroy.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Created together with the client: high accuracy, a 3000 ms interval and a 1000 ms fastest
     * interval. It is reused for each settings check and for the fused updates.
     */
    private LocationRequest locationRequest;
    /**
     * Limits the location-settings resolution dialog to one launch per activity instance. onCreate
     * resets it, and the failure handler in googleMapBuilder sets it just before the dialog is
     * launched.
     */
    private boolean isAlreadyShowed = false;
    private TextView suspendedTv;
    /**
     * Assigned in loadGoogleMap; its handler only logs once for each location in a result.
     */
    private LocationCallback mLocationCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the shared trip state so that gotUpdatedTripDetails may open a trip screen again;
        // that method only acts while the state is NOTRIP.
        Utils.tripState = Utils.TripState.NOTRIP;
        isAlreadyShowed = false;
        presenter = new DashboardPresenter(this);
        Utils.isFutureTripAccepted = false;
        // Registers this instance as the application's current activity; other code reads the
        // static field.
        DakoApplication.currentActivity = DashboardActivity.this;
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent, and the following addView at index 0 places it as
        // the drawer layout's first child, which DrawerLayout treats as the main content under its
        // drawer panel.
        final View contentView = inflater.inflate(R.layout.activity_dashboard, null, false);

        // Adding the new layout to the base DrawerLayout object, at the zero position.
        vDrawerLayout.addView(contentView, 0);

        // Posted on each creation under the same notification id, so a repeat post replaces the
        // earlier notification rather than adding another.
        addAppNotifierOnStatusBar();
        checkCurrentVersionForUpdate();
        loadingAnimationBar = (SmoothProgressBar) findViewById(R.id.loadingAnimationBar);
        if (loadingAnimationBar != null) {
            loadingAnimationBar.progressiveStart();
        }
        topWhiteView = (ConstraintLayout) findViewById(R.id.topWhiteView);
        suspendedLayout = (ConstraintLayout) findViewById(R.id.suspendedLayout);
        suspendedLayout.setVisibility(View.GONE);

        // Tags the push-notification user with "car" or "bike", and sets isCar to match the
        // selected vehicle.
        if (DakoApplication.selectedVehicle == Utils.VehicleType.CAR) { // Car
            isCar = true;
            OneSignal.sendTag("v_type", "car");
        } else {
            isCar = false;
            OneSignal.sendTag("v_type", "bike");
        }

        final User user = DataManager.getUser(this);
        DataManager.saveUser(DashboardActivity.this, user);
        if (user != null) {
            Log.d(TAG, "user isVerified " + user.isVerified);
            // Only asked when a stored user exists; the count is shown later by
            // notificationCountDidReceived.
            presenter.getNotificationCount();
        }


        final TabView tabBar = (TabView) findViewById(R.id.tab_bar);


        // Each tap re-reads the stored user. The earnings tab opens for any user, while the
        // captain, referral and settings tabs open only when isDisabled is not 1. All of them open
        // through showIntent, with no animation.
        tabBar.tabClickCallback = new TabBarClickCallback() {
            @Override
            public void onTabButtonClicked(int id) {
                Log.d(TAG, String.valueOf(id));
                Intent intent;
                User user = DataManager.getUser(DashboardActivity.this);

                switch (id) {
                    case R.id.captain_btn:
                        if (user.isDisabled != 1) {
                            intent = new Intent(DashboardActivity.this, CaptainActivity.class);
                            showIntent(intent);
                        }
                        break;
                    case R.id.earning_btn:
                        intent = new Intent(DashboardActivity.this, EarningActivity.class);
                        showIntent(intent);
                        break;
                    case R.id.refreal_btn:
                        if (user.isDisabled != 1) {
                            intent = new Intent(DashboardActivity.this, ReferalActivity.class);
                            showIntent(intent);
                        }
                        break;
                    case R.id.settings_btn:
                        if (user.isDisabled != 1) {
                            intent = new Intent(DashboardActivity.this, SettingsActivity.class);
                            showIntent(intent);
                        }
                        break;

                }
            }
        };

        configureSlidingLayout();
        AccountKit.getCurrentAccessToken();
        if (user != null) {
            // The profile request runs before the login check below. When its result reaches
            // userProfileDataDidReceived, that method goes on to loginAndVerificationSuccess,
            // which can hide the overlay and call initialize.
            presenter.getProfile(user.token, true);
        }

        // Example: a user stored after signup but not yet marked as logged in gets the white
        // overlay and waits for the profile result, while a fresh install with no stored user goes
        // straight to LoginSignupActivity.
        if (!DataManager.isUserLoggedIn(this)) {
            if (user != null) {
                topWhiteView.setVisibility(View.VISIBLE);
                Log.d(TAG, "user isVerified " + user.isVerified);
            } else {
                Intent intent = new Intent(this, LoginSignupActivity.class);
                startActivity(intent);
                finish();
            }
        } else {
            initialize();
            getLocationPermission();
        }
    }

    /**
     * startLoadingAnimation and stopLoadingAnimation are a pair: one starts the progress and shows
     * the bar, the other stops it and hides the bar.
     */
    public void startLoadingAnimation() {
        loadingAnimationBar.progressiveStart();
        loadingAnimationBar.setVisibility(View.VISIBLE);
    }

    public void stopLoadingAnimation() {
        loadingAnimationBar.progressiveStop();
        loadingAnimationBar.setVisibility(View.GONE);
    }

    /**
     * Runs from onCreate when logged in and again from loginAndVerificationSuccess, so its
     * requests, permission prompt and map set-up can repeat. The null check on gpsListener in
     * loadGoogleMap keeps the GPS listener to one.
     */
    public void initialize() {
        updateOneSignalId();
        final User user = DataManager.getUser(this);
        if (user != null) {
            // A disabled user gets the suspension overlay. Its text comes from the paymentMethod
            // field of the stored config response, and it is left untouched when that response or
            // its config is null.
            if (user.isDisabled == 1) {
                suspendedLayout.setVisibility(View.VISIBLE);
                suspendedTv = (TextView) findViewById(R.id.suspendedTv);
                if (suspendedTv != null) {
                    ConfigResponse res = DataManager.getConfigResponse(this);
                    if (res != null) {
                        if (res.config != null) {
                            suspendedTv.setText(res.config.paymentMethod);
                        }
                    }
                }
            }
            presenter.getLastTrip(user.token);
            presenter.getConfig(user.token);
            final String city_name;
            // A user with no city name falls back to a fixed default city. That name is used both
            // for the region request and for the city tag.
            if (user.cityName == null) {
                city_name = "dhaka";
            } else {
                city_name = user.cityName;
            }
            presenter.getMapRegionDetails(user.token, city_name);
            OneSignal.sendTag("city_name", city_name);
        }

        final int PERMISSION_ALL = 1;
        // These six permissions are asked for together under request code 1.
        // onRequestPermissionsResult handles that code by checking the coarse-location grant
        // itself.
        final String[] PERMISSIONS = {
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.INTERNET,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE
        };

        // hasPermissions returns true below API 23, so on older devices this request is skipped.
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }
        suspendedTv = (TextView) findViewById(R.id.suspendedTv);

        loadGoogleMap();
        // Online-Offline logic...
        TextView online_offline_tv;
        online_offline_tv = (TextView) findViewById(R.id.online_offline_tv);
        online_offline_tv.setTypeface(Utils.fontArialNarrowRegular());
        final Switch online_offline_switch = (Switch) findViewById(R.id.online_offline_switch);

        // Restores the switch from the stored flag. The call also writes the flag back and reports
        // the status through Utils.updateUserStatus.
        setOnlineOfflineText(DataManager.isUserOnline(this));

        // Each toggle goes through setOnlineOfflineText. For a disabled user, switching on makes
        // that method set the switch back to false, which fires this listener once more with
        // false; the second pass changes nothing, so the switch snaps back off.
        online_offline_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setOnlineOfflineText(b);
            }
        });
    }

    /**
     * The user passed in is ignored; the method reads the stored copy again instead.
     */
    public void userProfileDataDidReceived(User user) {
        loginAndVerificationSuccess();
    }

    /**
     * Every branch for an unverified user (isVerified == 0) ends in showTutorialScreen; the
     * missing-paper scan only decides whether a log line is written. A verified user gets the
     * overlay hidden and initialize run.
     */
    public void loginAndVerificationSuccess() {
        User user = DataManager.getUser(this);
        Log.d(TAG, "update isVerified " + user.isVerified);
        if (user.isVerified == 0) {
            if (user.papers != null) {
                Boolean isPaperMissing = false;
                for (User.Paper paper : user.papers) {
                    if (paper.paperUrl == null) {
                        isPaperMissing = true;
                        break;
                    }
                }
                if (isPaperMissing) {
                    Log.d(TAG, "isPaperMissing");
                    showTutorialScreen();

                } else {
                    showTutorialScreen();
                }
            } else {
                showTutorialScreen();
            }
        } else {
            topWhiteView.setVisibility(View.GONE);
            initialize();
        }
    }

    /**
     * finish only marks this activity for closing, so the startActivity call after it still opens
     * the tutorial, and the dashboard leaves the back stack.
     */
    public void showTutorialScreen() {
        Toast.makeText(this, getResources().getString(R.string.un_verified_msg), Toast.LENGTH_LONG).show();
        finish();
        Intent intent = new Intent(this, TutorialActivity.class);
        startActivity(intent);
    }

    /**
     * Shows a toast, closes the dashboard and opens the document upload screen in its place.
     */
    public void showUploadDocScreen() {
        Toast.makeText(this, "Some of your documents are missing.", Toast.LENGTH_LONG).show();
        finish();
        Intent intent = new Intent(this, UploadDocActivity.class);
        startActivity(intent);
    }

    /**
     * With no stored user, or with a disabled one, the method only unchecks the switch; nothing is
     * saved or sent and the label keeps its old text. Otherwise it stores the flag, reports it
     * through Utils.updateUserStatus, and sets both the switch and an HTML label.
     */
    public void setOnlineOfflineText(Boolean b) {
        String labelText;
        final Switch online_offline_switch = (Switch) findViewById(R.id.online_offline_switch);
        User user = DataManager.getUser(this);
        if (user == null) {
            online_offline_switch.setChecked(false);
        } else if (user.isDisabled == 1) {
            online_offline_switch.setChecked(false);
        } else {
            DataManager.setUserOnline(this, b);
            Log.d(TAG, String.valueOf(b));
            Utils.updateUserStatus(this, b);
            // The label defaults to the grey "you are" text followed by a red offline word, and
            // the next block replaces it with a green online word when b is true.
            labelText = "<font color=#a0a0a0>" + getResources().getString(R.string.you_are) + "</font> " +
                    "<font color=#ee3538>" + getResources().getString(R.string.offline) + "</font>";
            if (b) {
                labelText = "<font color=#a0a0a0>" + getResources().getString(R.string.you_are) + "</font> " +
                        "<font color=#03870e>" + getResources().getString(R.string.online) + "</font>";
            }
            online_offline_switch.setChecked(b);
            TextView online_offline_tv;
            online_offline_tv = (TextView) findViewById(R.id.online_offline_tv);
            online_offline_tv.setText(Html.fromHtml(labelText));
        }
    }

    /**
     * The no-animation flag and overridePendingTransition(0, 0) together take away the open
     * animation, so the tab screens switch with no transition.
     */
    public void showIntent(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    public void futureRideBtnPressed() {
        Intent intent = new Intent(this, FutureRideActivity.class);
        startActivity(intent);
    }

    public void mostRiderMapAreaBtnPressed() {
        Intent intent = new Intent(this, MapFeatureActivity.class);
        intent.putExtra(Constant.SCREEN_IS_EARN_MORE, false);
        startActivity(intent);
    }

    public void reportBtnPressed() {
        Intent intent = new Intent(this, ReportActivity.class);
        startActivity(intent);
    }

    /**
     * Clearing isInitialMapLoading first means that, once this runs, later fused updates stop
     * moving the camera on their own. Nothing happens if there is no fix yet or the map is not
     * ready.
     */
    public void locateUserOnMapBtnPressed() {
        isInitialMapLoading = false;
        if (mLastKnownLocation != null && mMap != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLastKnownLocation.getLatitude(),
                    mLastKnownLocation.getLongitude()), 11));
        }
    }

    /**
     * Trip states are matched case-insensitively against string resources. Accepted or arrived
     * opens TripStartActivity, started opens OnTripActivity, and both only when the shared state
     * is still NOTRIP, so a repeated result does not open a second screen. Any other state, or a
     * null response, marks the driver as not on a call.
     */
    public void gotUpdatedTripDetails(TripNotificationResponse tripNotificationResponse) {

        if (tripNotificationResponse != null) {
            if (tripNotificationResponse.trip.tripState.equalsIgnoreCase(getResources().getString(R.string.trip_state_accepted)) ||
                    tripNotificationResponse.trip.tripState.equalsIgnoreCase(getResources().getString(R.string.trip_state_arrived))) {
                if (Utils.tripState == Utils.TripState.NOTRIP) {
                    Utils.tripState = Utils.TripState.ACCEPTED;
                    Intent intent = new Intent(this, TripStartActivity.class);
                    startActivity(intent);
                }
            } else if (tripNotificationResponse.trip.tripState.equalsIgnoreCase(getResources().getString(R.string.trip_state_started))) {
                if (Utils.tripState == Utils.TripState.NOTRIP) {
                    Utils.tripState = Utils.TripState.STARTED;
                    Intent intent = new Intent(this, OnTripActivity.class);
                    startActivity(intent);
                }
            } else {
                Utils.setDriverNoOnCall(DashboardActivity.this);
            }

        } else {
            Utils.setDriverNoOnCall(DashboardActivity.this);
        }
    }

    /**
     * Most buttons do nothing for a disabled user. The suspension report button and the
     * notification button work for anyone, so a suspended driver can still file a report.
     */
    @Override
    public void onClick(View v) {
        final User user = DataManager.getUser(this);
        switch (v.getId()) {
            case R.id.future_ride_btn_dashboard:
                if (user.isDisabled != 1) {
                    futureRideBtnPressed();
                }
                break;
            case R.id.new_trip_btn_dashboard:
                if (user.isDisabled != 1) {
                    mostRiderMapAreaBtnPressed();
                }
                break;
            case R.id.share_btn_dashboard:
                if (user.isDisabled != 1) {
                    reportBtnPressed();
                }
                break;

            case R.id.location_dashboard:
                if (user.isDisabled != 1) {
                    locateUserOnMapBtnPressed();
                }
                break;
            case R.id.supendReportBtn: {
                reportBtnPressed();
            }
            break;
            case R.id.menu_notification_button: {
                Intent intent = new Intent(this, NotificationActivity.class);
                startActivity(intent);
            }
            break;
            // Loads the menu data only when opening the drawer; closing it needs no reload.
            case R.id.menu_button:
                if (user.isDisabled != 1) {
                    if (vDrawerLayout.isDrawerOpen(Gravity.START)) {
                        vDrawerLayout.closeDrawer(Gravity.START);
                    } else {
                        vDrawerLayout.openDrawer(Gravity.START);
                        vLeftDrawerView.loadMenuData(this);
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, String.valueOf(DataManager.isUserOnline(this)));
        setOnlineOfflineText(DataManager.isUserOnline(this));
        updateOneSignalId();
        if (DataManager.isUserLoggedIn(this)) {
            googleMapBuilder();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The GPS and network listeners, the fused updates and the client end with the screen.
        LocationManager gps = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (gpsListener != null) {
            gps.removeUpdates(gpsListener);
        }
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            }
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onBackPressed() {
        if (vDrawerLayout.isDrawerOpen(Gravity.START)) {
            vDrawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * The API client is built before the map is requested. The fused provider client is set here
     * too, before any connection or map callback can reach getDeviceLocation.
     */
    public void loadGoogleMap() {
        googleMapBuilder();
        mGeoDataClient = Places.getGeoDataClient(this, null);
        mPlaceDetectionClient = Places.getPlaceDetectionClient(this, null);
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        if (mapFragment != null) {
            // The map arrives later through onMapReady; nothing below this line waits for it.
            mapFragment.getMapAsync(this);
        }
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                for (Location location : locationResult.getLocations()) {
                    Log.d(TAG, "onLocationResult");
                }
            }
        };

        // Listens to GPS every 10 s or 100 m, whichever comes later. Only provider-enabled does
        // anything: when GPS is switched on, it refreshes the my-location layer and the last known
        // location. One listener serves however often the dashboard is initialized, and onDestroy
        // removes it.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionGranted = true;
            LocationManager locationManager = (LocationManager) this.getApplicationContext().
                    getSystemService(Context.LOCATION_SERVICE);
            // The new listener is assigned to gpsListener inside the call's argument, so a later
            // initialize finds the field set and skips a second registration.
            if (locationManager != null && gpsListener == null) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        10000, 100, gpsListener = new android.location.LocationListener() {

                            @Override
                            public void onLocationChanged(Location location) {

                            }

                            @Override
                            public void onStatusChanged(String provider, int status, Bundle extras) {

                            }

                            @Override
                            public void onProviderEnabled(String provider) {
                                updateLocationUI();
                                getDeviceLocation();
                            }

                            @Override
                            public void onProviderDisabled(String provider) {

                            }
                        });
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style));
        mMap.getUiSettings().setZoomControlsEnabled(false);
        addPolyGonOnMap();
        //Permission for accessing location during run time...
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) {
                mLocationPermissionGranted = true;
                updateLocationUI();
                getDeviceLocation();
            }
        } else {
            mLocationPermissionGranted = true;
            updateLocationUI();
            getDeviceLocation();
        }
    }

    /**
     * Without a map there is nothing to update. If the real permission is missing, the
     * SecurityException thrown by setMyLocationEnabled is caught and logged.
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
            Log.e("Exception: %s", e.getMessage());
        }
    }

    /**
     * Two steps: while the client is connected, this activity is registered for fused updates with
     * locationRequest; then, if permission is marked granted, the last known fix is read. A
     * non-null fix is stored in both the field and DakoApplication, and the camera moves to it at
     * zoom 10; a null fix leaves everything as it was.
     */
    private void getDeviceLocation() {
        try {
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            }
            if (mLocationPermissionGranted) {
                Task<Location> locationResult = mFusedLocationProviderClient.getLastLocation();
                locationResult.addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) // Location found successfully
                        {
                            Log.d(TAG, "addOnSuccessListener");
                            if (location != null) {
                                mLastKnownLocation = location;
                                DakoApplication.mLastKnownLocation = location;
                                if (mMap != null) {
                                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLastKnownLocation.getLatitude(),
                                            mLastKnownLocation.getLongitude()), 10));
                                }
                                addDriverPlaceMarkToMap();
                            } else {
                                Toast.makeText(DashboardActivity.this, "Location not found", Toast.LENGTH_SHORT).show();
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

    public void addDriverPlaceMarkToMap() {

    }

    /**
     * Example: on API 21 it returns true at once; on API 23 or later, one permission that is not
     * granted gives false. A null context or a null array also gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The client and request are built only on the first call, but the settings check runs on
     * every call. setAlwaysShow asks for the dialog without a "never" choice. A
     * RESOLUTION_REQUIRED failure launches the resolution once with request code 1000;
     * SETTINGS_CHANGE_UNAVAILABLE is only logged.
     */
    public void googleMapBuilder() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
            googleApiClient.connect();
            locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(3000);
            locationRequest.setFastestInterval(1 * 1000); // 1 second, in milliseconds
        }
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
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
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        Log.d(TAG, "location not enabled");
                        if (DakoApplication.noInternetDialog == null) {
                        }
                        try {
                            if (!isAlreadyShowed) {
                                isAlreadyShowed = true;
                                ResolvableApiException resolvable = (ResolvableApiException) e;
                                resolvable.startResolutionForResult(DashboardActivity.this, 1000);
                            }
                        } catch (IntentSender.SendIntentException sendEx) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        Log.d(TAG, "location  SETTINGS_CHANGE_UNAVAILABLE");
                        break;
                }
            }
        });
    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {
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

    @Override
    public void onLocationChanged(Location location) {
        mLastKnownLocation = location;
        if (DakoApplication.mLastKnownLocation == null) {
            DakoApplication.mLastKnownLocation = location;
        }
        Utils.updateLocation(this, location);
        if (isInitialMapLoading) {
            locateUserOnMapBtnPressed();
            presenter.getAddressForLatLong(location.getLatitude(), location.getLongitude());
        }
        if (DataManager.getAreaResponse(this) == null) {
            User user = DataManager.getUser(this);
            // Regions are requested only when the stored user has a token; the city falls back to
            // the same default as in initialize.
            if (user.token != null) {
                String city_name;
                if (user.cityName == null) {
                    city_name = "dhaka";
                } else {
                    city_name = user.cityName;
                }
                presenter.getMapRegionDetails(user.token, city_name);
            }
        }

    }

    public void configureSlidingLayout() {

    }

    /**
     * Runs from initialize and from onResume. When the SDK reports a registration id, the player
     * id (userId) is sent with the user's token; the response is only logged and a failure is
     * ignored.
     */
    public void updateOneSignalId() {
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                Log.d("debug", "User:" + userId);
                if (registrationId != null) {
                    Log.d("debug", "registrationId:" + registrationId);
                    User user = DataManager.getUser(DashboardActivity.this);
                    if (user != null) {
                        Call<ImageUploadResponse> call;
                        call = DakoApplication.getNetApi().updateOneSignalPlayerId(user.token, userId);
                        call.enqueue(new Callback<ImageUploadResponse>() {
                            @Override
                            public void onResponse(Call<ImageUploadResponse> call, Response<ImageUploadResponse> response) {
                                Log.d("Util", "updateOneSignalPlayerId");
                                if (response.body() != null) {
                                    Log.d("Util", new Gson().toJson(response.body()));
                                }
                            }

                            @Override
                            public void onFailure(Call<ImageUploadResponse> call, Throwable t) {

                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Returns the centre of the points' bounding box, not the polygon's centroid. Example: corners
     * (0,0), (0,2), (2,2), (2,0) give (1,1). For a concave shape the point can fall outside the
     * polygon, and an empty list makes build() throw IllegalStateException.
     */
    private LatLng getPolygonCenterPoint(List<LatLng> polygonPointsList) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < polygonPointsList.size(); i++) {
            builder.include(polygonPointsList.get(i));
        }
        LatLngBounds bounds = builder.build();
        return bounds.getCenter();
    }


    /**
     * Clearing the map first keeps repeated calls from stacking polygons and markers. Only areas
     * with surge applied are drawn. Surge applies when both disabled flags are 0 and either the
     * type is not "auto", or reqRatio <= ratioOnline. Example: auto with reqRatio 2 and
     * ratioOnline 3 applies; reqRatio 4 with ratioOnline 3 does not.
     */
    public void addPolyGonOnMap() {
        List<LatLng> citylatLngs;
        if (areaResponse != null) {
            mMap.clear();

            /**
             * Adding polygons to the Areas..
             */

            List<LatLng> latLngs;
            citylatLngs = new ArrayList<>();
            for (AreaResponse.CityLatLng cityLatLng : areaResponse.locations.cityLatLng) {
                citylatLngs.add(new LatLng(cityLatLng.lat, cityLatLng.lng));
            }

            // Sets the outline pattern for every area: a dot, a 10-pixel gap, a 30-pixel dash,
            // then another 10-pixel gap.
            List<PatternItem> pattern = Arrays.asList(
                    new Dot(), new Gap(10f), new Dash(30f), new Gap(10f));

            for (AreaResponse.AreaLatLng latLng : areaResponse.locations.areaLatLng) {
                Log.d(TAG, new Gson().toJson(latLng));
                latLngs = new ArrayList<>();
                for (AreaResponse.LatLng latlng : latLng.latLngs) {
                    latLngs.add(new LatLng(latlng.lat, latlng.lng));
                }
                Boolean isSurgeApplied = false;
                if (latLng.surge.isDisabled == 0 && latLng.surge.surgeDisabled == 0) {
                    if (latLng.surge.surgeType.equalsIgnoreCase("auto")) {
                        if (latLng.surge.reqRatio <= latLng.surge.ratioOnline) {
                            isSurgeApplied = true;
                        }
                    } else {
                        isSurgeApplied = true;
                    }
                }
                if (isSurgeApplied) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);
                    // The local time is encoded as hour*100+minute, so 14:30 gives 1430 and picks
                    // the 11am–4pm value, and 23:15 gives 2315 while 07:59 gives 759, both of
                    // which pick the 11pm–8am value. The four ranges cover every value from 0 to
                    // 2359.
                    int timeInDigit = hour * 100 + minute;
                    Log.d(TAG, "Hour: " + String.valueOf(timeInDigit));
                    String surgeValueString = "";
                    if (timeInDigit >= 800 && timeInDigit < 1100) { // 8AM - 11 AM
                        surgeValueString = String.valueOf(latLng.surge._8am11am);
                    } else if (timeInDigit >= 1100 && timeInDigit < 1600) { // 11 AM - 4 PM
                        surgeValueString = String.valueOf(latLng.surge._11am4pm);
                    } else if (timeInDigit >= 1600 && timeInDigit < 2300) { // 4PM - 11 PM
                        surgeValueString = String.valueOf(latLng.surge._4pm11pm);
                    } else if (timeInDigit >= 2300 || timeInDigit < 800) { // 11PM - 8AM
                        surgeValueString = String.valueOf(latLng.surge._11pm8am);
                    }

                    PolygonOptions areaPolygonOptions = new PolygonOptions()
                            .addAll(latLngs)
                            .strokeColor(getResources().getColor(R.color.colorPrimaryDark))
                            .fillColor(getResources().getColor(R.color.colorSemiOrangeLowAlpha))
                            .strokeWidth(3)
                            .strokePattern(pattern);

                    mMap.addPolygon(areaPolygonOptions);
                    // The marker is placed at the centre of the polygon's bounding box, taken from
                    // the points just added to the options.
                    LatLng markCenter_0 = getPolygonCenterPoint(areaPolygonOptions.getPoints());
                    // The label is the chosen surge value with a percent sign, a line break and
                    // the earn-more text. It is drawn by inflating a marker layout and turning
                    // that view into a bitmap.
                    String markerText = surgeValueString + "%\n" + getResources().getString(R.string.earn_more_from_area);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    final View marker = inflater.inflate(R.layout.earn_more_marker, null);
                    TextView tv = (TextView) marker.findViewById(R.id.earnMoreTv);
                    tv.setText(markerText);
                    MarkerOptions options = new MarkerOptions()
                            .position(markCenter_0)
                            .icon(BitmapDescriptorFactory.fromBitmap(
                                    Utils.createDrawableFromView(this, marker)));
                    mMap.addMarker(options);
                }
            }
        }
    }

    /**
     * Saving the response stops onLocationChanged from requesting regions again. The polygons are
     * drawn at once only if the map is ready; otherwise onMapReady draws them from the stored
     * field. A null response is ignored.
     */
    public void areaResponseDidReceivedSuccessfully(AreaResponse areaResponse) {
        if (areaResponse != null) {
            DataManager.saveAreaResponse(this, areaResponse);
            this.areaResponse = areaResponse;
            // The area tag is sent only when some location is already known and lies in an area.
            if (DakoApplication.mLastKnownLocation != null) {
                AreaResponse.AreaLatLng area = Utils.currentAreaForLatLong(this,
                        DakoApplication.mLastKnownLocation.getLatitude(),
                        DakoApplication.mLastKnownLocation.getLongitude());
                if (area != null) {
                    OneSignal.sendTag("area_id", String.valueOf(area.areasId));
                }
            }
            if (mMap != null) {
                addPolyGonOnMap();
            }
        }
    }

    /**
     * A count of zero or below clears the badge text instead of showing a number.
     */
    public void notificationCountDidReceived() {
        TextView notiTv = (TextView) findViewById(R.id.notificationTv);
        if (Utils.notificationCounter > 0) {
            notiTv.setText(String.valueOf(Utils.notificationCounter));
        } else {
            notiTv.setText("");
        }
    }

    /**
     * Set by initializeLocationManager and used for the network-provider listener; the GPS
     * listener is registered through a separate LocationManager lookup.
     */
    private LocationManager locationManager;
    private android.location.LocationListener locationListener;
    private android.location.LocationListener gpsListener;

    /**
     * The network listener is built before the permission check, so that findUserLocation, here or
     * after a permission grant, has a listener ready to register.
     */
    public void getLocationPermission() {
        initializeLocationManager();
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
        } else {
            // Permission has already been granted
            findUserLocation();
        }
    }

    /**
     * With coarse permission, network updates are requested at least 5000 ms and 100 m apart, and
     * only if initializeLocationManager has already set the listener and the manager.
     */
    public void findUserLocation() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
        } else {
            // Permission has already been granted
            if (locationListener != null && locationManager != null) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 100, locationListener);

            }
        }
    }


    /**
     * Builds a new listener on each call, replacing the stored reference; the one it replaces
     * stops getting updates.
     */
    public void initializeLocationManager() {
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Unlike the fused path, this listener overwrites the application-wide fix on every
        // update, including a null one. A non-null fix is passed to Utils.updateLocation and moves
        // the camera at zoom 11.
        locationListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {

                DakoApplication.mLastKnownLocation = location;
                if (location != null) {
                    Utils.updateLocation(DashboardActivity.this, location);
                    if (mMap != null) {
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
                                location.getLongitude()), 11));
                    }
                }
                Log.d(TAG, "User location found on car");
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Codes 1 and 2 are handled the same way. An empty result array means the request was
        // cancelled. Code 1 is also initialize's combined request, whose first result is storage,
        // so it reads the location grant itself; code 2 looks at the first result.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    initializeLocationManager();
                    findUserLocation();
                }
                return;
            }
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    initializeLocationManager();
                    findUserLocation();
                }
                return;
            }
        }
    }

    /**
     * The ongoing notification can't be swiped away. Tapping it opens SplashActivity, and it shows
     * the user's name only when a stored user has one.
     */
    private void addAppNotifierOnStatusBar() {
        Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        Intent notificationIntent = new Intent(this, SplashActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and replaces
        // its extras, rather than creating a new one.
        PendingIntent intent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.logo_white)
                .setLargeIcon(largeIcon)
                .setContentIntent(intent)
                .setContentTitle(getString(R.string.app_name))
                .setOngoing(true);
        User user = DataManager.getUser(this);
        if (user != null) {
            if (user.name != null) {
                mBuilder.setContentText(user.name);
            }
        }
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.notify(1, mBuilder.build());

    }

    /**
     * Runs only for a stored user with a token. The fetch allows results up to 60 seconds old, and
     * fetched values must be activated before getLong returns them. Example: a remote value of 30
     * shows the update dialog, while 28 or lower shows nothing; a failed fetch shows a short
     * toast.
     */
    public void checkCurrentVersionForUpdate() {
        User user = DataManager.getUser(this);
        if (user != null) {
            if (user.token != null) {
                final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build();
                mFirebaseRemoteConfig.setConfigSettings(configSettings);

                // Cache expiration in seconds
                long cacheExpiration = 60;
                mFirebaseRemoteConfig.fetch(cacheExpiration)
                        .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    // After config data is successfully fetched, it must be activated before newly fetched
                                    // values are returned.
                                    mFirebaseRemoteConfig.activateFetched();

                                    // The remote long is cast to int before the comparison, and
                                    // the dialog's "update now" button goes on to openDriverApp.
                                    int version = (int) mFirebaseRemoteConfig.getLong("current_version_code_captain");

                                    Log.d(TAG, "version " + version);
                                    if (version > 28) {

                                        android.app.AlertDialog.Builder builder;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            builder = new android.app.AlertDialog.Builder(DashboardActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                                        } else {
                                            builder = new android.app.AlertDialog.Builder(DashboardActivity.this);
                                        }

                                        builder.setMessage(getResources().getString(R.string.update_app_text))
                                                .setPositiveButton(getString(R.string.update_now), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        openDriverApp();
                                                    }

                                                })
                                                .setNegativeButton(getString(R.string.update_later), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                })
                                                .show();

                                    }

                                } else {
                                    Toast.makeText(DashboardActivity.this, "Fetch Failed",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void openDriverApp() {
        runApp("com.alravik.captain");
    }

    @Override
    public void runApp(String name) throws IllegalArgumentException {
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);

        PackageManager manager = getPackageManager();
        // Only the first launcher activity is checked
        Iterator<ResolveInfo> iterator = manager.queryIntentActivities(i, 0).iterator();
        if (!iterator.hasNext()) {
            throw new IllegalArgumentException("Application not found!");
        }
        ResolveInfo info = iterator.next();
        if (info.loadLabel(manager).equals(name)) {
            Intent it = getPackageManager().getLaunchIntentForPackage(info.activityInfo.applicationInfo.packageName);
            startActivity(it);
        } else {
            String appPackageName = getPackageName(); //getPackageName() from Context or Activity object
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
    }

}
