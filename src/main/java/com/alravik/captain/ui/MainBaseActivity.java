/*
 * Activity subclass whose only addition is debug logging of the pause, stop and destroy callbacks,
 * each logged after the superclass call returns.
 */
package com.alravik.captain.ui;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class MainBaseActivity extends AppCompatActivity {
    /**
     * Fixed to this class's own name, so a subclass still logs under MainBaseActivity.
     */
    private String myTag = MainBaseActivity.class.getSimpleName();


    @Override
    protected void onStop() {
        super.onStop();
        Log.d( myTag, "onStop" );
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d( myTag, "onDestroy" );
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d( myTag, "onPause" );
    }

}
