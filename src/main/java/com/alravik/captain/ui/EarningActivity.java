/*
 * Shows a driver's earnings in three switchable panels (today, lifetime and trip history) inside
 * the drawer layout that the base activity provides. segmentPressed hides all panels, shows one
 * and asks HistoryPresenter for that panel's data with the stored user's token. The public
 * todayHistoryGotReceived, lifeTimeHistoryGotReceived and tripHistoryDidReceived methods take the
 * response objects and write them into the views. The bottom tab bar, the menu button and the
 * online switch treat a user whose isDisabled is 1 specially: such a user can only go home and is
 * kept offline. initViews has to bind every field before the switch, the status text or any
 * segment is used.
 */
package com.alravik.captain.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.alravik.captain.DakoApplication;
import com.alravik.captain.R;
import com.alravik.captain.adapters.TripHistoryAdapter;
import com.alravik.captain.model.Trip;
import com.alravik.captain.model.User;
import com.alravik.captain.model.response.LifeTimeHistoryResponse;
import com.alravik.captain.model.response.TodayHistoryResponse;
import com.alravik.captain.presenter.HistoryPresenter;
import com.alravik.captain.utils.DataManager;
import com.alravik.captain.utils.Utils;
import com.alravik.captain.view.TabBarClickCallback;
import com.alravik.captain.view.TabView;
import com.google.gson.Gson;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Each click on a handled view goes through onClick, which dispatches on the view id to the menu,
 * notification, segment, wallet and week-bar actions.
 */
public class EarningActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag for the Log.d calls in the tab callback and in tripReportBtnPressed.
     */
    public String TAG = "EarningActivity";

    /*UI Componnents*/
    private ListView tripsListView;
    /**
     * The three panels below are mutually exclusive; segmentPressed keeps exactly one of them
     * visible.
     */
    private ScrollView todayScrollView;
    private ScrollView lifeTimeScrollView;
    private ConstraintLayout tripHistoryLayout;

    /*Header*/
    public SmoothProgressBar loadingAnimationBar;

    /*Today*/
    private Switch onlineOfflineSwitch;
    /**
     * Shows "you are" plus a coloured online or offline word, built as HTML in
     * setOnlineOfflineText.
     */
    private TextView onlineOfflineTv;
    /**
     * Today panel: only the *AmountTv fields and bonusConditionTv are written by
     * todayHistoryGotReceived; the plain label fields are only bound in initViews.
     */
    private TextView commisonBonusTv;
    private TextView commisionBonusAmountTv;
    private TextView todayEarnTv;
    private TextView todayEarnAmountTv;
    private TextView avgCommisionTv;
    private TextView avgCommisionAmountTv;
    private TextView totalFareTv;
    private TextView totalFareAmountTv;
    private TextView prioCommisionTv;
    private TextView prioCommisionAmountTv;
    private TextView proCommitionDetailsTv;
    private TextView tripCompleteTv;
    private TextView tripCompleteAmountTv;
    private TextView bonusTv;
    private TextView bonusAmountTv;
    private TextView bonusConditionTv;
    private TextView tripConfirmCancelTv;
    private TextView confirmCancelAmountTv;

    /*Life Time*/
    private TextView dueTotalTv;
    /**
     * Lifetime panel values, filled by lifeTimeHistoryGotReceived; dueTotalAmountTv is bound to
     * the view id dueTotalAmountChangedTv.
     */
    private TextView dueTotalAmountTv;
    private TextView seeDetailDueTv;
    private TextView thisMonthEarnTv;
    private TextView thisMonthAmountTv;
    private TextView walletTv;
    private TextView walletAmountTv;
    private TextView seeDetailWalletTv;
    private TextView lifeTimeEarningTv;
    private TextView lifeTimeEarningAmountTv;
    private TextView ratingTv;
    private TextView ratingAmountTv;
    private TextView lifeTimeTripCompleteTv;
    private TextView lifeTimeTripCompleteAmountTv;
    private TextView confirmCancelAmountLifeHistoryTV;

    private TextView lastMonthDutyTv;
    /**
     * Shows the previous and current month duty day counts as one string.
     */
    private TextView dutyAmountTv;
    private TextView lastMonthEarnTv;
    private TextView lastMonthEarnAmountTv;
    private TextView satudayTv;
    /**
     * Each *BarTv is a week bar: lifeTimeHistoryGotReceived sets its layout weight from that day's
     * amount, and earningBarPressed recolours it to mark the selection.
     */
    private TextView satBarTv;
    private TextView satAmountTv;
    private TextView sundayTv       ;
    private TextView sunBarTv       ;
    private TextView sunAmountTv    ;
    private TextView mondayTv       ;
    private TextView monBarTv       ;
    private TextView monAmountTv    ;
    private TextView tuesdayTv      ;
    private TextView tueBarTv       ;
    private TextView tueAmountTv    ;
    private TextView wednesdayTv    ;
    private TextView wedBarTv       ;
    private TextView wedAmountTv    ;
    private TextView thursdayTv     ;
    private TextView thuBarTv       ;
    private TextView thuAmountTv    ;
    private TextView fridayTv       ;
    private TextView friBarTv       ;
    private TextView friAmountTv    ;

    /**
     * Segment tabs; segmentPressed swaps their active and inactive backgrounds.
     */
    private TextView todayHistoryTv;
    private TextView lifetimeHostoryTv;
    private TextView tripHistoryTv;


    /**
     * Created in onCreate before the first segmentPressed call, which needs it to request data.
     */
    private HistoryPresenter presenter;

    /**
     * Written by segmentPressed and not read anywhere else in this class.
     */
    int selectedSegment = 0;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores this activity in the application-wide static field as soon as it is created.
        DakoApplication.currentActivity = this;

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root view's layout_* attributes are not applied until it
        // is added to the drawer below.
        View contentView = inflater.inflate(R.layout.activity_earning, null, false);


        // Adding Activity View to Left DrawerView
        vDrawerLayout.addView(contentView, 0);
        // Runs before initViews, so it cannot rely on this class's view fields.
        Utils.setDriverNoOnCall(this);

        // The null check lets the layout omit the bar here, although the start and stop helpers do
        // not repeat the check.
        loadingAnimationBar=(SmoothProgressBar) findViewById(R.id.loadingAnimationBar);
        if (loadingAnimationBar!=null){
            loadingAnimationBar.progressiveStart();
        }


        // Must run before the notification badge, the switch listener, setOnlineOfflineText and
        // segmentPressed, all of which dereference fields bound here.
        this.initViews();
        TextView notiTv = (TextView)findViewById(R.id.notificationTv);
        // Badge text comes from a static counter; a count of zero or less clears the text instead
        // of showing "0".
        if (Utils.notificationCounter > 0) {

            notiTv.setTypeface(Utils.fontRobotoBold());
            notiTv.setText(String.valueOf(Utils.notificationCounter));
        }else {
            notiTv.setText("");
        }

        presenter = new HistoryPresenter(this);
        TabView tabBar = (TabView) findViewById(R.id.tab_bar);
        // Only the home tab ignores the disabled flag; the captain, settings and referral tabs do
        // nothing when isDisabled is 1.
        tabBar.tabClickCallback = new TabBarClickCallback() {
            @Override
            public void onTabButtonClicked(int tabResId) {

                Log.d(TAG,String.valueOf(tabResId));

                Intent intent;
                // The user is re-read on every tap, so a change to the disabled flag takes effect
                // without reopening the screen.
                User user = DataManager.getUser(EarningActivity.this);
                switch (tabResId) {
                    case R.id.captain_btn:
                        if(user.isDisabled != 1){
                            intent = new Intent(EarningActivity.this, CaptainActivity.class);
                            showIntent(intent);
                        }
                        break;
                    case R.id.settings_btn:
                        if(user.isDisabled != 1){
                            intent = new Intent(EarningActivity.this, SettingsActivity.class);
                            showIntent(intent);
                        }
                        break;
                    case R.id.refreal_btn:
                        if(user.isDisabled != 1){
                            intent = new Intent(EarningActivity.this, ReferalActivity.class);
                            showIntent(intent);
                        }
                        break;
                    case R.id.home_btn:
                        intent = new Intent(EarningActivity.this, DashboardActivity.class);
                        showIntent(intent);
                        break;
                    default:
                        break;
                }
            }
        };

        // Applies the stored online state before the listener is attached, so this first
        // setChecked does not fire it; it still writes the state back and calls
        // Utils.updateUserStatus each time the screen is created.
        this.setOnlineOfflineText(DataManager.isUserOnline(this));
        // Toggling calls setOnlineOfflineText, whose setChecked with the same value does not
        // re-fire; for a disabled user, turning it on fires once with true, gets forced to false,
        // fires again with false, and stops there.
        onlineOfflineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setOnlineOfflineText(isChecked);
            }
        });
        // Opens on the Today panel, which also starts its first data request.
        segmentPressed(0);

    }

    /**
     * Shows and animates the header bar; pairs with stopLoadingAnimation, which stops it and
     * removes it from the layout with GONE.
     */
    public void startLoadingAnimation(){
        loadingAnimationBar.progressiveStart();
        loadingAnimationBar.setVisibility(View.VISIBLE);
    }
    public void stopLoadingAnimation(){
        loadingAnimationBar.progressiveStop();
        loadingAnimationBar.setVisibility(View.GONE);
    }

    /**
     * The no-animation flag together with overridePendingTransition(0, 0) after startActivity
     * makes tab switches appear instantly; the menu and wallet actions in onClick use plain
     * startActivity and keep the default transition.
     */
    public void showIntent(Intent i)
    {
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); //this make start new activity no animation

        startActivity(i);
        overridePendingTransition(0, 0); //Stop activity transition
    }
    /**
     * For a disabled user this only forces the switch off; the stored state, the server update and
     * the label are left untouched. status must be non-null because the if unboxes it.
     */
    public void setOnlineOfflineText(Boolean status){

        User user = DataManager.getUser(this);
        if (user.isDisabled == 1){
            onlineOfflineSwitch.setChecked(false);
        }else {
            DataManager.setUserOnline(this,status);
            Utils.updateUserStatus(this,status);
            // Starts as the grey "you are" plus a red offline word and is replaced by the green
            // online version when status is true.
            String htmlStr = "<font color=#a0a0a0>"+ getResources().getString(R.string.you_are) +"</font> <font color=#ee3538>"+getResources().getString(R.string.offline)+"</font>";

            if (status) {
                htmlStr = "<font color=#a0a0a0>"+ getResources().getString(R.string.you_are) +"</font> <font color=#03870e>"+getResources().getString(R.string.online)+"</font>";

            }
            onlineOfflineSwitch.setChecked(status);
            onlineOfflineTv.setText(Html.fromHtml(htmlStr));
        }
    }

    /**
     * Tag 0 selects Today, 1 selects Lifetime, and any other value selects trip history. Every
     * call hides all three panels, shows one, swaps the tab backgrounds and sends a fresh request,
     * even when the same tab is pressed again.
     */
    public void segmentPressed(int selectedTag){
        selectedSegment = selectedTag;
        User user = DataManager.getUser(this);
        if (selectedTag == 0){
            todayScrollView.setVisibility(View.GONE);
            lifeTimeScrollView.setVisibility(View.GONE);
            tripHistoryLayout.setVisibility(View.GONE);

            todayHistoryTv.setBackground(getResources().getDrawable(R.drawable.active_background));
            lifetimeHostoryTv.setBackground(getResources().getDrawable(R.drawable.in_active_background));
            // In this branch the trip tab takes the dark inactive background, while in the trip
            // branch the lifetime tab takes it instead.
            tripHistoryTv.setBackground(getResources().getDrawable(R.drawable.in_active_dark_background));
            todayScrollView.setVisibility(View.VISIBLE);
            presenter.getTodayHistory(user.token);

        }
        else if (selectedTag == 1){
            todayScrollView.setVisibility(View.GONE);
            lifeTimeScrollView.setVisibility(View.GONE);
            tripHistoryLayout.setVisibility(View.GONE);
            todayHistoryTv.setBackground(getResources().getDrawable(R.drawable.in_active_background));
            lifetimeHostoryTv.setBackground(getResources().getDrawable(R.drawable.active_background));
            tripHistoryTv.setBackground(getResources().getDrawable(R.drawable.in_active_dark_background));
            lifeTimeScrollView.setVisibility(View.VISIBLE);
            presenter.getLifeTimeHistory(user.token);

        }
        else {
            todayScrollView.setVisibility(View.GONE);
            lifeTimeScrollView.setVisibility(View.GONE);
            tripHistoryLayout.setVisibility(View.GONE);
            todayHistoryTv.setBackground(getResources().getDrawable(R.drawable.in_active_background));
            lifetimeHostoryTv.setBackground(getResources().getDrawable(R.drawable.in_active_dark_background));
            tripHistoryTv.setBackground(getResources().getDrawable(R.drawable.active_background));
            tripHistoryLayout.setVisibility(View.VISIBLE);
            // The list is only replaced when tripHistoryDidReceived gets the result, so until then
            // the previous adapter stays in place.
            presenter.getTripHistory(user.token);

        }
    }
    @Override
    public void onClick(View view) {
        User user = DataManager.getUser(EarningActivity.this);
        Intent intent;
        switch (view.getId()){
            case R.id.menu_button:
                if(user.isDisabled != 1){
                    // Toggles the start drawer and reloads its menu data only on opening, so the
                    // menu is refreshed every time it is shown.
                    if (vDrawerLayout.isDrawerOpen(Gravity.START)) {
                        vDrawerLayout.closeDrawer(Gravity.START);
                    } else {
                        vDrawerLayout.openDrawer(Gravity.START);
                        vLeftDrawerView.loadMenuData(this);
                    }
                }
                break;
            case R.id.menu_notification_button:
                intent = new Intent(this,NotificationActivity.class);
                this.startActivity(intent);
                break;
            // The three segment tabs map to tags 0, 1 and 2 of segmentPressed.
            case R.id.todayHistoryTv:
                this.segmentPressed(0);
                break;
            case R.id.lifetimeHistoryTv:
                this.segmentPressed(1);
                break;
            case R.id.tripHistoryTv:
                this.segmentPressed(2);
                break;
            // Both the due row and the wallet row open WalletDetailActivity; the boolean extra
            // "isDue" is true here and false for the wallet row.
            case R.id.dueLLayout:

                intent = new Intent(EarningActivity.this,WalletDetailActivity.class);
                intent.putExtra("isDue", true);
                this.startActivity(intent);


                break;
            case R.id.wallerLLayout:
                intent = new Intent(EarningActivity.this,WalletDetailActivity.class);
                intent.putExtra("isDue", false);
                this.startActivity(intent);

                break;
            // Each bar click passes its own id on, so earningBarPressed can highlight that bar
            // alone.
            case R.id.satBarTv:
                this.earningBarPressed(R.id.satBarTv);
                break;
            case R.id.sunBarTv:
                this.earningBarPressed(R.id.sunBarTv);

                break;
            case R.id.monBarTv:
                this.earningBarPressed(R.id.monBarTv);

                break;
            case R.id.tueBarTv:
                this.earningBarPressed(R.id.tueBarTv);

                break;
            case R.id.wedBarTv:
                this.earningBarPressed(R.id.wedBarTv);
                break;
            case R.id.thuBarTv:
                this.earningBarPressed(R.id.thuBarTv);
                break;
            case R.id.friBarTv:
                this.earningBarPressed(R.id.friBarTv);
                break;
            default:
                break;
        }

    }
    @Override
    public void onBackPressed() {
        if (vDrawerLayout.isDrawerOpen(Gravity.START)) {
            vDrawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * Binds every view field by id, so it must run after the content view is added to the drawer.
     * Only the three tabs and the status label get a custom font here; bonusTv is bound to the id
     * secondLineTv.
     */
    public void initViews(){
        todayScrollView = (ScrollView)findViewById(R.id.todayScrollView);
        lifeTimeScrollView = (ScrollView)findViewById(R.id.lifeTimeScrollView);
        tripHistoryLayout = (ConstraintLayout)findViewById(R.id.tripHistoryLayout) ;
        tripsListView = (ListView)findViewById(R.id.tripHistoryListView);

        todayHistoryTv = (TextView)findViewById(R.id.todayHistoryTv);
        lifetimeHostoryTv = (TextView)findViewById(R.id.lifetimeHistoryTv);
        tripHistoryTv = (TextView)findViewById(R.id.tripHistoryTv);
        todayHistoryTv.setTypeface(Utils.fontArialNarrowRegular());
        lifetimeHostoryTv.setTypeface(Utils.fontArialNarrowRegular());
        tripHistoryTv.setTypeface(Utils.fontArialNarrowRegular());
        onlineOfflineSwitch = (Switch)findViewById(R.id.online_offline_switch);
        onlineOfflineTv = (TextView)findViewById(R.id.online_offline_tv);
        onlineOfflineTv.setTypeface(Utils.fontArialNarrowRegular());
        commisonBonusTv = (TextView)findViewById(R.id.commisonBonusTv);
        commisionBonusAmountTv =(TextView)findViewById(R.id.commisionBonusAmountTv);
        todayEarnTv =(TextView)findViewById(R.id.todayEarnTv);
        todayEarnAmountTv =(TextView)findViewById(R.id.todayEarnAmountTv);
        avgCommisionTv =(TextView)findViewById(R.id.avgCommisionTv);
        avgCommisionAmountTv =(TextView)findViewById(R.id.avgCommisionAmountTv);
        totalFareTv =(TextView)findViewById(R.id.totalFareTv);
        totalFareAmountTv =(TextView)findViewById(R.id.totalFareAmountTv);
        prioCommisionTv =(TextView)findViewById(R.id.prioCommisionTv);
        prioCommisionAmountTv =(TextView)findViewById(R.id.prioCommisionAmountTv);
        proCommitionDetailsTv =(TextView)findViewById(R.id.proCommitionDetailsTv);
        tripCompleteTv =(TextView)findViewById(R.id.tripCompleteTv);
        tripCompleteAmountTv =(TextView)findViewById(R.id.tripCompleteAmountTv);
        bonusTv =(TextView)findViewById(R.id.secondLineTv);
        bonusAmountTv =(TextView)findViewById(R.id.bonusAmountTv);
        bonusConditionTv =(TextView)findViewById(R.id.bonusConditionTv);
        tripConfirmCancelTv =(TextView)findViewById(R.id.tripConfirmCancelTv);
        confirmCancelAmountTv =(TextView)findViewById(R.id.confirmCancelAmountTv);
        dueTotalTv =(TextView)findViewById(R.id.dueTotalTv);
        dueTotalAmountTv =(TextView)findViewById(R.id.dueTotalAmountChangedTv);
        seeDetailDueTv =(TextView)findViewById(R.id.seeDetailDueTv);
        thisMonthEarnTv =(TextView)findViewById(R.id.thisMonthEarnTv);
        thisMonthAmountTv =(TextView)findViewById(R.id.thisMonthAmountTv);
        walletTv =(TextView)findViewById(R.id.walletTv);
        walletAmountTv =(TextView)findViewById(R.id.walletAmountTv);
        seeDetailWalletTv =(TextView)findViewById(R.id.seeDetailWalletTv);
        lifeTimeEarningTv =(TextView)findViewById(R.id.lifeTimeEarningTv);
        lifeTimeEarningAmountTv =(TextView)findViewById(R.id.lifeTimeEarningAmountTv);
        ratingTv =(TextView)findViewById(R.id.ratingTv);
        ratingAmountTv =(TextView)findViewById(R.id.ratingAmountTv);
        lifeTimeTripCompleteTv =(TextView)findViewById(R.id.lifeTimeTripCompleteTv);
        lifeTimeTripCompleteAmountTv =(TextView)findViewById(R.id.lifeTimeTripCompleteAmountTv);
        confirmCancelAmountLifeHistoryTV =(TextView)findViewById(R.id.confirmCancelAmountLifeHistoryTV);
        lastMonthDutyTv =(TextView)findViewById(R.id.lastMonthDutyTv);
        dutyAmountTv =(TextView)findViewById(R.id.dutyAmountTv);
        lastMonthEarnTv =(TextView)findViewById(R.id.lastMonthEarnTv);
        lastMonthEarnAmountTv =(TextView)findViewById(R.id.lastMonthEarnAmountTv);
        satudayTv =(TextView)findViewById(R.id.satudayTv);
        satBarTv =(TextView)findViewById(R.id.satBarTv);
        satAmountTv =(TextView)findViewById(R.id.satAmountTv);
        sundayTv =(TextView)findViewById(R.id.sundayTv);
        sunBarTv =(TextView)findViewById(R.id.sunBarTv);
        sunAmountTv =(TextView)findViewById(R.id.sunAmountTv);
        mondayTv =(TextView)findViewById(R.id.mondayTv);
        monBarTv =(TextView)findViewById(R.id.monBarTv);
        monAmountTv =(TextView)findViewById(R.id.monAmountTv);
        tuesdayTv =(TextView)findViewById(R.id.tuesdayTv);
        tueBarTv =(TextView)findViewById(R.id.tueBarTv);
        tueAmountTv =(TextView)findViewById(R.id.tueAmountTv);
        wednesdayTv =(TextView)findViewById(R.id.wednesdayTv);
        wedBarTv =(TextView)findViewById(R.id.wedBarTv);
        wedAmountTv =(TextView)findViewById(R.id.wedAmountTv);
        thursdayTv =(TextView)findViewById(R.id.thursdayTv);
        thuBarTv =(TextView)findViewById(R.id.thuBarTv);
        thuAmountTv =(TextView)findViewById(R.id.thuAmountTv);
        fridayTv =(TextView)findViewById(R.id.fridayTv);
        friBarTv =(TextView)findViewById(R.id.friBarTv);
        friAmountTv =(TextView)findViewById(R.id.friAmountTv);



    }
    /**
     * First paints all seven bars with the week-bar colour and then paints the pressed one with
     * the dark primary colour, so exactly one bar stays highlighted. An unknown id leaves all
     * seven in the plain colour. Only colours change; no data is reloaded.
     */
    public void earningBarPressed(int viewId){
        satBarTv.setBackgroundColor(getResources().getColor(R.color.colorWeekDayBar));
        sunBarTv.setBackgroundColor(getResources().getColor(R.color.colorWeekDayBar));
        monBarTv.setBackgroundColor(getResources().getColor(R.color.colorWeekDayBar));
        tueBarTv.setBackgroundColor(getResources().getColor(R.color.colorWeekDayBar));
        wedBarTv.setBackgroundColor(getResources().getColor(R.color.colorWeekDayBar));
        thuBarTv.setBackgroundColor(getResources().getColor(R.color.colorWeekDayBar));
        friBarTv.setBackgroundColor(getResources().getColor(R.color.colorWeekDayBar));

        switch (viewId) {
            case R.id.satBarTv:
                satBarTv.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));

                break;
            case R.id.sunBarTv:
                sunBarTv.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));

                break;
            case R.id.monBarTv:
                monBarTv.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));

                break;
            case R.id.tueBarTv:
                tueBarTv.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));

                break;
            case R.id.wedBarTv:
                wedBarTv.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));

                break;
            case R.id.thuBarTv:
                thuBarTv.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));

                break;
            case R.id.friBarTv:
                friBarTv.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));

                break;
            default:
                break;
        }

    }

    /**
     * A response whose todayHistory is null changes nothing, and the panel keeps its previous
     * values.
     */
    public void todayHistoryGotReceived(TodayHistoryResponse response){
        if (response.todayHistory != null) {
            commisionBonusAmountTv.setText(response.todayHistory.commissionBonus);
            // A null todayEarn is replaced with "0" in the response object itself, so the label
            // reads the currency symbol followed by " 0" instead of "null"; totalFare below is
            // treated the same way.
            if (response.todayHistory.todayEarn == null) {
                response.todayHistory.todayEarn = "0";

            }
            String todayEarnString = "\u09f3 " + response.todayHistory.todayEarn;

            todayEarnAmountTv.setText(todayEarnString);
            // Values here are set as they arrive, without a null default, unlike todayEarn and
            // totalFare.
            avgCommisionAmountTv.setText(response.todayHistory.averageCommission);

            if (response.todayHistory.totalFare == null) {
                response.todayHistory.totalFare = "0";

            }
            String todayFareString = "\u09f3 " + response.todayHistory.totalFare;

            totalFareAmountTv.setText(todayFareString);
            prioCommisionAmountTv.setText(response.todayHistory.priorityCommission);
            tripCompleteAmountTv.setText(response.todayHistory.tripComplete);
            bonusAmountTv.setText(response.todayHistory.bonus);
            confirmCancelAmountTv.setText(response.todayHistory.confirmCancelRate);

            // String concatenation turns a null bonusTerm into " *null"; a term "5 trips" shows as
            // " *5 trips".
            String bonusTerm = " *" + response.todayHistory.bonusTerm;
            bonusConditionTv.setText(bonusTerm);
        }

    }
    /**
     * A response whose lifeTimeHistory is null changes nothing. Otherwise the money values get the
     * currency prefix, the rating is rounded, and each week bar's weight is scaled by the day's
     * amount.
     */
    public void lifeTimeHistoryGotReceived(LifeTimeHistoryResponse response){
        if (response.lifeTimeHistory != null) {
            String dueTotalString = "\u09f3 " + response.lifeTimeHistory.dueTotal;

            dueTotalAmountTv.setText(dueTotalString);

            String monthEarnString = "\u09f3 " + response.lifeTimeHistory.thisMonthEarn;

            thisMonthAmountTv.setText(monthEarnString);

            String walletEarnString = "\u09f3 " + response.lifeTimeHistory.wallet;

            walletAmountTv.setText(walletEarnString);

            String lifeMonthEarnString = "\u09f3 " + response.lifeTimeHistory.lifeTimeEarning;

            lifeTimeEarningAmountTv.setText(lifeMonthEarnString);

            // Parsed with Float.valueOf and printed with two decimals in the default locale: 4.5
            // becomes "4.50", or "4,50" in a locale that uses a decimal comma.
            String ratingString = String.format(Locale.getDefault(),"%.2f",Float.valueOf(response.lifeTimeHistory.rating));

            ratingAmountTv.setText(ratingString);

            lifeTimeTripCompleteAmountTv.setText(response.lifeTimeHistory.tripComplete);
                // With 20 duty days last month and 5 this month the text is "20 Days/ 5 Days";
                // lastAndThisMonthDuty must be non-null here.
                String lastMonthDutyString = response.lifeTimeHistory.lastAndThisMonthDuty.countPrevMonth + " Days/ " + response.lifeTimeHistory.lastAndThisMonthDuty.countThisMonth +" Days";

            dutyAmountTv.setText(lastMonthDutyString);

            String lastMonthEarnString = "\u09f3 " + response.lifeTimeHistory.lastMonthEarn;

            lastMonthEarnAmountTv.setText(lastMonthEarnString);
            confirmCancelAmountLifeHistoryTV.setText(response.lifeTimeHistory.confirmCancelRate);

            User user = DataManager.getUser(this);
            // The scale divisor depends on vehicle type: 6000 when vType equals "car" in any
            // letter case, and 4000 otherwise. vType must be non-null.
            int mx = 4000;
            if (user.vType.equalsIgnoreCase("car")) {
                mx = 6000;
            }
            double weight = 0.0;

            String amountString = "\u09f3 " + response.lifeTimeHistory.weekStats.sat;
            satAmountTv.setText(amountString);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) satBarTv.getLayoutParams();
            // weight = amount × 0.6 / mx: with sat = 2000 and mx = 4000 the weight is 0.3, and for
            // a car (mx 6000) it is 0.2. A bar reaches 0.6 when the amount equals mx.
            weight = ((float) (response.lifeTimeHistory.weekStats.sat * 0.6) / mx);
            lp.weight = (float) weight;
            // setLayoutParams is needed after editing the weight, so the LinearLayout re-measures
            // the bar with the new value; the same step repeats for each day below.
            satBarTv.setLayoutParams(lp);

            // The same amount-label and bar-weight steps repeat for Sunday through Friday, each
            // reusing lp and weight for its own bar.
            amountString = "\u09f3 " + response.lifeTimeHistory.weekStats.sun;
            sunAmountTv.setText(amountString);
            lp = (LinearLayout.LayoutParams) sunBarTv.getLayoutParams();
            weight = ((float) (response.lifeTimeHistory.weekStats.sun * 0.6) / mx);
            lp.weight = (float) weight;
            sunBarTv.setLayoutParams(lp);

            amountString = "\u09f3 " + response.lifeTimeHistory.weekStats.mon;
            monAmountTv.setText(amountString);
            lp = (LinearLayout.LayoutParams) monBarTv.getLayoutParams();
            weight = ((float) (response.lifeTimeHistory.weekStats.mon * 0.6) / mx);
            lp.weight = (float) weight;

            monBarTv.setLayoutParams(lp);

            amountString = "\u09f3 " + response.lifeTimeHistory.weekStats.tue;
            tueAmountTv.setText(amountString);
            lp = (LinearLayout.LayoutParams) tueBarTv.getLayoutParams();
            weight = ((float) (response.lifeTimeHistory.weekStats.tue * 0.6) / mx);
            lp.weight = (float) weight;

            tueBarTv.setLayoutParams(lp);

            amountString = "\u09f3 " + response.lifeTimeHistory.weekStats.wed;
            wedAmountTv.setText(amountString);
            lp = (LinearLayout.LayoutParams) wedBarTv.getLayoutParams();
            weight = ((float) (response.lifeTimeHistory.weekStats.wed * 0.6) / mx);
            lp.weight = (float) weight;

            wedBarTv.setLayoutParams(lp);

            amountString = "\u09f3 " + response.lifeTimeHistory.weekStats.thu;
            thuAmountTv.setText(amountString);
            lp = (LinearLayout.LayoutParams) thuBarTv.getLayoutParams();
            weight = ((float) (response.lifeTimeHistory.weekStats.thu * 0.6) / mx);
            lp.weight = (float) weight;
            thuBarTv.setLayoutParams(lp);

            amountString = "\u09f3 " + response.lifeTimeHistory.weekStats.fri;
            friAmountTv.setText(amountString);
            lp = (LinearLayout.LayoutParams) friBarTv.getLayoutParams();
            weight = ((float) (response.lifeTimeHistory.weekStats.fri * 0.6) / mx);
            lp.weight = (float) weight;

            friBarTv.setLayoutParams(lp);
        }
    }

    /**
     * A null list leaves the current adapter and rows untouched. Otherwise a new
     * TripHistoryAdapter replaces the old one on every call.
     */
    public void tripHistoryDidReceived(ArrayList<Trip>tripArrayList){
        if (tripArrayList != null) {
            TripHistoryAdapter adapter = new TripHistoryAdapter(this,tripArrayList);

            tripsListView.setAdapter(adapter);


            // Redundant after setAdapter, which already makes the list read the new adapter, but
            // harmless.
            adapter.notifyDataSetChanged();
        }

    }
    /**
     * The Trip is passed to ReportActivity as a Gson JSON string under the extra key "trip", so
     * the receiver must parse it back with Gson. The Log.d call reads createdAt first, so trip
     * must be non-null.
     */
    public void tripReportBtnPressed(Trip trip){

        Log.d(TAG, trip.createdAt);

        String strTrip = new Gson().toJson(trip);
        Intent intent = new Intent(this,ReportActivity.class);
        intent.putExtra("trip",strTrip);
        this.startActivity(intent);
    }

}
