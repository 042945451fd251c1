/*
 * Runs a self-check screen that shows fixed version labels and a notification badge count, tests
 * whether a network is connected and whether device location is switched on, and can send a push
 * notification to this device through OneSignal. Results are kept in the isInternet and isGps
 * fields. A background thread fills isInternet when the screen opens, and runTest later drives
 * both checks on a CountDownTimer whose callbacks swap progress bars for check or cross icons.
 * onClick routes the menu, test and notification buttons, and onDestroy cancels any timer still
 * running.
 */
package com.alravik.captain.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alravik.captain.DakoApplication;
import com.alravik.captain.R;
import com.alravik.captain.utils.Utils;
import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OneSignal;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class TestYourAppActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "TestActivity";

    TextView appDetailsTv;
    TextView appversionCodeTv;
    TextView appVersionNameTv;
    TextView internetConnectTv;
    TextView gpsConnectTv;
    TextView checkBtntv;
    TextView notificationTv;
    ImageView internetCheckImgView;
    ImageView gpsCheckImgView;
    ProgressBar internetProgressBar;
    ProgressBar gpsProgressBar;

    ProgressBar notiCheckProgressBar;

    /**
     * Holds the current test run so a new press of the test button, or onDestroy, can cancel it.
     */
    CountDownTimer timer;

    /**
     * Boxed flags that start false. isInternet is written by the startup thread and by runTest's
     * tick; isGps is written only by runTest's onFinish.
     */
    Boolean isInternet = false;
    Boolean isGps = false;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Records this screen in the application-wide static field currentActivity.
        DakoApplication.currentActivity = this;
// inflate our desired layout into BaseActivity's drawer layout.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Index 0 makes the content the drawer layout's first child, so it sits below the drawer
        // panel as the main view.
        View contentView = inflater.inflate(R.layout.activity_test_your_app, null, false);
        vDrawerLayout.addView(contentView, 0);

// status header layout set height
        LinearLayout statusBarBgLayout = (LinearLayout) findViewById(R.id.status_bar_bg_layout);
        ViewGroup.LayoutParams params = statusBarBgLayout.getLayoutParams();
        // The header strip takes the exact status bar height so the content below it starts under
        // the bar.
        params.height = Utils.getStatusBarHeight(this);
        statusBarBgLayout.setLayoutParams(params);

        appDetailsTv = (TextView) findViewById(R.id.appDetailsTv);
        appversionCodeTv = (TextView) findViewById(R.id.versionCodeTv);
        appVersionNameTv = (TextView) findViewById(R.id.versionNameTv);

        internetConnectTv = (TextView) findViewById(R.id.internetTv);
        gpsConnectTv = (TextView) findViewById(R.id.gpsConnectTv);
        notificationTv = (TextView) findViewById(R.id.notiStatusTv);

        checkBtntv = (TextView) findViewById(R.id.notiCheckTv);

        internetCheckImgView = (ImageView) findViewById(R.id.internetCheckImgView);
        gpsCheckImgView = (ImageView) findViewById(R.id.gpsCheckImgView);

        internetProgressBar = findViewById(R.id.internetProgressBar);
        internetProgressBar.setMax(5000);

        gpsProgressBar = findViewById(R.id.gpsProgressBar);
        gpsProgressBar.setMax(5000);

        notiCheckProgressBar = findViewById(R.id.notiCheckProgressBar);

        // This local shadows the field of the same name: it is the badge bound to notificationTv,
        // while the field is bound to notiStatusTv.
        TextView notificationTv = findViewById(R.id.notificationTv);
        if (Utils.notificationCounter > 0) {
            notificationTv.setTypeface(Utils.fontRobotoBold());
            notificationTv.setText(String.valueOf(Utils.notificationCounter));
        } else {
            notificationTv.setText("");
        }


        // Version code and name are literal text appended to localized labels, not read from the
        // installed package, so they change only when these literals change.
        String appversionCode = getResources().getString(R.string.version_code) + " 28";
        appversionCodeTv.setText(appversionCode);

        appversionCode = getResources().getString(R.string.version_name) + " 1.0.2";
        appVersionNameTv.setText(appversionCode);

        // Fills isInternet off the main thread when the screen opens; the checkGps result is not
        // kept here, so isGps stays false until a test run.
        new Thread(new Runnable() {
            @Override
            public void run() {

                checkInternet();
                checkGps();
            }
        }).start();

    }

    /**
     * Hides both result icons and cancels any earlier run before starting, so two timers never
     * update the same views.
     */
    public void runTest() {

        internetCheckImgView.setVisibility(View.INVISIBLE);
        gpsCheckImgView.setVisibility(View.INVISIBLE);

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        internetProgressBar.setVisibility(View.VISIBLE);
        // An 11000 ms countdown with a 5000 ms interval: the start tick, with about 11000 ms left,
        // only logs; the tick about five seconds in shows the internet result; onFinish at about
        // eleven seconds shows the GPS result.
        timer = new CountDownTimer(11000, 5000) {

            public void onTick(long millisUntilFinished) {
                Log.d(TAG, "onTick " + millisUntilFinished);
                // Only a tick with under 6000 ms left acts: it rechecks the network, swaps the
                // internet progress bar for the GPS one and shows check_ or cross_.
                if (millisUntilFinished < 6000) {
                    checkInternet();
                    internetProgressBar.setVisibility(View.GONE);
                    gpsProgressBar.setVisibility(View.VISIBLE);
                    if (isInternet) {
                        internetCheckImgView.setImageDrawable(getResources().getDrawable(R.drawable.check_));
                    } else {
                        internetCheckImgView.setImageDrawable(getResources().getDrawable(R.drawable.cross_));
                    }
                    internetCheckImgView.setVisibility(View.VISIBLE);
                }
            }

            public void onFinish() {
                Log.d(TAG, "onTick f");
                // The GPS result is stored and shown here, after the internet result, so the two
                // checks appear one after the other.
                isGps = checkGps();
                gpsProgressBar.setVisibility(View.GONE);
                if (isGps) {
                    gpsCheckImgView.setImageDrawable(getResources().getDrawable(R.drawable.check_));
                } else {
                    gpsCheckImgView.setImageDrawable(getResources().getDrawable(R.drawable.cross_));
                }
                gpsCheckImgView.setVisibility(View.VISIBLE);
            }
        };
        timer.start();
    }

    /**
     * Reflects only whether a network is connected or connecting, not whether it actually reaches
     * the internet.
     */
    public void checkInternet() {
        if (isNetworkAvailable(this))
            isInternet = true;
        else
            isInternet = false;
    }

    /**
     * On KitKat and later the location mode decides: any mode other than LOCATION_MODE_OFF counts
     * as on, and a missing setting returns false. Older versions count location as on when the
     * allowed-providers list is non-empty.
     */
    public Boolean checkGps() {
        boolean locationMode = true;
        String locationProviders;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return locationMode;
        } else {
            locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Makes a blocking HTTPS request, so it must run off the main thread. It is true only for a
     * 200 response, with a 10 s connect timeout and no read timeout set, and any IOException
     * yields false.
     */
    public static boolean isInternetWorking() {
        boolean success = false;
        try {
            URL url = new URL("https://google.com/");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.connect();
            success = connection.getResponseCode() == 200;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Looks only at the active network; with none active getActiveNetworkInfo returns null and the
     * result is false.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Sends a test push to this device's own OneSignal user id. The progress bar is hidden again
     * before the request starts, so it only flashes. The payload is parsed from a single-quoted
     * string, which org.json accepts; a parse failure is logged and nothing is sent, and the
     * outcome is reported by toasts in the callbacks.
     */
    public void sendNotification() {

        notiCheckProgressBar.setVisibility(View.VISIBLE);
        final OSPermissionSubscriptionState status = OneSignal.getPermissionSubscriptionState();
        final String userId = status.getSubscriptionStatus().getUserId();

        try {

            notiCheckProgressBar.setVisibility(View.GONE);
            OneSignal.postNotification(new JSONObject("{'contents': {'en':'Rydo Notification Test!'}, 'include_player_ids': ['" + userId + "']}"),
                    new OneSignal.PostNotificationResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            Log.i("OneSignalExample", "postNotification Success: " + response.toString());
                            Toast.makeText(TestYourAppActivity.this, "Notification sent!", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onFailure(JSONObject response) {
                            Log.e("OneSignalExample", "postNotification Failure: " + response.toString());
                            Toast.makeText(TestYourAppActivity.this, "Failed to send notification!", Toast.LENGTH_LONG).show();
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {

        // Every click, whatever the button, first clears the notifications OneSignal has already
        // shown.
        OneSignal.clearOneSignalNotifications();
        switch (v.getId()) {

            case R.id.menu_button:
                if (vDrawerLayout.isDrawerOpen(Gravity.START)) {
                    vDrawerLayout.closeDrawer(Gravity.START);
                } else {
                    vDrawerLayout.openDrawer(Gravity.START);
                    // Menu data is reloaded each time the drawer opens.
                    vLeftDrawerView.loadMenuData(this);
                }
                break;

            case R.id.testBtn:
                runTest();
                break;

            case R.id.notiCheckTv:
                sendNotification();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // A test run still under way stops with the screen, so its timer no longer updates it.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
