/*
 * Lists the signed-in driver's upcoming ride requests and lets the driver claim one, then waits up
 * to 30 seconds for the rider's answer. onCreate checks for a stored user with a token, builds the
 * presenter and loads the list, which comes back through futureRideDidReceived. Picking a row in
 * futureRideSelected sends the claim, shows a dialog and starts a countdown that polls the trip
 * every 5 seconds. The rider's answer can arrive by that polling (updatedTripDidReceived) or
 * through a notification handler kept in a static field on DakoApplication, and both can lead to
 * futureTripAcceptedByRider. The fields isChoosed and timer and the static
 * Utils.isFutureTripAccepted coordinate these paths, so only one pick waits at a time and
 * navigation happens once.
 */
package com.alravik.captain.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alravik.captain.DakoApplication;
import com.alravik.captain.R;
import com.alravik.captain.adapters.FutureRideArrayAdapter;
import com.alravik.captain.model.Trip;
import com.alravik.captain.model.User;
import com.alravik.captain.model.response.FutureRideResponse;
import com.alravik.captain.model.response.TripAcceptedResponse;
import com.alravik.captain.model.response.TripNotificationResponse;
import com.alravik.captain.presenter.FutureRidePresenter;
import com.alravik.captain.utils.DataManager;
import com.alravik.captain.utils.FutureTripNotificationHandler;
import com.alravik.captain.utils.Utils;
import com.alravik.captain.view.FutureRideDialog;
import com.google.gson.Gson;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FutureRideActivity extends AppCompatActivity implements View.OnClickListener {

    private SmoothProgressBar loadingAnimationBar;
    private TextView titleTv;
    private ListView listView;
    private String TAG = "FUTURERIDE";

    private FutureRideDialog dialog;

    /**
     * True from the moment a row is picked until the wait ends, so a second tap cannot start
     * another claim; cancelTimerDismissDialog, onFinish, futureRideDidReceived and
     * futureTripAcceptedByRider clear it.
     */
    Boolean isChoosed = false;

    /**
     * Created on the first response, then cleared and refilled on later ones, so the same list
     * object is reused.
     */
    ArrayList<Trip> futureTripList;

    FutureRidePresenter presenter;

    /**
     * Non-null only while a pick is waiting; onBackPressed reads it to keep the user on this
     * screen until the wait ends.
     */
    private CountDownTimer timer;

    private SwipeRefreshLayout swipeRefresh;

    /**
     * Set when the countdown ends without acceptance, so that a later "later" state from polling
     * reloads the list.
     */
    private boolean isTimedOut = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_future_ride);

        // The layout draws under the status bar, so the spacer view below is sized to the status
        // bar height to push content beneath it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        LinearLayout statusBarLayout = (LinearLayout) findViewById(R.id.status_bar_bg_layout);

        ViewGroup.LayoutParams paramsStatusBar = statusBarLayout.getLayoutParams();
        paramsStatusBar.height = Utils.getStatusBarHeight(this);
        statusBarLayout.setLayoutParams(paramsStatusBar);

        loadingAnimationBar = (SmoothProgressBar) findViewById(R.id.loadingAnimationBar);
        if (loadingAnimationBar != null) {
            loadingAnimationBar.progressiveStart();
        }

        titleTv = (TextView) findViewById(R.id.title_tv_map_feature);
        titleTv.setTypeface(Utils.fontArialNarrowRegular());

        titleTv.setText(getResources().getString(R.string.future_ride_list));

        listView = (ListView) findViewById(R.id.futureRideListView);

        listView.setDividerHeight(0);

        listView.setDivider(null);

        swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is cleared at once because the progress bar shows the load;
                // futureRideDidReceived also clears it.
                swipeRefresh.setRefreshing(false);
                loadFutureTrips();

            }
        });

        // Resets the static flag so an earlier accepted trip does not stop this screen's polling
        // or block navigation later.
        Utils.isFutureTripAccepted = false;

        User user = DataManager.getUser(this);

        // The presenter is only created when a user with a token is stored; without one this screen
        // finishes and opens login, and presenter stays null.
        if (user != null && user.token != null && (user.token.length() > 0)) {
            presenter = new FutureRidePresenter(this);
            loadFutureTrips();
        } else {

            finish();
            Intent login = new Intent(this, LoginSignupActivity.class);
            login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(login);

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
     * Re-reads the stored user on every call and does nothing when there is no user or no token.
     */
    public void loadFutureTrips(){

        User user = DataManager.getUser(this);

        if(user != null && user.token != null){
            presenter.getFutureTrips(user.token);
        }

    }

    public void gotoSettingsScreen() {
        Intent settings = new Intent(this, SettingsActivity.class);
        settings.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(settings);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.back_btn_map_feature:
                onBackPressed();
                break;
            case R.id.map_feature_btn:
                loadFutureTrips();
                break;

            case R.id.menu_notification_button:

                Intent intent = new Intent(this, NotificationActivity.class);
                startActivity(intent);

                break;

            case R.id.settings_btn:
                gotoSettingsScreen();
                break;

            default:
                break;

        }
    }

    @Override
    public void onBackPressed() {

        // While a countdown runs, back is ignored; otherwise it goes to DashboardActivity instead
        // of simply returning.
        if(timer == null){
            finish();
            Intent intent = new Intent(this, DashboardActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Does nothing while another pick is waiting. Otherwise it marks the driver online, sends the
     * claim, fills a dialog with the trip, and starts a 30-second countdown that ends through
     * cancelTimerDismissDialog.
     */
    public void futureRideSelected(final Trip trip){

        if(!isChoosed) {

            isTimedOut = false;

            isChoosed = true;

            Utils.isFutureTripAccepted = false;

            Utils.updateUserStatus(this, true);

            DataManager.setUserOnline(this, true);

            Log.d(TAG, "Ride: " + trip.tripsId);

            final User user = DataManager.getUser(this);

            // The answer to this claim arrives in futureRideAccepted; the dialog and countdown
            // start right away without waiting for it.
            presenter.acceptTrip(user.token, String.valueOf(trip.tripsId));

            dialog = new FutureRideDialog(FutureRideActivity.this, R.style.NewDialog);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            if (dialog != null) {
                dialog.show();
            }

            // Parses the server's "yyyy-MM-dd HH:mm:ss" text and re-formats it as hour, minutes,
            // am/pm, then day, short month and year. If parsing fails, the exception is swallowed
            // and the pickup time view keeps its layout text.
            SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date dateObj;
            try {
                dateObj = curFormater.parse(trip.futureRideDateTime);
                SimpleDateFormat postFormater = new SimpleDateFormat("h:mm a, d MMM yyyy", Locale.getDefault());

                String newDateStr = postFormater.format(dateObj);

                newDateStr = getResources().getString(R.string.pickup_time)+" "+newDateStr;

                TextView pickTimeTv = (TextView) dialog.findViewById(R.id.pickupTimeTv);
                pickTimeTv.setText(newDateStr);

            } catch (Exception e) {

            }

            TextView pickTv = (TextView) dialog.findViewById(R.id.pickupTv);
            pickTv.setText(trip.startAddr);

            TextView dropTv = (TextView) dialog.findViewById(R.id.dropoffTv);
            dropTv.setText(trip.destAddr);

            final Button button = (Button) dialog.findViewById(R.id.futureRideRowBtn);

            String waitString = getResources().getString(R.string.future_ride_request_wait_msg);
            button.setText(waitString);

            // Runs 30 000 ms and ticks about every 1 000 ms; onTick receives the milliseconds
            // still left.
            timer = new CountDownTimer(30000, 1000) {

                public void onTick(long millisUntilFinished) {

                    // The cast applies before the division, so 24 980 ms left shows as 24.
                    String waitString = getResources().getString(R.string.future_ride_request_wait_msg) + "( " + ((int) millisUntilFinished / 1000) + " )";
                    button.setText(waitString);

                    if (Utils.isFutureTripAccepted) {
                        cancelTimerDismissDialog();
                    }

                    Log.d(TAG, String.valueOf(((int) millisUntilFinished / 1000) % 5));

                    // poll the trip state every 5 seconds
                    if (((int) millisUntilFinished / 1000) % 5 == 0) {
                        if(!Utils.isFutureTripAccepted) {
                            presenter.getUpdatedFutureTrip(user.token, String.valueOf(trip.tripsId));
                        }
                    }

                }

                public void onFinish() {

                    // Without acceptance, this marks the pick as timed out, shows the busy message
                    // and polls once more; a "later" reply to that poll then reloads the list.
                    if (!Utils.isFutureTripAccepted) {

                        isTimedOut = true;

                        Toast.makeText(FutureRideActivity.this, getResources().getString(R.string.future_trip_busy), Toast.LENGTH_LONG).show();

                        presenter.getUpdatedFutureTrip(user.token, String.valueOf(trip.tripsId));

                    }

                    isChoosed = false;

                    // Sets timer back to null, so the back button works again.
                    cancelTimerDismissDialog();

                }

            };

            timer.start();
        }
    }

    /**
     * A pick still waiting ends with the screen: its countdown, its dialog and the handler that
     * waits for the rider's answer.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTimerDismissDialog();
        DakoApplication.futureRideNotificationHandler = null;
    }

    public void futureRideDidReceived(FutureRideResponse futureRideResponse){

        // A null response leaves the list as it was. Otherwise the rows are replaced, the pick
        // guard is cleared and a new adapter is attached.
        swipeRefresh.setRefreshing(false);

        if(futureRideResponse != null ){

            if(futureTripList == null){
                futureTripList = new ArrayList<>();
            }else{
                futureTripList.clear();
            }

            if(futureRideResponse.trips.size() > 0) {
                futureTripList.addAll(futureRideResponse.trips);
            }

            isChoosed = false;
            FutureRideArrayAdapter adapter = new FutureRideArrayAdapter(this,futureTripList);

            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        }

    }

    /**
     * An "ok" status only means the claim was taken; the rider's decision still has to come
     * through the handler or polling. Any other status shows the server's message and ends the
     * wait.
     */
    public void futureRideAccepted(TripAcceptedResponse response){

        if(response.status.equalsIgnoreCase("ok")){
            //consider as accepted
            futureRideSuccesfullyAccepted();
        }else{

            Toast.makeText(FutureRideActivity.this, response.message, Toast.LENGTH_LONG).show();

            cancelTimerDismissDialog();
        }

    }

    /**
     * Stored in a static field on the application, replacing any earlier handler, until this
     * screen is destroyed. Only the "accepted" and "later" states are acted on.
     */
    private void futureRideSuccesfullyAccepted(){

        // Reacts like updatedTripDidReceived, except that "later" here always shows a message and
        // reloads, whether or not the countdown has run out.
        FutureTripNotificationHandler notificationHandler = new FutureTripNotificationHandler() {
            @Override
            public void onNotificationReceived(TripNotificationResponse notificationResponse) {

                if (notificationResponse.trip.tripState.equalsIgnoreCase("accepted")) {

                    cancelTimerDismissDialog();

                    // The whole response is stored as Gson JSON through DataManager before leaving
                    // for the trip screen.
                    DataManager.saveCurrentTrip(FutureRideActivity.this,new Gson().toJson(notificationResponse));

                    futureTripAcceptedByRider();

                } else if (notificationResponse.trip.tripState.equalsIgnoreCase("later")) {

                    Toast.makeText(FutureRideActivity.this, getResources().getString(R.string.future_trip_marked_later), Toast.LENGTH_LONG).show();

                    cancelTimerDismissDialog();

                    loadFutureTrips();
                }

            }
        };

        DakoApplication.futureRideNotificationHandler = notificationHandler;

    }

    /**
     * Ends any pending pick. Every step checks for null, so repeated calls from the timer,
     * handler, polling and onDestroy do no harm.
     */
    public void cancelTimerDismissDialog(){
        if(dialog!= null) {
            dialog.dismiss();
        }

        if(timer != null){
            timer.cancel();
            timer = null;
        }

        isChoosed = false;
    }

    /**
     * Handles only the "accepted", "later" and "cancelled_by_rider" states and ignores the rest.
     * "later" reloads the list only after the countdown has run out; before that, the wait
     * continues.
     */
    public void updatedTripDidReceived(TripNotificationResponse tripNotificationResponse){

        if(tripNotificationResponse.trip.tripState.equalsIgnoreCase("accepted")){
            DataManager.saveCurrentTrip(this,new Gson().toJson(tripNotificationResponse));
            cancelTimerDismissDialog();
            futureTripAcceptedByRider();
        }else if(tripNotificationResponse.trip.tripState.equalsIgnoreCase("later")){
            if(isTimedOut){
                loadFutureTrips();
            }
        }else if(tripNotificationResponse.trip.tripState.equalsIgnoreCase("cancelled_by_rider")){
            Toast.makeText(FutureRideActivity.this, getResources().getString(R.string.future_trip_cancelled), Toast.LENGTH_LONG).show();
            cancelTimerDismissDialog();
            loadFutureTrips();
        }

    }

    /**
     * The static flag makes this run once, even when polling and the notification handler both
     * report acceptance. It then clears the task and opens TripStartActivity.
     */
    public void futureTripAcceptedByRider(){

        if(!Utils.isFutureTripAccepted) {

            isChoosed = false;

            Utils.isFutureTripAccepted = true;


            finish();
            Intent intent = new Intent(FutureRideActivity.this, TripStartActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

}
