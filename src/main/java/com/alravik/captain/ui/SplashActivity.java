package com.alravik.captain.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Launcher, also opened by the dashboard's status-bar notification. DashboardActivity itself routes
 * to login, to the profile check or into the app, so this only opens it. When the app is already
 * running, the splash sits on top of the open screen and just closes to show it again.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTaskRoot()) {
            startActivity(new Intent(this, DashboardActivity.class));
        }
        finish();
    }
}
