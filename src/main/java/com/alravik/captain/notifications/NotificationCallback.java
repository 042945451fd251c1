/*
 * Receives trip notifications and rider cancellations, each as a raw String payload.
 */
package com.alravik.captain.notifications;

public interface NotificationCallback {
    void onTripNotificationReceived(String data);

    void onTripCancelByRider(String data);
}
