// Stand-in for the OneSignal push SDK (3.x API): this device's player id, its tags, pushes handed
// to the app's handlers on the main thread, and a posted push's contents shown in the status bar.
// deliver() is where the push service's side sends a push.
package com.onesignal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class OneSignal {

    public enum OSInFocusDisplayOption { Notification }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public interface PostNotificationResponseHandler {
        void onSuccess(JSONObject response);

        void onFailure(JSONObject response);
    }

    public static class Builder {
        private NotificationReceivedHandler receivedHandler;
        private NotificationOpenedHandler openedHandler;

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public void init() {
            handlers = this;
        }
    }

    private static final Map<String, String> tags = new HashMap<>();
    private static Context context;
    private static Builder handlers;
    private static final List<Integer> shown = new ArrayList<>();

    public static Builder startInit(Context context) {
        OneSignal.context = context.getApplicationContext();
        return new Builder();
    }

    /** Made once per install and kept in the app's preferences. */
    private static String playerId() {
        SharedPreferences prefs = context.getSharedPreferences("onesignal", Context.MODE_PRIVATE);
        String id = prefs.getString("player_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("player_id", id).apply();
        }
        return id;
    }

    public static OSPermissionSubscriptionState getPermissionSubscriptionState() {
        return new OSPermissionSubscriptionState(new OSSubscriptionState(playerId()));
    }

    /** The push service here reaches a device by its player id, so that is its registration id too. */
    public static void idsAvailable(IdsAvailableHandler handler) {
        String id = playerId();
        handler.idsAvailable(id, id);
    }

    public static void sendTag(String key, String value) {
        tags.put(key, value);
    }

    /** The tags this device sent, for the push service's side to pick its targets. */
    public static Map<String, String> getTags() {
        return tags;
    }

    /** Removes from the status bar the pushes that this stand-in put there. */
    public static void clearOneSignalNotifications() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int id : shown) {
            manager.cancel(id);
        }
        shown.clear();
    }

    /** A push with contents shows them, in the device's language or else English, under its heading or the app's name. */
    private static void show(JSONObject notification) {
        String text = text(notification.optJSONObject("contents"));
        if (text == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("fcm_fallback_notification_channel", "Miscellaneous",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "fcm_fallback_notification_channel");
        } else {
            builder = new Notification.Builder(context);
        }
        String title = text(notification.optJSONObject("headings"));
        int id = new Random().nextInt();
        manager.notify(id, builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title != null ? title : context.getPackageManager().getApplicationLabel(context.getApplicationInfo()))
                .setContentText(text).setAutoCancel(true).build());
        shown.add(id);
    }

    private static String text(JSONObject byLanguage) {
        return byLanguage == null ? null : byLanguage.optString(Locale.getDefault().getLanguage(), byLanguage.optString("en", null));
    }

    /** Only this device is reachable: the push goes out when include_player_ids names it. */
    public static void postNotification(final JSONObject notification, final PostNotificationResponseHandler handler) {
        JSONArray playerIds = notification.optJSONArray("include_player_ids");
        boolean toThisDevice = false;
        for (int i = 0; playerIds != null && i < playerIds.length(); i++) {
            toThisDevice |= playerId().equals(playerIds.optString(i));
        }
        final boolean sent = toThisDevice;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sent) {
                    show(notification);
                    handler.onSuccess(new JSONObject(Collections.singletonMap("recipients", 1)));
                } else {
                    handler.onFailure(new JSONObject(Collections.singletonMap("errors", "All included players are not subscribed")));
                }
            }
        });
        if (sent) {
            deliver(notification.optJSONObject("data"), false);
        }
    }

    /** A push with this additionalData arrives (opened: the user tapped it) on the main thread. */
    public static void deliver(final JSONObject additionalData, final boolean opened) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                OSNotification notification = new OSNotification();
                notification.payload.additionalData = additionalData;
                if (opened) {
                    OSNotificationOpenResult result = new OSNotificationOpenResult();
                    result.notification = notification;
                    handlers.openedHandler.notificationOpened(result);
                } else {
                    handlers.receivedHandler.notificationReceived(notification);
                }
            }
        });
    }
}
