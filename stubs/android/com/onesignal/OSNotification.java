// Stand-in for OneSignal's OSNotification: a push as it arrives.
package com.onesignal;

public class OSNotification {

    public OSNotificationPayload payload = new OSNotificationPayload();
}
