// Stand-in for OneSignal's OSNotificationPayload: the data a push carries.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {

    public JSONObject additionalData;
}
