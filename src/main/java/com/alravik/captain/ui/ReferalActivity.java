/*
 * Shows the driver's referral code inside the drawer shell inherited from BaseActivity, lets the
 * driver share an invite text, and carries the online/offline switch and the bottom tab bar.
 * onCreate inflates the referal layout into that drawer, binds the views, and wires the switch and
 * the tab callbacks. setOnlineOfflineText is the single path that stores, forwards and displays
 * the online state, and both onCreate and onResume run it from the stored value. Tab presses go
 * through showIntent, while menu, notification and invite clicks are handled in onClick.
 */
package com.alravik.captain.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alravik.captain.DakoApplication;
import com.alravik.captain.R;
import com.alravik.captain.model.User;
import com.alravik.captain.utils.DataManager;
import com.alravik.captain.utils.Utils;
import com.alravik.captain.view.TabBarClickCallback;
import com.alravik.captain.view.TabView;

/**
 * onClick handles the menu, notification and invite ids, but this activity sets no click listeners
 * in code, so those clicks reach it only through the layout.
 */
public class ReferalActivity extends BaseActivity implements View.OnClickListener{

    private TextView referralCodeTv, titleTv, descriptionTv, onlineOfflineTv;
    private Button inviteButton;
    private String TAG = "ReferalActivity";
    private Switch onlineOfflineSwitch;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stores this screen in the application-wide static field, which keeps pointing here until
        // something else assigns it.
        DakoApplication.currentActivity = this;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent and inserted at index 0, because a DrawerLayout
        // treats its first child as the main content, drawn beneath the drawer panel.
        View contentView = inflater.inflate(R.layout.activity_referal, null, false);
        vDrawerLayout.addView(contentView, 0);

        // The spacer is sized to the measured status bar height so the content below starts clear
        // of the bar.
        LinearLayout statusBarLayout = (LinearLayout) findViewById(R.id.status_bar_bg_layout);
        ViewGroup.LayoutParams statusBarParams = statusBarLayout.getLayoutParams();
        statusBarParams.height = Utils.getStatusBarHeight(ReferalActivity.this);
        statusBarLayout.setLayoutParams(statusBarParams);

        Utils.setDriverNoOnCall(ReferalActivity.this);

        referralCodeTv = (TextView) findViewById(R.id.referal_code_tv);
        titleTv = (TextView) findViewById(R.id.referal_title_tv);
        descriptionTv = (TextView) findViewById(R.id.referal_description_tv);
        inviteButton = (Button) findViewById(R.id.invite_btn);

        descriptionTv.setTypeface(Utils.fontArialNarrowRegular());
        titleTv.setTypeface(Utils.fontArialNarrowRegular());
        inviteButton.setTypeface(Utils.fontArialNarrowRegular());


        onlineOfflineSwitch = (Switch) findViewById(R.id.online_offline_switch);
        onlineOfflineTv = (TextView) findViewById(R.id.online_offline_tv);
        onlineOfflineTv.setTypeface(Utils.fontArialNarrowRegular());
        // Restores the saved state; this also persists and forwards it, and onResume repeats the
        // same call right after creation.
        setOnlineOfflineText(DataManager.isUserOnline(ReferalActivity.this));



        // The listener calls setOnlineOfflineText, which calls setChecked again; a Switch only
        // notifies on a real change, so that second call does not loop.
        onlineOfflineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setOnlineOfflineText(isChecked);
            }
        });


        TextView notiTv = (TextView) findViewById(R.id.notificationTv);
        // The badge shows the shared counter only when it is positive; zero or a negative value
        // clears the text.
        if (Utils.notificationCounter > 0){
            notiTv.setTypeface(Utils.fontRobotoBold());
            notiTv.setText(String.valueOf(Utils.notificationCounter));
        }else {
            notiTv.setText("");
        }


        TabView custombar = (TabView) findViewById(R.id.tab_bar);

        // Each listed tab id opens its screen without animation; any other id is only logged.
        custombar.tabClickCallback = new TabBarClickCallback() {
            @Override
            public void onTabButtonClicked(int id) {
                Log.d(TAG, String.valueOf(id));
                switch (id) {
                    case R.id.captain_btn:

                        final Intent captain_intent = new Intent(ReferalActivity.this, CaptainActivity.class);
                        showIntent(captain_intent);
                        break;
                    case R.id.home_btn:

                        final Intent home_intent = new Intent(ReferalActivity.this, DashboardActivity.class);
                        showIntent(home_intent);
                        break;
                    case R.id.earning_btn:

                        final Intent earning_intent = new Intent(ReferalActivity.this, EarningActivity.class);
                        showIntent(earning_intent);
                        break;
                    case R.id.settings_btn:

                        final Intent setting_intent = new Intent(ReferalActivity.this, SettingsActivity.class);
                        showIntent(setting_intent);
                        break;

                }
            }
        };

        // The code view keeps its layout text when there is no stored user or the user has no
        // referral code.
        User user = DataManager.getUser(ReferalActivity.this);
        if ( user != null && user.referralCode != null ) {
            referralCodeTv.setText(user.referralCode);
        }

    }


    /**
     * Persists the flag, forwards it through Utils.updateUserStatus, syncs the switch and builds a
     * two-colour label: a grey prefix plus a red offline word or a green online word. The Boolean
     * is unboxed in the if test, so callers must pass a non-null value.
     */
    public void setOnlineOfflineText (Boolean isOnline) {

        DataManager.setUserOnline(ReferalActivity.this, isOnline);
        Utils.updateUserStatus(ReferalActivity.this,isOnline);
        String text = "<font color=#a0a0a0>" + getResources().getString(R.string.you_are) + "</font> <font color=#ee3538>" + getResources().getString(R.string.offline) + "</font>";

        if (isOnline)
            text = "<font color=#a0a0a0>" + getResources().getString(R.string.you_are) + "</font> <font color=#03870e>" + getResources().getString(R.string.online) + "</font>";

        // Set before the label; when this runs from the listener the switch already matches, so no
        // further change event fires.
        onlineOfflineSwitch.setChecked(isOnline);
        onlineOfflineTv.setText(Html.fromHtml(text));
    }


    /**
     * The no-animation flag plus zero transition resources make tab switches appear instant; this
     * activity is not finished, so it stays on the back stack.
     */
    public void showIntent(final Intent intent){
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(0,0);
    }

    /**
     * A plain-text ACTION_SEND is started directly, without a chooser, and carries a fixed
     * promotional line, not the driver's referral code.
     */
    public  void showShareSheet () {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Check out this App! - http://www.rideapp.example");
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_button:

                // Menu data is reloaded on each open, never on close.
                if (vDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    vDrawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    vDrawerLayout.openDrawer(GravityCompat.START);
                    vLeftDrawerView.loadMenuData(ReferalActivity.this);
                }

                break;
            case R.id.menu_notification_button:
                Intent notiIntent = new Intent(ReferalActivity.this, NotificationActivity.class);
                startActivity(notiIntent);
                break;

            case R.id.invite_btn:
                showShareSheet();

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, String.valueOf(DataManager.isUserOnline(ReferalActivity.this)));
        setOnlineOfflineText(DataManager.isUserOnline(ReferalActivity.this));
    }

    @Override
    public void onBackPressed() {
        // Back only closes an open drawer; super is never called, so with the drawer shut back
        // does nothing and the screen is left only through other navigation.
        if (vDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            vDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }
}
