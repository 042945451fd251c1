/*
 * Screen with an online/offline switch and a list of today's top entries by earnings or by trip
 * count, shown inside BaseActivity's drawer layout. onCreate depends on BaseActivity.onCreate
 * having created vDrawerLayout; it inflates this screen's layout into it and registers itself as
 * DakoApplication.currentActivity for the drawer's same-screen checks. Choosing a segment resolves
 * a city and asks CaptainPresenter for that segment's list, and topTenTripsReceived fills the list
 * from a response. The switch state is stored through DataManager and reported through
 * Utils.updateUserStatus, and onResume applies the stored state again.
 */
package com.alravik.captain.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.alravik.captain.DakoApplication;
import com.alravik.captain.R;
import com.alravik.captain.adapters.TopListAdapter;
import com.alravik.captain.model.User;
import com.alravik.captain.model.response.AreaResponse;
import com.alravik.captain.model.response.TodayTopTenTripResponse;
import com.alravik.captain.presenter.CaptainPresenter;
import com.alravik.captain.utils.DataManager;
import com.alravik.captain.utils.Utils;
import com.alravik.captain.view.TabBarClickCallback;
import com.alravik.captain.view.TabView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;

public class CaptainActivity extends BaseActivity implements View.OnClickListener {

    public SmoothProgressBar loadingAnimationBar;
    private CaptainPresenter presenter;
    private TextView todayTopEarnTv, topTripTv, earningTv, onlineOfflineTv;
    private TextView nameTv;
    private ListView topListView;
    private Switch onlineOfflineSwitch;

    private String TAG = "CaptainActivity";
    /**
     * 0 selects the earnings list; segmentPressed treats any other value as the trip-count list.
     */
    int selectedSegment = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // The drawer in BaseActivity compares against this to avoid restarting the screen already
        // shown.
        DakoApplication.currentActivity = this;

        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inserting at index 0 makes this content the drawer layout's first child, which is where
        // DrawerLayout expects its main content, so the drawer view draws above it.
        View contentView = inflater.inflate(R.layout.activity_captain, null, false);
        vDrawerLayout.addView(contentView, 0);

        Utils.setDriverNoOnCall(this);

        loadingAnimationBar = (SmoothProgressBar)findViewById(R.id.loadingAnimationBar);
        if(loadingAnimationBar != null) {

            loadingAnimationBar.progressiveStart();
        }
        TextView notiTv = (TextView) findViewById(R.id.notificationTv);
        // The badge shows the counter only when it is positive; zero or a negative value leaves it
        // empty.
        if (Utils.notificationCounter > 0) {
            notiTv.setTypeface(Utils.fontRobotoBold());
            notiTv.setText(String.valueOf(Utils.notificationCounter));
        } else {
            notiTv.setText("");
        }

        presenter=new CaptainPresenter(this);
        TabView tabBar = (TabView) findViewById(R.id.tab_bar);


        // Each tab opens its screen through showIntent without finishing this one, so back returns
        // here from the opened screen.
        tabBar.tabClickCallback = new TabBarClickCallback() {
            @Override
            public void onTabButtonClicked(int button) {
                Log.d(TAG, String.valueOf(button));
                switch (button) {
                    case R.id.home_btn:
                        Intent intent = new Intent(CaptainActivity.this, DashboardActivity.class);
                        CaptainActivity.this.showIntent(intent);
                        break;
                    case R.id.earning_btn:

                        intent = new Intent(CaptainActivity.this, EarningActivity.class);
                        CaptainActivity.this.showIntent(intent);
                        break;
                    case R.id.refreal_btn:

                        intent = new Intent(CaptainActivity.this, ReferalActivity.class);
                        CaptainActivity.this.showIntent(intent);
                        break;
                    case R.id.settings_btn:

                        intent = new Intent(CaptainActivity.this, SettingsActivity.class);
                        CaptainActivity.this.showIntent(intent);
                        break;
                }
            }
        };


        todayTopEarnTv = (TextView) findViewById(R.id.topEarningTv);
        topTripTv = (TextView) findViewById(R.id.topTripTv);
        nameTv = (TextView) findViewById(R.id.topNameTv);
        earningTv = (TextView) findViewById(R.id.topEarnTv);
        topListView = (ListView) findViewById(R.id.topListView);
        onlineOfflineSwitch = (Switch)findViewById(R.id.online_offline_switch);
        onlineOfflineTv = (TextView)findViewById(R.id.online_offline_tv);


        onlineOfflineTv.setTypeface(Utils.fontArialNarrowRegular());

        // This runs before the listener is attached, so the setChecked inside setOnlineOfflineText
        // cannot call back into it.
        setOnlineOfflineText(DataManager.isUserOnline(CaptainActivity.this));

        // Every toggle, whether by the user or by setChecked, goes through setOnlineOfflineText,
        // which stores and reports the new state.
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                setOnlineOfflineText(isChecked);

            }
        };

        onlineOfflineSwitch.setOnCheckedChangeListener(onCheckedChangeListener);

        // The screen opens on the earnings segment, which also starts the first list request.
        segmentPressed(0);

    }

    public void startLoadingAnimation() {
        loadingAnimationBar.progressiveStart();
        loadingAnimationBar.setVisibility(View.VISIBLE);
    }

    public void stopLoadingAnimation() {
        loadingAnimationBar.progressiveStop();
        loadingAnimationBar.setVisibility(View.GONE);
    }

    /**
     * FLAG_ACTIVITY_NO_ANIMATION together with overridePendingTransition(0, 0) makes the tab
     * switch happen without a transition.
     */
    public void showIntent(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * For a disabled user the switch is forced off, while the stored state and the label stay as
     * they were. That setChecked(false) can fire the listener once more, and the re-entry stops
     * because the state no longer changes. For any other user the state is stored and sent, and
     * the label rebuilt; setChecked with an unchanged value does not notify, so there is no loop.
     */
    public void setOnlineOfflineText(Boolean isChecked){

        User user = DataManager.getUser(CaptainActivity.this);

        // A disabled user is always kept offline
        if(user.isDisabled == 1){

            onlineOfflineSwitch.setChecked(false);

        }else {

            DataManager.setUserOnline(CaptainActivity.this,isChecked);



            Utils.updateUserStatus(this, isChecked);

            // The label is built as HTML font tags and rendered by Html.fromHtml: grey prefix with
            // red offline text by default, replaced by green online text when checked.
            String statusText = "<font color=#a0a0a0>" + getResources().getString(R.string.you_are) + "</font> <font color=#ee3538>" + getResources().getString(R.string.offline) + "</font>";
            if (isChecked) {
                statusText = "<font color=#a0a0a0>" + getResources().getString(R.string.you_are) + "</font> <font color=#03870e>" + getResources().getString(R.string.online) + "</font>";

            }
            onlineOfflineSwitch.setChecked(isChecked);

            onlineOfflineTv.setText(Html.fromHtml(statusText));
        }

    }

    /**
     * Both segments reset their backgrounds before highlighting one. The city starts as "Dhaka",
     * is replaced by the user's saved city if present, and then by the area found for the last
     * known location. For example, a saved city with no location fix sends the saved city, and a
     * fix inside a known area sends that area's city.
     */
    public void segmentPressed(int segment) {
        selectedSegment = segment;

        todayTopEarnTv.setBackground(getResources().getDrawable(R.drawable.in_active_background));
        topTripTv.setBackground(getResources().getDrawable(R.drawable.in_active_background));
        if (segment == 0) {
            todayTopEarnTv.setBackground(getResources().getDrawable(R.drawable.active_background));
            earningTv.setText(getResources().getString(R.string.earning_top));

            User user = DataManager.getUser(this);

            String cityName = "Dhaka";
            if (user.cityName != null) {
                cityName = user.cityName;
            }

            if (DakoApplication.mLastKnownLocation != null) {

                AreaResponse.AreaLatLng response = Utils.currentAreaForLatLong(this, DakoApplication.mLastKnownLocation.getLatitude(), DakoApplication.mLastKnownLocation.getLongitude());
                if (response != null) {

                    cityName = response.cityName;
                }

            }

            // The trailing true marks the earnings request; the trip request below passes false.
            presenter.getTopTodayEarning(user.token, cityName, true);

        } else {
            topTripTv.setBackground(getResources().getDrawable(R.drawable.active_background));
            earningTv.setText(getResources().getString(R.string.trips_top));

            User user = DataManager.getUser(this);

            String cityName = "Dhaka";
            if (user.cityName != null) {
                cityName = user.cityName;
            }

            if (DakoApplication.mLastKnownLocation != null) {

                AreaResponse.AreaLatLng response = Utils.currentAreaForLatLong(this, DakoApplication.mLastKnownLocation.getLatitude(), DakoApplication.mLastKnownLocation.getLongitude());
                if (response != null) {
                    cityName = response.cityName;
                }
            }
            presenter.getTopTodayTripsCount(user.token, cityName, false);

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.menu_button:
                // The menu data is reloaded each time the drawer is opened from this button.
                if (vDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    vDrawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    vDrawerLayout.openDrawer(GravityCompat.START);
                    vLeftDrawerView.loadMenuData(this);
                }
                break;
            case R.id.menu_notification_button:

                Intent intent = new Intent(this, NotificationActivity.class);
                startActivity(intent);
                break;
            case R.id.topEarningTv:
                segmentPressed(0);
                break;
            case R.id.topTripTv:
                segmentPressed(1);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, String.valueOf(DataManager.isUserOnline(CaptainActivity.this)));

        setOnlineOfflineText(DataManager.isUserOnline(CaptainActivity.this));

    }

    /**
     * Without a call to super, back never leaves this screen; it only closes an open drawer.
     */
    @Override
    public void onBackPressed() {

        if (vDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            vDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * A null trips field leaves the current list untouched. Otherwise the trips are copied into a
     * new list and a new adapter replaces the old one on each call, with isEarning passed through
     * to it.
     */
    public void topTenTripsReceived(TodayTopTenTripResponse response, boolean isEarning) {

        if (response.trips != null) {
            ArrayList<TodayTopTenTripResponse.Trip> trips = new ArrayList<>();
            trips.addAll(response.trips);
            TopListAdapter adapter = new TopListAdapter(CaptainActivity.this, trips, isEarning);
            topListView.setAdapter(adapter);
        }


    }
}
