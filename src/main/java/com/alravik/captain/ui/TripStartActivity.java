/*
 * Runs the screen between accepting a trip and starting it: it restores the current trip from the
 * JSON kept by DataManager, fills the passenger panel, keeps the start button disabled for a
 * configured wait, and polls the presenter for trip details every 10 s for up to 120 minutes,
 * cancelling the trip when that time runs out. The map side has two triggers, onMapReady and the
 * GoogleApiClient's onConnected, and both lead to getDeviceLocation. Location fixes then reach
 * onLocationChanged, which fetches the route to the pickup point until isGotRoute is set, and
 * addPolyLineToMap draws it and marks the trip arrived within 100 m. gotUpdatedTripDetails,
 * tripCancelled and tripStateUpdated react to refreshed data, cancellation and the started state,
 * and leave for DashboardActivity or OnTripActivity.
 */
package com.alravik.captain.ui;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alravik.captain.DakoApplication;
import com.alravik.captain.R;
import com.alravik.captain.model.User;
import com.alravik.captain.model.response.ConfigResponse;
import com.alravik.captain.model.response.GoogleRouteResponse;
import com.alravik.captain.model.response.TripNotificationResponse;
import com.alravik.captain.network.NetApiGoogle;
import com.alravik.captain.presenter.TripStartPresenter;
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
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class TripStartActivity extends AppCompatActivity implements OnMapReadyCallback,
        View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private String TAG = "TripStart";
    private Button tripStartBtn;
    /**
     * Created in onCreate before any request; every trip-details, state-update and cancel request
     * from this screen goes through it.
     */
    TripStartPresenter presenter;
    /**
     * The trip being shown, parsed from stored JSON in onCreate and replaced wholesale by each
     * gotUpdatedTripDetails call. Most handlers read its trip and passenger without a null check,
     * so they need it to be set.
     */
    private TripNotificationResponse notificationResponse;
    private TextView passengerNameTv;
    private TextView mobileNoTv,fareTv,distanceTimeTv;
    private ConstraintLayout cancelReasonLayout;
    private RadioGroup cancelRadioGroup;
    private GoogleMap mMap;
    private GoogleApiClient googleApiClient;
    /**
     * The 120-minute polling timer; every path that leaves the screen cancels it, so no detail
     * requests or timeout cancellation run after the screen has gone.
     */
    private CountDownTimer countDownTimer;
    private SmoothProgressBar loadingAnimationBar;
    private boolean isMarkerRotating;
    private LocationCallback mLocationCallback;
    /**
     * Play services location API for getting the last known location of the device
     **/
    FusedLocationProviderClient mFusedLocationProviderClient;

    /**
     * Location request for fetching location changes
     */
    private LocationRequest locationRequest;

    /**
     * Places Geo Data API for accessing Google Places Web Service
     */
    GeoDataClient mGeoDataClient;

    /**
     * Place Detection API for getting information about the places where the device is currently
     */
    PlaceDetectionClient mPlaceDetectionClient;

    /**
     * Whether the user gave permission to your app to use the location related
     * services
     */
    boolean mLocationPermissionGranted = false;

    /**
     * Current Location of Device
     */
    private Location mLastKnownLocation;

    private boolean isCar=true;

    /**
     * Box around the route's start and end, set only by addPolyLineToMap. While it is null,
     * getDeviceLocation centres the camera on the device, and once it is set the camera frames the
     * route instead.
     */
    private LatLngBounds bounds;

    /**
     * Route JSON passed in through the Intent extra; when present, the route is drawn from it and
     * no Directions request is made.
     */
    String googleRouteResponse;

    /**
     * Gate for onLocationChanged: while false, each location fix asks for the route again.
     * getRouteToPickupLocation sets it and its network failure handler clears it.
     */
    private boolean isGotRoute =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_start);
        // Lets the layout extend under the status bar while keeping insets stable.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        loadingAnimationBar = findViewById(R.id.loadingAnimationBar);
        // The bar starts hidden; startLoadingAnimation shows it on demand.
        if (loadingAnimationBar != null) {
            stopLoadingAnimation();
        }

        cancelReasonLayout= findViewById(R.id.cancel_reason_layout);
        passengerNameTv = findViewById(R.id.passengerNameTv);
        mobileNoTv = findViewById(R.id.mobileNumberTv);
        fareTv = findViewById(R.id.fareEstimateTv);
        distanceTimeTv = findViewById(R.id.distanceTimeTv);
        cancelRadioGroup = findViewById(R.id.cancel_reason_radio_btn);
        tripStartBtn = findViewById(R.id.startTripBtn);
        tripStartBtn.setTypeface(Utils.fontArialNarrowRegular());
        tripStartBtn.setTextSize(18);
        // Stays disabled until textTimer's onFinish, so the trip cannot be started during the
        // waiting period.
        tripStartBtn.setEnabled(false);
        // Global trip state shared through Utils; tripStateUpdated later moves it to STARTED.
        Utils.tripState = Utils.TripState.ACCEPTED;
        ConfigResponse configRes = DataManager.getConfigResponse(this);
        // Fallback when no config is stored. Config values are whole seconds multiplied by 1000,
        // and any result of 5000 ms or less becomes 15000. For example, a wait of 30 gives 30000
        // ms, 4 gives 4000 and so 15000, and missing config leaves 8, which also becomes 15000.
        int timeInMil = 8;
        if (configRes != null && configRes.config != null){
            // The user's vType picks the car or bike waiting time; any value other than "car" uses
            // the bike setting.
            User user = DataManager.getUser(this);
            if (user.vType.equalsIgnoreCase("car")){
                timeInMil = configRes.config.carTripStartWaitingTime*1000;
            }
            else {
                timeInMil = configRes.config.bikeTripStartWaitingTime*1000;
            }
        }
        if (timeInMil <= 5000){
            timeInMil = 15000;
        }
        tripStartBtn.setText(getResources().getString(R.string.wait));
        // Ticks each second only log. Only onFinish changes the button, swapping the text and
        // enabling it.
        CountDownTimer textTimer = new CountDownTimer(timeInMil, 1000) {
            public void onTick(long millisUntilFinished) {
                Log.d(TAG,"tick");
            }
            public void onFinish() {
                tripStartBtn.setText(getResources().getString(R.string.wait_trip_start));
                tripStartBtn.setEnabled(true);
                Log.d(TAG,"onFinish");
            }
        };
        textTimer.start();
        /** fonts */
        passengerNameTv.setTypeface(Utils.fontArialNarrowRegular());
        mobileNoTv.setTypeface(Utils.fontArialNarrowRegular());
        fareTv.setTypeface(Utils.fontArialNarrowRegular());
        distanceTimeTv.setTypeface(Utils.fontArialNarrowRegular());
        ImageView profileImgView = findViewById(R.id.riderProfileImgView);
        cancelReasonLayout.setVisibility(View.GONE);
        fareTv.setText("");
        distanceTimeTv.setText("");
        presenter = new TripStartPresenter(this);
        isGotRoute = false;
        // Without stored trip JSON, notificationResponse stays null and the passenger fields stay
        // empty.
        String notificationResponseStr = DataManager.getCurrentTripResponse(this);
        if (notificationResponseStr != null) {
            Log.d(TAG, notificationResponseStr);
            notificationResponse = new Gson().fromJson(notificationResponseStr, TripNotificationResponse.class);
            if (notificationResponse != null) {
                // Rating shown to two decimals in the device locale, so 4.5 gives "Name (4.50★)".
                String avgRating = String.format(Locale.getDefault(),"%.2f",notificationResponse.passenger.avgRating);
                passengerNameTv.setText(notificationResponse.passenger.name + " ("+avgRating+"" + "\u2605"+")");
                // Here the number is shown without the mobile_no label that gotUpdatedTripDetails
                // adds. For "fnf" orders that carry a fnfRidePhone, that number replaces the
                // passenger's.
                String mobileNo = notificationResponse.passenger.phone;
                if (notificationResponse.trip.fnfRidePhone!=null && notificationResponse.trip.orderType.equalsIgnoreCase("fnf")){
                    mobileNo = getResources().getString(R.string.mobile_no)+notificationResponse.trip.fnfRidePhone;
                }
                mobileNoTv.setText(mobileNo);
                User user =  DataManager.getUser(this);
                // First details request, made straight away; the polling timer below repeats it.
                presenter.getTripDetails(user.token,String.valueOf(notificationResponse.trip.tripsId));
                String imgUrl = Constant.FILE_URL + notificationResponse.passenger.profilePhoto;
                Log.d(TAG,imgUrl);
                // Both Picasso caches are bypassed, so the photo is fetched fresh each time,
                // resized to 70x68 and fitted inside the view; the callbacks do nothing.
                Picasso.with(this).load(imgUrl).memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE).resize(70, 68).noFade()
                        .centerInside().into(profileImgView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        }

        // 1000*60*120 = 7,200,000 ms total with a 10,000 ms tick, so roughly 720 detail requests
        // if nothing ends the screen first. Each tick re-reads the user and polls only when one is
        // stored.
        countDownTimer = new CountDownTimer(1000 * 60 * 120, 1000 * 10) {
            public void onTick(long millisUntilFinished) {
                User user =  DataManager.getUser(TripStartActivity.this);
                if (user !=null){
                    presenter.getTripDetails(user.token,String.valueOf(notificationResponse.trip.tripsId));
                }
            }
            // Reached only if no start, cancellation or destroy cancelled the timer first; the
            // trip is then cancelled through the presenter with a fixed reason.
            public void onFinish() {
                Log.d(TAG,"timer onFinish");
                User user =  DataManager.getUser(TripStartActivity.this);
                presenter.cancelTrip(user.token,String.valueOf(notificationResponse.trip.tripsId),"Driver reach Time out of 120");
            }
        };
        countDownTimer.start();

        googleRouteResponse = getIntent().getStringExtra("googleRouteResponse");

        // Same view as the field of that name, found by the same id. Checking any reason requests
        // the cancellation at once through selectedCancelRadioBtn.
        RadioGroup cancelRadioGroup = findViewById(R.id.cancel_reason_radio_btn);
        cancelRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId)
            {
                selectedCancelRadioBtn(checkedId);

            }
        });
        if (DakoApplication.selectedVehicle == Utils.VehicleType.CAR){
            isCar = true;
        }
        else {
            isCar = false;
        }
        // Builds and connects the GoogleApiClient; its onConnected callback later starts location
        // updates.
        googleMapBuilder();

        mGeoDataClient = Places.getGeoDataClient(this, null);

        mPlaceDetectionClient = Places.getPlaceDetectionClient(this, null);

        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        // The map loads asynchronously and arrives in onMapReady.
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                for (Location location : locationResult.getLocations()) {
                    Log.d(TAG, "onLocationResult");
                }
            }
        };

    }

    /**
     * Starts the progressive animation and shows the bar; stopLoadingAnimation does the reverse.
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
     * Replaces the held trip with the fresh response, then either leaves the screen if the rider
     * cancelled or redraws the passenger, fare and distance texts.
     */
    public void gotUpdatedTripDetails(TripNotificationResponse response){
         notificationResponse = response;
         Log.d(TAG,"gotUpdatedTripDetails");
         if (notificationResponse.trip != null){
             // The rider's cancellation is detected by comparing tripState, ignoring case, with
             // the trip_state_cancelled_by_rider string resource.
             if (notificationResponse.trip.tripState.equalsIgnoreCase(getResources().getString(R.string.trip_state_cancelled_by_rider))){
                 if (countDownTimer != null){
                     countDownTimer.cancel();
                 }
                 // Clearing the stored trip stops a later onCreate from restoring this trip.
                 DataManager.saveCurrentTrip(this, null);
                 finish();
                 Intent intent = new Intent(this,DashboardActivity.class);
                 startActivity(intent);
             }
             else {
                 if (notificationResponse.passenger != null){
                     String avgRating = String.format(Locale.getDefault(),"%.2f",notificationResponse.passenger.avgRating);
                     passengerNameTv.setText(notificationResponse.passenger.name + " ("+avgRating+"" + "\u2605"+")");
                     // Unlike onCreate, this path prefixes the number with the mobile_no label.
                     String mobileNo = getResources().getString(R.string.mobile_no) + notificationResponse.passenger.phone;
                     if (notificationResponse.trip.fnfRidePhone!=null && notificationResponse.trip.orderType.equalsIgnoreCase("fnf")){
                         mobileNo = getResources().getString(R.string.mobile_no)+notificationResponse.trip.fnfRidePhone;
                     }
                     mobileNoTv.setText(mobileNo);
                 }
                 // The fare label defaults to fixed_fare; fareType "estimated" and "book" pick
                 // their own labels.
                 String fareEstimate = getResources().getString(R.string.fixed_fare)+" ";
                 if (notificationResponse.trip.fareType.equalsIgnoreCase("estimated")){
                     fareEstimate = getResources().getString(R.string.estimated_fare)+" ";
                 }
                 else if (notificationResponse.trip.fareType.equalsIgnoreCase("book")){
                     fareEstimate = getResources().getString(R.string.book_fare)+" ";
                 }
                 String distanceTimeStr = "";
                 // Booked trips show no distance or time. Others show estimatedDistanceKm and
                 // estimatedTimeMin as "km, " and "min" pieces in the form String.valueOf gives
                 // them.
                 if (notificationResponse.trip.fareType.equalsIgnoreCase("book")){
                     distanceTimeTv.setText("");
                 }
                 else {
                     distanceTimeStr =  String.valueOf(notificationResponse.trip.estimatedDistanceKm)+"km, "+
                             String.valueOf(notificationResponse.trip.estimatedTimeMin)+"min";
                     distanceTimeTv.setText(distanceTimeStr);
                 }
                 // Label, two spaces, a currency sign and the fare to two decimals, so a
                 // calculatedFare of 120.5 ends in "120.50".
                 String fare =fareEstimate +" "+String.format(Locale.getDefault(),"\u09F3%.2f",notificationResponse.trip.calculatedFare);
                 // With config present, the fare and the distance/time are shown only when the
                 // vehicle's Fare and Destination flags equal exactly 1; any other value blanks
                 // the text. With no config, both are shown.
                 if (DataManager.getConfigResponse(this) != null){
                     ConfigResponse configResponse = DataManager.getConfigResponse(this);
                     Log.d(TAG,"config: "+new Gson().toJson(response));
                     User user = DataManager.getUser(this);
                     if (user.vType.equalsIgnoreCase("car")){
                         if (configResponse.config.carFare != 1){
                             fare = "";
                         }
                         if (configResponse.config.carDestination != 1){
                             distanceTimeStr = "";
                         }
                     }
                     else {
                         if (configResponse.config.bikeFare != 1){
                             fare = "";
                         }
                         if (configResponse.config.bikeDestination != 1){
                             distanceTimeStr = "";
                         }
                     }
                 }
                 fareTv.setText(fare);
                 // Written again after the book branch above, so this final value is what the view
                 // shows.
                 distanceTimeTv.setText(distanceTimeStr);
             }
         }
    }

    /**
     * Does nothing when the response has no routes. Otherwise it redraws the map from the first
     * route and its first leg only.
     */
    public void addPolyLineToMap(GoogleRouteResponse routeResponse){
        /** Cleared old polyline and markers **/
        if (routeResponse.routes.size() > 0){
            // Removes every marker and polyline first, so repeated calls replace the drawing
            // rather than stacking on it.
            mMap.clear();
            GoogleRouteResponse.Route route = routeResponse.routes.get(0);
            if (route.legs.size() > 0){
                GoogleRouteResponse.Leg leg = route.legs.get(0);
                LatLng sourceLatLon  = new LatLng( leg.startLocation.lat, leg.startLocation.lng );
                LatLng destinationLatLon  = new LatLng( leg.endLocation.lat, leg.endLocation.lng );
                // The leg distance is the Directions value in metres. At 100 m or less the local
                // state is set to "arrived" before the request, so later redraws do not send it
                // again.
                if (leg.distance.value <= 100){
                    if (!notificationResponse.trip.tripState.equalsIgnoreCase("arrived")){
                        User user =  DataManager.getUser(this);
                        notificationResponse.trip.tripState = "arrived";
                        presenter.updateTripState(user.token,String.valueOf(notificationResponse.trip.tripsId), getResources().getString(R.string.trip_state_arrived));
                    }
                }

                // reqFor "car" picks the car marker; any other value picks the bike marker. The
                // marker is placed at the leg's start.
                Boolean ifBike = true;
                if (notificationResponse.trip.reqFor.equalsIgnoreCase("car")){
                    ifBike = false;
                }
                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(ifBike == false ? R.drawable.car_marker : R.drawable.bike_marker);

                mMap.addMarker(new MarkerOptions().icon(icon).position(sourceLatLon));

                // The leg duration in seconds becomes whole minutes by integer division, so 150 s
                // gives 2 and 59 s gives 0. The marker then reads "2" over "MIN".
                int timeInMin = leg.duration.value/60;
                String markerTimeStr = String.format(Locale.getDefault(),"%d\nMIN",timeInMin);
                // The marker view is inflated, filled with the minutes and the trip's start
                // address, and turned into a bitmap by Utils.createDrawableFromView for the marker
                // at the leg's end.
                View marker = ((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.drop_off_marker, null);
                TextView markerMinTv = (TextView)marker.findViewById(R.id.markerMinTv);
                markerMinTv.setText(markerTimeStr);
                TextView merkerAddressTv = (TextView)marker.findViewById(R.id.markerAddressTv);
                if (notificationResponse.trip.startAddr != null){
                    merkerAddressTv.setText(notificationResponse.trip.startAddr);
                }
                else {
                    merkerAddressTv.setText("");
                }
                mMap.addMarker(new MarkerOptions().position(destinationLatLon).icon(BitmapDescriptorFactory.fromBitmap(Utils.createDrawableFromView(this,marker))));

                // The box is also kept in the bounds field. The camera fits it into the full
                // display size with 160 px padding.
                LatLngBounds.Builder builder1 = new LatLngBounds.Builder();
                builder1.include(sourceLatLon);
                builder1.include(destinationLatLon);
                bounds = builder1.build();
                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels;
                int padding = (int) (width * 0.12);
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, 160);
                if(mMap!=null)
                    mMap.animateCamera(cu);

            }

            // The overview polyline is decoded to points and each consecutive pair becomes its own
            // two-point geodesic line, so n points give n-1 polylines and 0 or 1 point gives none.
            List<LatLng> decodedPath = Utils.decodePoly(route.overviewPolyline.points);
            for (int z = 0; z < decodedPath.size() - 1; z++) {
                LatLng src = decodedPath.get(z);
                LatLng dest = decodedPath.get(z + 1);
                mMap.addPolyline(new PolylineOptions()
                        .add(new LatLng(src.latitude, src.longitude), new LatLng(
                                dest.latitude, dest.longitude))
                        .width(8).color((getResources().getColor(R.color.colorPrimaryDark)))
                        .geodesic(true));

            }

        }
    }

    /**
     * Does nothing without a trip. With route JSON from the Intent it draws that directly.
     * Otherwise it requests a route from the last device fix to the trip's start coordinates.
     */
    public void getRouteToPickupLocation(){
        if (notificationResponse != null){
            // The flag is set before the request so that the location updates arriving meanwhile
            // do not start more requests. A failed request clears it, so the next fix asks again.
            isGotRoute = true;
            // onMapReady calls this only when the Intent route exists, so this branch is taken
            // there. The network branch is reached from onLocationChanged, after
            // mLastKnownLocation has been set.
            if (googleRouteResponse != null){
                GoogleRouteResponse routeResponse = new Gson().fromJson(googleRouteResponse,GoogleRouteResponse.class);
                if (routeResponse != null){
                    isGotRoute = true;
                    addPolyLineToMap(routeResponse);
                }
            }
            else {
                // Both ends are sent as "lat,lng" strings built from the raw doubles.
                String sourceCordinate = String.valueOf(mLastKnownLocation.getLatitude())+","+String.valueOf(mLastKnownLocation.getLongitude());
                String destinationCordinate = String.valueOf(notificationResponse.trip.startLat) +","+String.valueOf(notificationResponse.trip.startLon);
                NetApiGoogle netGoogleAPI = NetApiGoogle.retrofit.create(NetApiGoogle.class);
                Call<GoogleRouteResponse> call =  netGoogleAPI.getMapRoute(sourceCordinate,destinationCordinate,false,Constant.GOOGLE_API_KEY);
                call.enqueue(new retrofit2.Callback<GoogleRouteResponse>() {
                    @Override
                    public void onResponse(Call<GoogleRouteResponse> call, Response<GoogleRouteResponse> response) {
                        Log.d(TAG,"getMapRoute");
                        // Only a non-null body is drawn; a response without a body leaves the flag
                        // as set before the call.
                        if (response.body() != null){
                            isGotRoute = true;
                            Log.d(TAG,new Gson().toJson(response.body()));
                            GoogleRouteResponse routeResponse = response.body();
                            addPolyLineToMap(routeResponse);
                        }

                    }

                    @Override
                    public void onFailure(Call<GoogleRouteResponse> call, Throwable t) {
                        isGotRoute = false;
                    }
                });
            }

        }
    }

    /**
     * Maps the checked radio id to a reason string and requests cancellation straight away. An id
     * matching no case, such as -1 when nothing is checked, sends an empty reason.
     */
    public void selectedCancelRadioBtn(int radioButtonID){
        Log.d(TAG,String.valueOf(radioButtonID));
        String cancelMessage = "";
        switch (radioButtonID){
            case R.id.captain_not_rado_btn:
                cancelMessage = getResources().getString(R.string.captain_denied_trip);
                break;
            case R.id.long_wait_rado_btn:
                cancelMessage = getResources().getString(R.string.long_waiting_time);
                break;
            case R.id.unable_to_rado_btn:
                cancelMessage = getResources().getString(R.string.unable_to_contact);
                break;
            case R.id.vehicle_not_rado_btn:
                cancelMessage = getResources().getString(R.string.vehicle_not_moving_to);
                break;
            case R.id.my_reason_rado_btn:
                cancelMessage = getResources().getString(R.string.my_reason);
                break;
            default:
        }
        User user =  DataManager.getUser(this);
        if (notificationResponse != null){
            presenter.cancelTrip(user.token,String.valueOf(notificationResponse.trip.tripsId),cancelMessage);
        }
    }

    /**
     * Stops polling, clears the stored trip so it is not restored, closes this screen and opens
     * the dashboard.
     */
    public void tripCancelled(){
        if (countDownTimer != null){
            countDownTimer.cancel();
        }
        DataManager.saveCurrentTrip(this, null);
        finish();
        Intent intent = new Intent(this,DashboardActivity.class);
        startActivity(intent);
    }

    /**
     * Acts only on the started state, compared with the resource string ignoring case; other
     * states, such as arrived, change nothing here.
     */
    public void tripStateUpdated(String state){
        if (state.equalsIgnoreCase(getResources().getString(R.string.trip_state_started))){
            if (countDownTimer != null){
                countDownTimer.cancel();
            }
            finish();
            Utils.tripState = Utils.TripState.STARTED;
            Intent intent = new Intent(this,OnTripActivity.class);
            // OnTripActivity receives the trip id under the "tripsId" extra.
            intent.putExtra("tripsId",notificationResponse.trip.tripsId);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        String mobileNo = "";
        Intent intent;
        switch (view.getId()) {
            // ACTION_CALL places the call directly and needs the call permission. A
            // SecurityException is caught and shown as a long toast. For "fnf" orders with a
            // fnfRidePhone, that number is dialled instead of the passenger's.
            case R.id.callImgView:
                try {
                    mobileNo = notificationResponse.passenger.phone;
                    if (notificationResponse.trip.fnfRidePhone!=null && notificationResponse.trip.orderType.equalsIgnoreCase("fnf")){
                        mobileNo = notificationResponse.trip.fnfRidePhone;
                    }
                    intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + mobileNo));
                    startActivity(intent);
                } catch (SecurityException e) {
                    Toast.makeText(getApplicationContext(), "Error in your phone call" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.navigationImgView:
                // Create a Uri from an intent string. Use the result to create an Intent.
                Uri gmmIntentUri = Uri.parse("google.navigation:q="+String.valueOf(notificationResponse.passenger.lat) +","+notificationResponse.passenger.lng);

                // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Make the Intent explicit by setting the Google Maps package
                mapIntent.setPackage("com.google.android.apps.maps");

                // Attempt to start an activity that can handle the Intent
                startActivity(mapIntent);
                break;
            // Checks the last known trip state. A rider cancellation closes the screen; otherwise
            // the started state is requested, and its success is handled by tripStateUpdated.
            case R.id.startTripBtn:
                if (notificationResponse.trip.tripState.equalsIgnoreCase(getResources().getString(R.string.trip_state_cancelled_by_rider))){
                    tripGotCancelled();
                }
                else {
                    User user =  DataManager.getUser(this);
                    presenter.updateTripState(user.token,String.valueOf(notificationResponse.trip.tripsId), getResources().getString(R.string.trip_state_started));
                }
                break;
            // Toggles the reason panel; choosing a reason in it is what sends the cancellation.
            case R.id.trip_cancel_btn:
                if(cancelReasonLayout.getVisibility() == View.VISIBLE)
                {
                    cancelReasonLayout.setVisibility(View.GONE);
                }
                else {
                    cancelReasonLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.cancel_reason_radio_btn:
                selectedCancelRadioBtn(cancelRadioGroup.getCheckedRadioButtonId());
                break;

        }
    }

    /**
     * Stops polling, shows the passenger-cancel toast and closes. Unlike tripCancelled, it neither
     * clears the stored trip nor opens the dashboard.
     */
    public void tripGotCancelled() {
        if (countDownTimer != null){
            countDownTimer.cancel();
        }
        Toast.makeText(this, getResources().getString(R.string.passenger_cancel_message),
                Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Back does nothing, so the screen is left only through starting or cancelling the trip.
     */
    @Override
    public void onBackPressed(){

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The polling timer, the fixes asked for in getDeviceLocation and the client end with the
        // screen, so a closed screen neither polls nor cancels the trip on timeout.
        countDownTimer.cancel();
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
        googleApiClient.disconnect();
    }

    /**
     * From Android M on, location is used only if fine location was already granted at runtime;
     * nothing here asks for it. Below M the install-time grant is assumed.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(
                        this, R.raw.map_style));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {

                mLocationPermissionGranted = true;
                updateLocationUI();
                getDeviceLocation();
            }
        } else {
            mLocationPermissionGranted = true;
            updateLocationUI();
            getDeviceLocation();
        }
        // With the Intent route, the route is drawn as soon as the map exists, without waiting for
        // a location fix.
        if (googleRouteResponse != null){
            getRouteToPickupLocation();
        }
    }

    /**
     * Turns the map's my-location layer on or off to match the permission flag, and forgets the
     * last fix when the flag is off. Before onMapReady it does nothing.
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
     * Does two things: while the client is connected it subscribes this activity to continuous
     * fixes, which reach onLocationChanged; with permission it also fetches the last known fix
     * once to position the camera.
     */
    private void getDeviceLocation() {
        try {
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            }
            if (mLocationPermissionGranted) {
                // Get the best and most recent location of the device, which may be null in rare
                // cases when a location is not available.
                mFusedLocationProviderClient.getLastLocation()
                        .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                // Got last known location. In some rare situations this can be null.
                                if (location != null) {
                                    Log.d(TAG, "addOnSuccessListener");
                                    if (location != null) {
                                        mLastKnownLocation = location;
                                        // Once a route has been drawn, the camera frames it with
                                        // 200 px padding. Before that it centres on the device.
                                        // Before the map is ready the camera is left alone, and
                                        // onMapReady asks again.
                                        if (bounds != null && mMap != null){
                                            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 200);
                                            mMap.animateCamera(cu);
                                        }
                                        else if (mMap != null) {
                                            LatLng latLng = new LatLng(mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude());
                                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, Constant.MAP_ZOOM_LEVEL));
                                        }

                                    } else {
                                        Toast.makeText(TripStartActivity.this, "Location not found", Toast.LENGTH_SHORT).show();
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

    /**
     * The null check makes repeated calls do nothing. It connects the client asynchronously, with
     * results going to onConnected or onConnectionFailed, builds the location request, and checks
     * the device location settings.
     */
    public void googleMapBuilder(){
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
            googleApiClient.connect();

            locationRequest = LocationRequest.create();
            // High-accuracy fixes come every 3 s, or as often as
            // every 1 s when available from other requests.
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(3000);
            locationRequest.setFastestInterval(1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);
            // Always shows the system dialog asking to enable location, when the settings check
            // finds that change is needed.
            builder.setAlwaysShow(true);

            /**Location provider API setup**/
            SettingsClient client = LocationServices.getSettingsClient(this);
            Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

            task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    Log.d(TAG, "addOnSuccessListener");
                    // All location settings are satisfied.
                }
            });
            task.addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // Only RESOLUTION_REQUIRED is handled: the system dialog opens with request
                    // code 1000. Any other status code is ignored.
                    int statusCode = ((ApiException) e).getStatusCode();
                    switch (statusCode) {
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException resolvable = (ResolvableApiException) e;
                                resolvable.startResolutionForResult(TripStartActivity.this, 1000);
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
     * Sets the permission flag whatever the runtime grant is. The SecurityException handlers in
     * updateLocationUI and getDeviceLocation cover the case where it was not granted.
     */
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

    /**
     * Each fix is stored, shared through Utils.updateLocation, and asks for the route to the
     * pickup point until isGotRoute is set.
     */
    @Override
    public void onLocationChanged(Location location) {
        mLastKnownLocation = location;
        Utils.updateLocation(this,mLastKnownLocation);
        if (!isGotRoute){
            getRouteToPickupLocation();
        }

    }
}
