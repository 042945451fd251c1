package com.alravik.captain;

import android.app.Activity;
import android.widget.EditText;

import com.alravik.captain.ui.DashboardActivity;
import com.alravik.captain.utils.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubhost.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    private static final String PHONE = "01711000001";

    @Before
    public void driver() throws Exception {
        Host.device();
        Host.server("driver/register", "phone", PHONE, "name", "Rahim", "password", "secret1", "v_type", "car", "referral_code", "");
        Host.server("sim/verify_driver", "phone", PHONE);
    }

    @Test
    public void verifiedDriverLogsInToTheDashboard() throws Exception {
        Activity login = Host.launch();
        ((EditText) login.findViewById(R.id.loginPhoneTv)).setText(PHONE);
        ((EditText) login.findViewById(R.id.loginPassTv)).setText("secret1");
        login.findViewById(R.id.login_btn).performClick();
        Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity shown = Host.follow(login);
        assertEquals(DashboardActivity.class, shown.getClass());
        assertTrue(DataManager.isUserLoggedIn(shown));
        assertTrue(DataManager.isUserOnline(shown));
    }
}
