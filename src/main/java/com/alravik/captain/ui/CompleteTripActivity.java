/*
 * Shows the end-of-trip screen for the driver. onCreate reads the saved trip JSON from DataManager
 * and shows the rounded fare and a receipt label for the driver's vehicle type. It also reports
 * the trip's end address through CompleteTripPresenter. Star taps send a passenger rating through
 * the same presenter, and advertisementDidReceived fills one of two hidden ad views. The done,
 * menu, notification and back actions may resend the rating, and each then leaves the screen or
 * toggles the drawer. Only the done, menu and notification actions clear the saved trip.
 */
package com.alravik.captain.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alravik.captain.DakoApplication;
import com.alravik.captain.R;
import com.alravik.captain.model.User;
import com.alravik.captain.model.response.AdvertisementResponse;
import com.alravik.captain.model.response.TripNotificationResponse;
import com.alravik.captain.presenter.CompleteTripPresenter;
import com.alravik.captain.utils.Constant;
import com.alravik.captain.utils.DataManager;
import com.alravik.captain.utils.DeviceDisplay;
import com.alravik.captain.utils.Utils;
import com.alravik.captain.view.FareDetailDialog;
import com.google.gson.Gson;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

/**
 * Screen shown once a trip ends. It shows the total fare, lets the driver rate the passenger and
 * can show one "BILL" advertisement. The trip stays saved in DataManager, for the fare receipt too,
 * until the driver presses done or leaves through the menu or notification buttons.
 */
public class CompleteTripActivity extends BaseActivity implements View.OnClickListener {
    float rating = 0;
    private RatingBar ratingBar;
    private TextView fareAmountTv;
    private WebView adWebView;
    public String TAG = "CompleteTrip";
    private ImageView adImageView;

    private FareDetailDialog dialog;
    CompleteTripPresenter presenter;
    TripNotificationResponse notificationResponse;
    public String tripId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the app-wide current activity as soon as the screen is created, so code that reads
        // DakoApplication.currentActivity gets this screen.
        DakoApplication.currentActivity = this;

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(R.layout.activity_complete_trip, null, false);
        // DrawerLayout treats its first child as the main content, so inserting at index 0 keeps
        // the trip layout beneath the drawer panel supplied by BaseActivity.
        vDrawerLayout.addView(content, 0);
        // The trip is finished once this screen opens, so the shared trip state goes back to no
        // trip before anything else reads it.
        Utils.tripState = Utils.TripState.NOTRIP;

        // The layout is drawn under the status bar, so the spacer below is given exactly the
        // status bar height to push the real content down.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        LinearLayout layout = (LinearLayout) findViewById(R.id.status_bar_bg_layout);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.height = Utils.getStatusBarHeight(this);
        layout.setLayoutParams(params);

        adImageView = (ImageView) findViewById(R.id.adImageView);
        adWebView = (WebView) findViewById(R.id.adWebView);

        // Both ad views start hidden; only a matching, enabled BILL ad passed to
        // advertisementDidReceived makes one of them visible.
        adImageView.setVisibility(View.GONE);
        adWebView.setVisibility(View.GONE);

        ratingBar = (RatingBar) findViewById(R.id.trip_ratingBar);
        float readjustedWidth = (DeviceDisplay.getWidthInDp(this)-120)/DeviceDisplay.getWidthInDp(this);
        ratingBar.setScaleX(0.75f);
        ratingBar.setScaleY(0.75f);

        presenter = new CompleteTripPresenter(this);
        Utils.setDriverNoOnCall(this);

        // Starts at the rating field's value, before the listener is attached, so every star the
        // driver taps changes the field and is sent.
        ratingBar.setRating(rating);

        // Each star change is stored in the field and sent at once, so the rating reaches the
        // server even if the driver never presses done.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                Log.d(TAG,"onRatingChanged "+rating);
                CompleteTripActivity.this.rating = rating;
                ratingBar.setRating(rating);
                rateDriverBtnPressed();
            }
        });


        final TextView dakoOrDakoPrimeTv = (TextView) findViewById(R.id.pay_instruction_tv);
         fareAmountTv = (TextView) findViewById(R.id.fare_amount_tv);
        // The saved trip is JSON; when none is stored, tripId stays null and the fare text is left
        // unset, which also blocks every rating call.
        String tripResponse = DataManager.getCurrentTripResponse(this);
        if (tripResponse != null){
            Log.d(TAG,tripResponse);
            String taka = getResources().getString(R.string.tk);
            notificationResponse = new Gson().fromJson(tripResponse,TripNotificationResponse.class);
            if (notificationResponse != null) {
                tripId = String.valueOf(notificationResponse.trip.tripsId);
                // Fare is calculated fare minus promotion plus fee and cancellation fee, rounded
                // up: 150.4 - 20 + 5 + 0 = 135.4 gives 136.
                int totalfare = (int) Math.ceil((notificationResponse.trip.calculatedFare - notificationResponse.trip.promotionAmount + notificationResponse.trip.fee + notificationResponse.trip.cancellationFee));
                // A promotion larger than the charges would give a negative amount, such as 150 -
                // 200 + 5 = -45, so it is shown as 0 instead.
                if (totalfare<= 0) totalfare = 0;
                String fare = taka+" "+String.valueOf(totalfare);
                fareAmountTv.setText(fare);

                User user  = DataManager.getUser(this);
                // The receipt label depends on the stored user's vehicle type: "dako" in any
                // letter case picks the regular text, and every other value picks the prime text.
                if (user.dakoVType.equalsIgnoreCase("dako")) {
                    dakoOrDakoPrimeTv.setText(getResources().getString(R.string.dako_receipt));
                }else {
                    dakoOrDakoPrimeTv.setText(getResources().getString(R.string.dako_prime_receipt));
                }

                // The end address is reported only when one has been resolved; otherwise no
                // address update is sent for this trip.
                if (DakoApplication.currentAddress != null) {
                    presenter.updateTripEndAddress(DakoApplication.currentAddress,tripId,DakoApplication.mLastKnownLocation.getLatitude(),DakoApplication.mLastKnownLocation.getLongitude());
                }
            }
        }

    }


    /**
     * Clears the saved trip before going back, so the dashboard no longer finds it; if the drawer
     * is open, the back step only closes the drawer.
     */
    public void doneBtnPressed()
    {
        DataManager.saveCurrentTrip(this,null);
        onBackPressed();
    }

    /**
     * Sends nothing until a star has been chosen and a trip id parsed, so a rating of 0 or a
     * missing trip never reaches the presenter.
     */
    public void rateDriverBtnPressed()
    {
        if (rating > 0 && tripId != null) {
            User myuser = DataManager.getUser(this);
            presenter.ratePassenger(myuser.token, rating, tripId);
        }

    }

    public void rateSuccessful()
    {
    }

    /**
     * Opens the receipt screen without finishing this one, so returning lands back here with the
     * saved trip untouched.
     */
    public void fareInfoBtnPressed()
    {
        Intent goTo = new Intent(CompleteTripActivity.this,FareReceiptActivity.class);
        startActivity(goTo);
    }
    public void fareInfoDetailBtnPressed(){

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rating_done_btn:
            {
                doneBtnPressed();
            }
            break;

            case R.id.menu_button:
            {
                rateDriverBtnPressed();
                // Opening the menu counts as leaving the trip: the rating is resent and the saved
                // trip is cleared, whether the drawer opens or closes.
                DataManager.saveCurrentTrip(this,null);
                if (vDrawerLayout.isDrawerOpen(Gravity.START)) {
                    vDrawerLayout.closeDrawer(Gravity.START);
                }else {
                    vDrawerLayout.openDrawer(Gravity.START);
                    vLeftDrawerView.loadMenuData(this);
                }
            }
            break;
            // Tapping the info button or the fare amount itself opens the same receipt screen.
            case R.id.info_btn_complete:
            case R.id.fare_amount_tv:
            {
                fareInfoBtnPressed();
            }
            break;

            // Leaving for notifications resends the rating, clears the trip and finishes this
            // screen before starting the notification list.
            case R.id.menu_notification_button:
            {
                rateDriverBtnPressed();
                DataManager.saveCurrentTrip(this,null);
                finish();
                Intent intent = new Intent(this,NotificationActivity.class);
                startActivity(intent);
            }
        }

    }

    @Override
    public void onBackPressed() {
        rateDriverBtnPressed();
        if (vDrawerLayout.isDrawerOpen(Gravity.START)) {
            vDrawerLayout.closeDrawer(Gravity.START);
        } else {
            finish();
            Intent dashboardIntent = new Intent(CompleteTripActivity.this,DashboardActivity.class);
            // The new-task and clear-task flags empty the back stack, so back from the dashboard
            // cannot return to this finished trip.
            dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(dashboardIntent);
        }
    }

    /**
     * Takes the first ad whose screen name is "BILL", in any letter case; with no such ad, or a
     * disabled one, both ad views stay hidden.
     */
    public void  advertisementDidReceived(AdvertisementResponse advertisementResponse){
        if (advertisementResponse != null && advertisementResponse.advertises.size() > 0){
            int idx = -1;
            for (AdvertisementResponse.Advertise ad: advertisementResponse.advertises){
                if (ad.screenName.equalsIgnoreCase("BILL")){
                    idx = advertisementResponse.advertises.indexOf(ad);
                    break;
                }
            }

            if (idx >= 0) {

                final AdvertisementResponse.Advertise advertise = advertisementResponse.advertises.get(idx);
                if (advertise.advIsDisabled == 1) return;

                // AdSense ads carry HTML in targetLink and are rendered inline; all others load an
                // image from the file server and open targetLink when tapped.
                if (advertise.isAdsense == 1) {
                    Log.d(TAG,advertise.targetLink);
                    adWebView.setVisibility(View.VISIBLE);
                    adWebView.loadData(advertise.targetLink, "text/html", "UTF-8");
                    adWebView.getSettings().setDefaultTextEncodingName("utf-8");
                }else {
                    adImageView.setVisibility(View.VISIBLE);
                    String url = Constant.FILE_URL+advertise.imageUrl;
                    // Both caches are skipped, so the ad image is fetched from the network each
                    // time this screen shows it.
                    Picasso.with(this)
                            .load(url)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .noFade()
                            .into(adImageView);

                    adImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(advertise.targetLink));
                            startActivity(browserIntent);
                        }
                    });
                }

            }
        }
    }
}
