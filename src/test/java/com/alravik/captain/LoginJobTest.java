/*
 * Registers a verified bike driver on the host server before the test, then logs in through the
 * app's login screen and checks the screen that opens, the vehicle tag set in OneSignal and the
 * login and online flags that DataManager keeps.
 */
package com.alravik.captain;

import android.app.Activity;

import com.alravik.captain.ui.DashboardActivity;
import com.alravik.captain.utils.DataManager;
import com.alravik.captain.utils.Utils;
import com.onesignal.OneSignal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubhost.Host;

import static com.alravik.captain.Steps.loggedIn;
import static com.alravik.captain.Steps.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    private static final String PHONE = "01711000001";

    @Before
    public void driver() throws Exception {
        Host.device();
        register(PHONE, "Rahim", true, "bike");
        // The selection starts as CAR, unlike the registered bike, so the "bike" tag checked below
        // must come from the login rather than from this starting value.
        DakoApplication.selectedVehicle = Utils.VehicleType.CAR;
    }

    @Test
    public void verifiedBikeDriverLogsInToTheDashboardTaggedAsABike() throws Exception {
        Activity shown = loggedIn(PHONE);
        assertEquals(DashboardActivity.class, shown.getClass());
        assertEquals("bike", OneSignal.getTags().get("v_type"));
        assertTrue(DataManager.isUserLoggedIn(shown));
        assertTrue(DataManager.isUserOnline(shown));
    }
}
