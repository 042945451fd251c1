/*
 * Shows either a driver's wallet history or a daily due breakdown, chosen once in onCreate by the
 * isDue intent extra. Each path enqueues one Retrofit call with the stored user's token, stops the
 * progress bar in both callbacks, and hands the parsed list to a matching adapter on the shared
 * list view. The wallet path also prints the current wallet promotion in lastActiveDetailsTv. The
 * due path first works out a running previous-due figure for each day using todayNetEarning.
 */
package com.alravik.captain.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alravik.captain.DakoApplication;
import com.alravik.captain.R;
import com.alravik.captain.adapters.TransactionDetailAdapter;
import com.alravik.captain.adapters.WalletDetailAdapter;
import com.alravik.captain.model.User;
import com.alravik.captain.model.response.DueDetailResponse;
import com.alravik.captain.model.response.WalletDetailResponse;
import com.alravik.captain.utils.Constant;
import com.alravik.captain.utils.DataManager;
import com.alravik.captain.utils.Utils;
import com.google.gson.Gson;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WalletDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private ListView listView;
    private SmoothProgressBar loadingAnimationBar;
    private TextView lastActiveDetailsTv;
    /**
     * Set from the isDue extra; it decides which request and which adapter the screen uses.
     */
    boolean isDueDetail = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_detail);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        LinearLayout statusBarLayout = (LinearLayout) findViewById(R.id.status_bar_bg_layout);
        ViewGroup.LayoutParams params = statusBarLayout.getLayoutParams();
        params.height = Utils.getStatusBarHeight(this);
        statusBarLayout.setLayoutParams(params);

        loadingAnimationBar = (SmoothProgressBar) findViewById(R.id.loadingAnimationBar);
        if (loadingAnimationBar != null) {
            loadingAnimationBar.progressiveStart();
        }

        isDueDetail = getIntent().getBooleanExtra("isDue",false);

        ImageView profileImgView = (ImageView) findViewById(R.id.driverProfileImgView);
        TextView nameTv = (TextView) findViewById(R.id.transactionNameTv);
        TextView view = (TextView) findViewById(R.id.dailyTransactionTv);

        lastActiveDetailsTv = (TextView) findViewById(R.id.lastActiveDetailsTv);

        TextView notiTv = (TextView) findViewById(R.id.notificationTv);
        // A positive unread count is shown in bold; zero or less leaves the badge text empty.
        if (Utils.notificationCounter > 0) {
            notiTv.setTypeface(Utils.fontRobotoBold());
            notiTv.setText(String.valueOf(Utils.notificationCounter));
        } else {
            notiTv.setText("");
        }

        listView = (ListView) findViewById(R.id.transactionListView);
        User user = DataManager.getUser(this);
        nameTv.setText(user.name);
        // The profile photo loads from Constant.FILE_URL plus the stored path, skipping Picasso's
        // caches so a changed photo is fetched again.
        if (user.profilePhoto != null) {
            String photoUrl = Constant.FILE_URL + user.profilePhoto;
            Picasso.with(this)
                    .load(photoUrl)
                    .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
                    .noFade()
                    .into(profileImgView);
        }


        if(isDueDetail) {
            getDueDetails();
        }else {
            getWalletDetails();
        }

    }



    public void startLoadingAnimation() {
        loadingAnimationBar.progressiveStart();
        loadingAnimationBar.setVisibility(View.VISIBLE);
    }

    public void stopLoadingAnimation() {
        loadingAnimationBar.progressiveStop();
        loadingAnimationBar.setVisibility(View.GONE);
    }

    public void loadListView(ArrayList<WalletDetailResponse.WalletDetail> transactionDataList) {
        WalletDetailAdapter walletDetailAdapter = new WalletDetailAdapter(this,transactionDataList);
        listView.setAdapter(walletDetailAdapter);
    }

    /**
     * Walks the days in the order the server sent them and writes into each day's prevDue the
     * total carried from earlier days; the first day gets 0. Each day then adds its net earning
     * minus totalEarn to the carry. Example: a day with totalEarn 100, commissions 20 and 0 and
     * everything else 0 nets 80, so the next day's prevDue is 0 + (80 - 100) = -20. The adapter
     * receives the same objects, so it sees these prevDue values.
     */
    public void loadListViewForDues(ArrayList<DueDetailResponse.DailyBalance> transactionList) {
        double preDue=0;
        ArrayList<DueDetailResponse.DailyBalance> balanceList = new ArrayList<>();
        for (DueDetailResponse.DailyBalance todayBalance : transactionList){
            todayBalance.prevDue = preDue;
            double netEarningToday = todayNetEarning(todayBalance);
            preDue = preDue+(netEarningToday - todayBalance.totalEarn);
            balanceList.add(todayBalance);
        }
        TransactionDetailAdapter transactionDetailAdapter = new TransactionDetailAdapter(this,transactionList);
        listView.setAdapter(transactionDetailAdapter);
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard before any action runs.
        Utils.hideSoftKeyboard(this);
        switch (v.getId()) {
            // Closes this screen.
            case R.id.back_button:
                finish();
                onBackPressed();
                break;
            case R.id.menu_notification_button:
                Intent intent = new Intent(this, NotificationActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Wallet entries fill the list only when promo and its walletDetails are both present. The
     * valid promo line is handled on its own, so either can appear without the other; a failed
     * call only stops the progress bar.
     */
    private void getWalletDetails() {
        startLoadingAnimation();
        User user = DataManager.getUser(this);
        Call<WalletDetailResponse> call = DakoApplication.getNetApi().getWalletDetails(user.token);
        call.enqueue(new Callback<WalletDetailResponse>() {
            @Override
            public void onResponse(Call<WalletDetailResponse> call, Response<WalletDetailResponse> response) {
                stopLoadingAnimation();
                if (response.body() != null) {
                    // Logs the whole response body, serialised back to JSON.
                    Log.d("WALLET", new Gson().toJson(response.body()));
                    WalletDetailResponse walletDetailResponse = response.body();
                    if (walletDetailResponse != null) {
                        if(walletDetailResponse.promo != null) {
                            if (walletDetailResponse.promo.walletDetails != null) {
                                loadListView(walletDetailResponse.promo.walletDetails);
                            }
                        }
                        if(walletDetailResponse.validWalletPromo != null) {
                            showLastActiveWalletPromo(walletDetailResponse.validWalletPromo);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<WalletDetailResponse> call, Throwable t) {
                stopLoadingAnimation();
            }
        });
    }

    private void showLastActiveWalletPromo(WalletDetailResponse.ValidWalletPromo validWalletPromo) {
        if (validWalletPromo != null){
            // Builds one line from the promo's type, amount, validity and per-transaction value,
            // with the taka sign; the default locale governs the formatting.
            String promoString = String.format(Locale.getDefault(),"* Running: %s, Amount: ৳ %s, Valid : %s, Per Transaction ৳ %s", validWalletPromo.type, validWalletPromo.amount, validWalletPromo.validTill, validWalletPromo.perTransaction );
            // Terms are added on a second line only when the text is non-empty.
            if(validWalletPromo.terms!=null && validWalletPromo.terms.length() > 0){
                promoString = String.format(Locale.getDefault(),"%s\nT&C: %s", promoString, validWalletPromo.terms);
            }
            lastActiveDetailsTv.setText(promoString);
        }
    }

    /**
     * Follows the same flow as getWalletDetails against the due endpoint; a body without
     * dailyBalance leaves the list empty.
     */
    private void getDueDetails() {
        startLoadingAnimation();
        User user = DataManager.getUser(this);
        Call<DueDetailResponse> call = DakoApplication.getNetApi().getDueDetails(user.token);
        call.enqueue(new Callback<DueDetailResponse>() {
            @Override
            public void onResponse(Call<DueDetailResponse> call, Response<DueDetailResponse> response) {
                stopLoadingAnimation();
                if (response.body() != null) {
                    Log.d("DUE", new Gson().toJson(response.body()));
                    DueDetailResponse dueDetailResponse = response.body();
                    if (dueDetailResponse != null) {
                        if (dueDetailResponse.dailyBalance != null) {
                            loadListViewForDues(dueDetailResponse.dailyBalance);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<DueDetailResponse> call, Throwable t) {
                stopLoadingAnimation();
            }
        });
    }

    /**
     * A day's net is totalEarn minus both commissions and totalReduced, plus passenger promo,
     * wallet bonus and wallet used, minus passBackTotal. Example: earn 500, commissions 50 and 10,
     * reduced 20, promo 30, bonus 0, used 40 and pass-back 15 give 500 - 60 - 20 + 30 + 40 - 15 =
     * 475.
     */
    public double todayNetEarning(DueDetailResponse.DailyBalance todayTransaction) {

        double tNetEarning = 0;
        tNetEarning = todayTransaction.totalEarn - (todayTransaction.totalAvgComm + todayTransaction.totalPrioComm);
        tNetEarning -= todayTransaction.totalReduced;
        tNetEarning += todayTransaction.totalPassengerPromo;
        tNetEarning += todayTransaction.totalWalletBonus;
        tNetEarning += todayTransaction.totalWalletUsed;
        tNetEarning -= todayTransaction.passBackTotal;
        return tNetEarning;
    }
}
