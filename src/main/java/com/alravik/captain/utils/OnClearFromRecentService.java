package com.alravik.captain.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.alravik.captain.R;

/**
 * Runs while the app's task lives, so that swiping the app away from the recent screens sends the
 * driver offline. Needs android:stopWithTask="false" in the manifest.
 */
public class OnClearFromRecentService extends Service {

    private static final String CHANNEL_ID = "captain_service";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * DakoApplication starts this with startForegroundService, so it goes to the foreground at
     * once. Id 2 keeps it apart from the dashboard's notification 1.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW));
        }
        startForeground(2, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .build());
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Utils.updateUserStatus(this, false);
        stopSelf();
    }
}
