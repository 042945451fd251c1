/*
 * Starts the app's shared services, keeps process-wide state in static fields, and turns push
 * notifications into ride alerts. onCreate stores the application context, starts a service, sets
 * the default font and the saved user locale, and registers two OneSignal handlers. Both handlers
 * pass the notification's extra JSON to checkNotification. checkNotification uses the trip state
 * either to raise a looping sound and vibration alert and show a ride request, to go back to the
 * dashboard after a cancellation, or to pass a future ride on. stopNotificationSound ends the
 * alert that playNotificationSound starts, because both share the static mediaPlayer and vibrator.
 */
package com.alravik.captain;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Vibrator;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.alravik.captain.model.Address;
import com.alravik.captain.model.response.TripNotificationResponse;
import com.alravik.captain.network.NetApi;
import com.alravik.captain.notifications.NotificationCallback;
import com.alravik.captain.ui.BaseActivity;
import com.alravik.captain.ui.DashboardActivity;
import com.alravik.captain.ui.RideRequestNotificationActivity;
import com.alravik.captain.utils.DataManager;
import com.alravik.captain.utils.FutureTripNotificationHandler;
import com.alravik.captain.utils.OnClearFromRecentService;
import com.alravik.captain.utils.Utils;
import com.alravik.captain.view.NoInternetDialog;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class DakoApplication extends MultiDexApplication {
    /**
     * Created on first use by getNetApi, so other code should call that method instead of reading
     * this field directly.
     */
    public static NetApi netApi;
    /**
     * Set at the start of onCreate; getContext returns null if it is called before that.
     */
    static Context context ;
    /**
     * Defaults to CAR until the stored user is read in onCreate.
     */
    public static Utils.VehicleType selectedVehicle = Utils.VehicleType.CAR;
    public static Location mLastKnownLocation;
    public static long locationSaveTime = 0;
    public static Vibrator vibrator ;
    /**
     * When set, a requested trip goes to this callback instead of opening
     * RideRequestNotificationActivity.
     */
    public static NotificationCallback notificationCallback;
    /**
     * When non-null, screens opened from notifications are started through this activity on its UI
     * thread.
     */
    public static BaseActivity currentActivity;
    public static NoInternetDialog noInternetDialog;
    /**
     * Gets future_ride notifications only while it is set; if it is null they are dropped.
     */
    public static FutureTripNotificationHandler futureRideNotificationHandler;
    /**
     * There is only one player at a time: playNotificationSound releases any earlier one, and
     * stopNotificationSound releases it and sets it to null.
     */
    public static MediaPlayer mediaPlayer;
    public static Address currentAddress;

    public static NetApi getNetApi() {
        if (netApi == null) {
            netApi = NetApi.retrofit.create(NetApi.class);
        }
        return netApi;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * An earlier player is released first, so repeated alerts never overlap and no native player
     * is left behind.
     */
    public static void playNotificationSound() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        AudioManager audioManager = (AudioManager) getContext().getSystemService(AUDIO_SERVICE);
        if (null != audioManager) {
            // Raises the music stream, which MediaPlayer.create plays on by default, to its
            // maximum; flag 0 shows no volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        }

        mediaPlayer = MediaPlayer.create(getContext(), R.raw.trip_noti_sound);
        // Looping means the sound keeps playing until stopNotificationSound is called.
        mediaPlayer.setLooping(true);
        mediaPlayer.start();

        vibrator =  (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Starts with no delay, then alternates 1000 ms of vibration with 1000 ms of pause,
            // which gives ten pulses over about 20 seconds; repeat index -1 plays the pattern
            // once.
            long[] pattern = {0, 1000, 1000,1000, 1000,1000, 1000, 1000,1000, 1000,1000, 1000, 1000,1000, 1000,1000, 1000, 1000,1000, 1000,1000};
            vibrator.vibrate(pattern, -1);
        }
    }

    /**
     * Vibration is cancelled only inside the player check, so it is stopped only when a player
     * exists; tray notifications from OneSignal are cleared in every case.
     */
    public static void stopNotificationSound() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;

            if (vibrator != null) {
                vibrator.cancel();
            }
        }
        OneSignal.clearOneSignalNotifications();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.d("Terminate", "onTerminate");
        // Reports the user as offline through Utils.updateUserStatus with false.
        Utils.updateUserStatus(DakoApplication.getContext(), false);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run first, because getContext and the rest of onCreate depend on this field.
        context = getApplicationContext();
        FirebaseApp.initializeApp(context);
        // On API 26 and above, a service started from the background must be started as a
        // foreground service.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            context.startForegroundService(new Intent(context, OnClearFromRecentService.class));
        } else {
            context.startService(new Intent(context, OnClearFromRecentService.class));
        }

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto_Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        // Applies the saved language both to the JVM default locale and to the app resources, so
        // strings and formats that follow use it.
        Locale locale = new Locale(DataManager.getUserLocale(DakoApplication.getContext()));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        // Reading the stored user sets selectedVehicle from its vehicle type.
        DataManager.getUser(context);

        // Tray notifications are shown even when the app is in the foreground; the opened and the
        // received handler both send the notification's additionalData JSON through
        // checkNotification.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(false)
                .setNotificationOpenedHandler(new OneSignal.NotificationOpenedHandler() {
                    @Override
                    public void notificationOpened(OSNotificationOpenResult result) {
                        Log.d("RideRequest", "notificationOpened");
                        // A notification with no additionalData is ignored, because
                        // checkNotification has nothing to parse.
                        if (result.notification.payload.additionalData != null) {
                            Log.d("RideRequest", result.notification.payload.additionalData.toString());
                            checkNotification(result.notification.payload.additionalData.toString());
                        }
                    }
                })
                .setNotificationReceivedHandler(new OneSignal.NotificationReceivedHandler() {
            @Override
            public void notificationReceived(OSNotification notification) {
                if (notification.payload.additionalData != null) {
                    Log.d("RideRequest", notification.payload.additionalData.toString());
                    checkNotification(notification.payload.additionalData.toString());
                }
            }
        }).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).init();
    }


    /**
     * Acts only when the JSON parses and a user is logged in. It checks tripState
     * case-insensitively: requested or req_ignored raise the alert, cancelled_by_rider or
     * req_cancelled reset to the dashboard, and any other state is passed on only if orderType is
     * future_ride.
     */
    private void checkNotification(final String notficationString) {
        Log.d("RideRequest00", notficationString);
        try {
            TripNotificationResponse notificationResponse = new Gson().fromJson(notficationString, TripNotificationResponse.class);
            Log.d("RideRequest0", new Gson().toJson(notificationResponse));
            if (notificationResponse != null && DataManager.isUserLoggedIn(getContext())) {
                if (notificationResponse.trip.tripState.equalsIgnoreCase("requested") || notificationResponse.trip.tripState.equalsIgnoreCase("req_ignored")) {
                    // If a screen has registered a callback, it receives the raw JSON string while
                    // the alert sound plays, and no new screen is started.
                    if (notificationCallback != null) {
                        Log.d("RideRequest2", notficationString);
                        playNotificationSound();
                        notificationCallback.onTripNotificationReceived(notficationString);
                    }else {
                        Log.d("RideRequest1", notficationString);
                        final Intent intent = new Intent(getContext(), RideRequestNotificationActivity.class);
                        intent.putExtra("notification", notficationString);
                        // NEW_TASK is required to start an activity from the application context,
                        // and CLEAR_TASK removes the current back stack, so the request screen is
                        // the only one left.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (currentActivity != null) {
                            currentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    playNotificationSound();
                                    currentActivity.startActivity(intent);
                                }
                            });
                        }else {
                            playNotificationSound();
                            getContext().startActivity(intent);
                        }
                    }
                }else if (notificationResponse.trip.tripState.equalsIgnoreCase("cancelled_by_rider") || notificationResponse.trip.tripState.equalsIgnoreCase("req_cancelled")) {
                    // Clears the saved current trip before the dashboard opens, so the dashboard
                    // does not show the cancelled ride.
                    DataManager.saveCurrentTrip(context, null);
                    final Intent intent = new Intent(DakoApplication.this, DashboardActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (DakoApplication.currentActivity != null) {
                        DakoApplication.currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                currentActivity.startActivity(intent);
                            }
                        });
                    } else {
                        getContext().startActivity(intent);
                    }
                }else if (notificationResponse.trip.orderType.equalsIgnoreCase("future_ride") && futureRideNotificationHandler != null) {
                    futureRideNotificationHandler.onNotificationReceived(notificationResponse);
                }
            }else {
                Log.d("RideRequest2", "null");
            }
        }catch (Exception e) {
            Log.d("Ride: ", String.valueOf(e.getLocalizedMessage()));
        }
    }
}
