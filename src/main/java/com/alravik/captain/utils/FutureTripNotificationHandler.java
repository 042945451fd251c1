/*
 * A single-method callback that receives a parsed TripNotificationResponse.
 */
package com.alravik.captain.utils;

import com.alravik.captain.model.response.TripNotificationResponse;

public interface FutureTripNotificationHandler {
    void onNotificationReceived(TripNotificationResponse notificationResponse);
}
