// Stand-in for OneSignal's OSPermissionSubscriptionState: gives this device's subscription.
package com.onesignal;

/**
 * Unlike OneSignal's, this stub lacks permission state.
 */
public class OSPermissionSubscriptionState {

    private final OSSubscriptionState subscriptionStatus;

    OSPermissionSubscriptionState(OSSubscriptionState subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public OSSubscriptionState getSubscriptionStatus() {
        return subscriptionStatus;
    }
}
