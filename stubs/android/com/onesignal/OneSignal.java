// Stand-in for the OneSignal push SDK (3.x API): this device's player id, its tags, and pushes handed
// to the app's handlers on the main thread. deliver() is where the push service's side sends a push.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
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

    /** Nothing to clear: the stand-in puts no notification in the status bar. */
    public static void clearOneSignalNotifications() {
    }

    /** Only this device is reachable: the push goes out when include_player_ids names it. */
    public static void postNotification(JSONObject notification, final PostNotificationResponseHandler handler) {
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
