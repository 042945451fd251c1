/*
 * Shows a fare receipt for the current trip as a list of labelled amounts. onCreate reads the
 * stored trip JSON from DataManager and parses it with Gson into the notificationResponse field.
 * It then sets the title from the user's vehicle type and calls fareInfoBtnPressed, which reads
 * that field, builds Fare rows in display order and binds them to the ListView through
 * FareDetailAdapter. Estimated fares are itemised from base, distance, time and surge, while every
 * other fare type shows the precomputed calculated fare as one line.
 */
package com.alravik.captain.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alravik.captain.R;
import com.alravik.captain.adapters.FareDetailAdapter;
import com.alravik.captain.model.Fare;
import com.alravik.captain.model.Trip;
import com.alravik.captain.model.User;
import com.alravik.captain.model.response.TripNotificationResponse;
import com.alravik.captain.utils.DataManager;
import com.alravik.captain.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Locale;

public class FareReceiptActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shows the rows built in fareInfoBtnPressed.
     */
    private ListView listView;
    TextView titleTv;
    /**
     * Set only when a stored trip response exists; fareInfoBtnPressed dereferences it, so it must
     * be assigned before that call.
     */
    TripNotificationResponse notificationResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fare_receipt);
        // The layout draws under the status bar, so the status_bar_bg_layout strip is sized to the
        // status bar height to push the content below it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        LinearLayout statusBarLayout = (LinearLayout) findViewById(R.id.status_bar_bg_layout);
        ViewGroup.LayoutParams params = statusBarLayout.getLayoutParams();
        params.height = Utils.getStatusBarHeight(this);
        statusBarLayout.setLayoutParams(params);

        listView = (ListView) findViewById(R.id.fareDetailListView);
        titleTv = (TextView) findViewById(R.id.fareDetailTitleTv);

        // Default title, replaced below for any vehicle type other than "dako".
        titleTv.setText( getResources().getString(R.string.dako_receipt));


        String tripResponse = DataManager.getCurrentTripResponse(this);

        // With no stored trip nothing is parsed, no rows are built and the list stays empty.
        if(tripResponse!=null){
            notificationResponse = (new Gson()).fromJson(tripResponse, TripNotificationResponse.class);
            User user = DataManager.getUser(this);
            if (user!=null) {
                // Case is ignored, so "Dako" also keeps the default title; a null user keeps it
                // too.
                if(!user.dakoVType.equalsIgnoreCase("dako"))
                titleTv.setText( getResources().getString(R.string.dako_prime_receipt));
            }
            // Called only here, after notificationResponse has been assigned.
            fareInfoBtnPressed();
        }
    }

    /**
     * Every amount is formatted with the default locale, so decimal separators follow the device
     * settings. The last two rows, total and cash, always carry the same string.
     */
    public void fareInfoBtnPressed(){

        Trip response = notificationResponse.trip;

        double tripFare = response.calculatedFare;
        int fareFifths = (int)tripFare / 5;

        // Currency label put in front of most amounts.
        String baseFareString = getResources().getString(R.string.tk);
        ArrayList<Fare> fares = new ArrayList<>();

        // Any casing of "estimated" takes the itemised path; every other fareType uses
        // calculatedFare instead.
        if (response.fareType.equalsIgnoreCase("estimated")) {

            Fare baseFareObject = new Fare();
            baseFareObject.title = getResources().getString(R.string.base_fare);
            baseFareObject.amount = String.format(Locale.getDefault(), "%s %.2f", baseFareString, response.baseFare);
            fares.add(baseFareObject);

            // Added only when positive; for example 10 km at 12 per km gives 120.00, with the
            // distance shown to two decimals in the row title.
            double distanceFare = response.estimatedDistanceKm * response.perKmFare;
            if (distanceFare > 0) {
                String distanceFareString = getResources().getString(R.string.distance) + " (" + String.format(Locale.getDefault(), "%.2fkm)", response.estimatedDistanceKm);

                Fare distanceFareObject = new Fare();
                distanceFareObject.title = distanceFareString;
                distanceFareObject.amount = String.format(Locale.getDefault(), "%s %.2f", baseFareString, distanceFare);
                fares.add(distanceFareObject);
            }

            double timeFare = response.estimatedTimeMin * response.perMinuteFare ;
            if (timeFare > 0) {
                Fare timeFareObject = new Fare();
                timeFareObject.title = getResources().getString(R.string.time);
                timeFareObject.amount = String.format(Locale.getDefault(), "%s %.2f", baseFareString, timeFare);
                fares.add(timeFareObject);
            }

            // Sum before surge and fees; for example base 50 + distance 120 + time 40 = 210.
            double totalFare = response.baseFare + timeFare + distanceFare;
            double surgeAmount = response.surgeAmount;
            if (surgeAmount > 0) {
                // surgeAmount is a percentage of the fare
                double surgeTotalAmount = totalFare * surgeAmount / 100;
                totalFare += surgeTotalAmount;

                Fare surgeFareObject = new Fare();
                surgeFareObject.title = getResources().getString(R.string.surge);
                surgeFareObject.amount = String.format(Locale.getDefault(), "%s %.2f", baseFareString, surgeTotalAmount);
                fares.add(surgeFareObject);
            }

            // The row appears only when the fee is positive and is shown as a bare two-decimal
            // number without the currency label; the value itself is added into the total further
            // down.
            double cancellationCharge = response.cancellationFee;
            if (cancellationCharge > 0) {
                String cancellationFeeString = String.format(Locale.getDefault(), "%.2f", cancellationCharge);
                Fare cancellationFeeObject = new Fare();
                cancellationFeeObject.title = getResources().getString(R.string.cancellation_fee);
                cancellationFeeObject.amount = cancellationFeeString;
                fares.add(cancellationFeeObject);
            }

            double bookingFutureRideFee = response.fee;
            // A row is shown only for the future_ride and book order types. future_ride takes the
            // future-ride title and book takes the time-lock title. The total further down adds
            // fee whatever the order type.
            if (bookingFutureRideFee > 0 && (response.orderType.equalsIgnoreCase("future_ride") || response.orderType.equalsIgnoreCase("book"))) {
                String bookingFutureRideFeeString = String.format(Locale.getDefault(), "%.2f", bookingFutureRideFee);
                Fare bookingFutureRideFeeObject = new Fare();
                if (response.orderType.equalsIgnoreCase("future_ride"))
                    bookingFutureRideFeeObject.title = getResources().getString(R.string.future_ride_fee);
                else
                    bookingFutureRideFeeObject.title = getResources().getString(R.string.time_lock_fee);
                bookingFutureRideFeeObject.amount = bookingFutureRideFeeString;
                fares.add(bookingFutureRideFeeObject);
            }

            // Subtotal; with no fees the 252 from the surge example stays 252.
            totalFare = totalFare + cancellationCharge + bookingFutureRideFee;
            String totalFareObjectString = String.format(Locale.getDefault(), "%s %.2f", baseFareString, totalFare);

            Fare subTotalFareObject = new Fare();
            subTotalFareObject.title = getResources().getString(R.string.sub_total);
            subTotalFareObject.amount = totalFareObjectString;
            fares.add(subTotalFareObject);

            // Same trip object as response.
            double promotionAmount = notificationResponse.trip.promotionAmount;
            if (promotionAmount > 0) {

                Fare discountFareObject = new Fare();
                discountFareObject.title = getResources().getString(R.string.discount);
                discountFareObject.amount = String.format(Locale.getDefault(), "%s %.2f", baseFareString, promotionAmount);
                fares.add(discountFareObject);
            }

            // Rounds up to a whole unit, then clamps at zero; for example 252 - 30.5 = 221.5
            // becomes 222, and a discount above the total gives 0.
            double totalCollectableAmount = Math.ceil(totalFare - promotionAmount);
            if (totalCollectableAmount <= 0)
                totalCollectableAmount = 0;
            String totalCollectableAmountString = String.format(Locale.getDefault(), "%s %.2f", baseFareString, totalCollectableAmount);

            Fare totalFareObject = new Fare();
            totalFareObject.title = getResources().getString(R.string.total);
            totalFareObject.amount = totalCollectableAmountString;
            fares.add(totalFareObject);

            // Cash row repeats the total string.
            Fare cashFareObject = new Fare();
            cashFareObject.title = getResources().getString(R.string.cash);
            cashFareObject.amount = totalCollectableAmountString;
            fares.add(cashFareObject);

        } else {
            // No breakdown here; calculatedFare is shown as the single fare component.
            String totalFareObjectString = String.format(Locale.getDefault(), "%s %.2f", baseFareString, tripFare);

            Fare fareObject = new Fare();
            fareObject.title = getResources().getString(R.string.trip_fare);
            fareObject.amount = totalFareObjectString;
            fares.add(fareObject);

            double cancellationCharge = response.cancellationFee;
            if (cancellationCharge > 0) {
                String cancellationFeeString = String.format(Locale.getDefault(), "%.2f", cancellationCharge);
                Fare cancellationFeeObject = new Fare();
                cancellationFeeObject.title = getResources().getString(R.string.cancellation_fee);
                cancellationFeeObject.amount = cancellationFeeString;
                fares.add(cancellationFeeObject);
            }

            double bookingFutureRideFee = response.fee;
            if (bookingFutureRideFee > 0 && (response.orderType.equalsIgnoreCase("future_ride") || response.orderType.equalsIgnoreCase("book"))) {
                String bookingFutureRideFeeString = String.format(Locale.getDefault(), "%.2f", bookingFutureRideFee);
                Fare bookingFutureRideFeeObject = new Fare();
                if (response.orderType.equalsIgnoreCase("future_ride"))
                    bookingFutureRideFeeObject.title = getResources().getString(R.string.future_ride_fee);
                else
                    bookingFutureRideFeeObject.title = getResources().getString(R.string.time_lock_fee);
                bookingFutureRideFeeObject.amount = bookingFutureRideFeeString;
                fares.add(bookingFutureRideFeeObject);
            }

            Fare subTotalFareObject = new Fare();
            subTotalFareObject.title = getResources().getString(R.string.sub_total);
            // Subtotal is computed inline and not kept for the total below.
            subTotalFareObject.amount = String.format(Locale.getDefault(), "%s %.2f", baseFareString, tripFare + cancellationCharge + bookingFutureRideFee);
            fares.add(subTotalFareObject);

            double promotionAmount = notificationResponse.trip.promotionAmount;
            if (promotionAmount > 0) {

                Fare discountFareObject = new Fare();
                discountFareObject.title = getResources().getString(R.string.discount);
                discountFareObject.amount = String.format(Locale.getDefault(), "%s %.2f", baseFareString, promotionAmount);
                fares.add(discountFareObject);
            }

            // For example 180.4 + 20 + 0 - 50 = 150.4 rounds up to 151; negative results clamp to
            // 0.
            double totalCollectableAmount = Math.ceil(tripFare + bookingFutureRideFee + cancellationCharge - promotionAmount);
            if (totalCollectableAmount <= 0)
                totalCollectableAmount = 0;
            String totalCollectableAmountString = String.format(Locale.getDefault(), "%s %.2f", baseFareString, totalCollectableAmount);

            Fare totalFareObject = new Fare();
            totalFareObject.title = getResources().getString(R.string.total);
            totalFareObject.amount = totalCollectableAmountString;
            fares.add(totalFareObject);

            Fare cashFareObject = new Fare();
            cashFareObject.title = getResources().getString(R.string.cash);
            cashFareObject.amount = totalCollectableAmountString;
            fares.add(cashFareObject);
        }
        // A new adapter replaces any earlier one, so repeated calls do not stack rows.
        FareDetailAdapter adapter = new FareDetailAdapter(this, fares);

        listView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only crossBtn is handled; clicks on any other id do nothing.
        switch (v.getId()) {

            case R.id.crossBtn:

                onBackPressed();

                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
