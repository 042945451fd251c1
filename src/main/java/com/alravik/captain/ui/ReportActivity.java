/*
 * Collects a driver's support report in one of four categories (due payment, trip, technical or
 * other) and hands it to ReportPresenter. onCreate binds the views, fills the payment-number line
 * from the stored config, and picks the starting category: due by default, or trip when the trip
 * JSON extra parses to a Trip, whose id then replaces the tripId extra. optionBtnPressed keeps
 * selectedBtnIndex, reportType and the visible section in step. sendReport reads only the fields
 * of the section that matches reportType, and tripReportSuccessfull confirms with a toast and
 * closes the screen.
 */
package com.alravik.captain.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alravik.captain.R;
import com.alravik.captain.model.Trip;
import com.alravik.captain.model.User;
import com.alravik.captain.model.response.ConfigResponse;
import com.alravik.captain.presenter.ReportPresenter;
import com.alravik.captain.utils.DataManager;
import com.alravik.captain.utils.Utils;
import com.google.gson.Gson;

import java.util.Locale;

/**
 * onClick handles the back, category, notification and send ids; the activity sets no click
 * listeners in code, so those clicks arrive through the layout.
 */
public class ReportActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set only when the trip extra parses; while it is null the trip category sends nothing.
     */
    Trip trip;
    private LinearLayout dueLayout, tripLayout, technicalLayout, otherLayout;
    private EditText amountField, sentMobileField, dueDeatilField, tripDetailField, techDetailField, otherDetailField;
    private RadioGroup mobileRadioBtn;
    private TextView bkashTv;
    /**
     * Holds 1 to 4, written together with reportType in optionBtnPressed; only reportType is read
     * when sending.
     */
    int selectedBtnIndex = 0;
    String reportType = "due";
    /**
     * Defaults to 0 when there is no tripId extra, and that value is what due, technical and other
     * reports send.
     */
    private int tripId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        View decorView = getWindow().getDecorView();


        // Content is drawn behind the status bar, so the spacer below is sized to the bar height
        // to keep the views clear of it.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

        decorView.setSystemUiVisibility(uiOptions);

        LinearLayout statusBarLayout = (LinearLayout) findViewById(R.id.status_bar_bg_layout);
        ViewGroup.LayoutParams params = statusBarLayout.getLayoutParams();
        params.height = Utils.getStatusBarHeight(ReportActivity.this);
        statusBarLayout.setLayoutParams(params);


        dueLayout = (LinearLayout)findViewById(R.id.dueLayout);
        tripLayout = (LinearLayout)findViewById(R.id.tripLayout);
        technicalLayout = (LinearLayout)findViewById(R.id.techincalLayout);
        otherLayout = (LinearLayout)findViewById(R.id.otherLayout);

        amountField = (EditText) findViewById(R.id.amountField);
        sentMobileField = (EditText)findViewById(R.id.sentMobileField);
        dueDeatilField = (EditText)findViewById(R.id.somthingField);
        tripDetailField = (EditText)findViewById(R.id.tripDetailField);
        techDetailField = (EditText)findViewById(R.id.techDetailField);
        otherDetailField = (EditText)findViewById(R.id.otherDetailField);
        bkashTv = (TextView)findViewById(R.id.bkashTv);

        ConfigResponse configResponse = DataManager.getConfigResponse(ReportActivity.this);

        // Without config the payment line keeps its layout text; with it, the two configured
        // numbers fill the brackets in that order, for example values A and B give "[A] / Rocket
        // [B]" after the first label.
        if (configResponse != null && configResponse.config != null) {
            String bkashString = String.format(Locale.getDefault(), "bKash [%s] / Rocket [%s]", configResponse.config.dakoBkash, configResponse.config.dakoRocket);

            bkashTv.setText(bkashString);
        }


        Button tripBtn = (Button)findViewById(R.id.tripBtn);


        TextView notiTv = (TextView) findViewById(R.id.notificationTv);
        if (Utils.notificationCounter > 0){
            notiTv.setTypeface(Utils.fontRobotoBold());
            notiTv.setText(String.valueOf(Utils.notificationCounter));
        }else {
            notiTv.setText("");
        }

        mobileRadioBtn = (RadioGroup) findViewById(R.id.mobileRadioBtn);
        tripId = getIntent().getIntExtra("tripId",0);
        // Due is selected first, so one section is always visible even when the trip extra is
        // missing or parses to null.
        optionBtnPressed(1);
        if(getIntent().getStringExtra("trip")!=null) {
            trip = new Gson().fromJson(getIntent().getStringExtra("trip"), Trip.class);
            if (trip != null) {
                tripId = trip.tripsId;
                optionBtnPressed(2);
            }

        }
        else {
            // With no trip extra, the trip section, its detail field and its button are all
            // hidden, so the trip category cannot be chosen.
            tripLayout.setVisibility(View.GONE);
            tripDetailField.setVisibility(View.GONE);
            tripBtn.setVisibility(View.GONE);
        }




    }

    /**
     * Resets all four buttons to the outlined style and hides all sections, then highlights one.
     * An index outside 1 to 4 leaves everything reset and reportType unchanged, while
     * selectedBtnIndex still takes the value.
     */
    public void optionBtnPressed(int index ) {
        selectedBtnIndex = index;
        Button dueBtn = (Button)findViewById(R.id.dueBtn);
        Button tripBtn = (Button)findViewById(R.id.tripBtn);
        Button techBtn = (Button)findViewById(R.id.techBtn);
        Button otherBtn = (Button)findViewById(R.id.otherBtn);

        dueBtn.setBackground(getResources().getDrawable(R.drawable.orange_border));
        tripBtn.setBackground(getResources().getDrawable(R.drawable.orange_border));
        techBtn.setBackground(getResources().getDrawable(R.drawable.orange_border));
        otherBtn.setBackground(getResources().getDrawable(R.drawable.orange_border));

        dueBtn.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        tripBtn.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        techBtn.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        otherBtn.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

        dueLayout.setVisibility(View.GONE);
        tripLayout.setVisibility(View.GONE);
        technicalLayout.setVisibility(View.GONE);
        otherLayout.setVisibility(View.GONE);

        switch (index) {
            case 1:
                dueBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                dueBtn.setTextColor(getResources().getColor(R.color.colorWhite));
                dueLayout.setVisibility(View.VISIBLE);

                reportType = "due";
                break;
            case 2:
                tripBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                tripBtn.setTextColor(getResources().getColor(R.color.colorWhite));
                tripLayout.setVisibility(View.VISIBLE);

                reportType = "trip";
                break;
            case 3:
                techBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                techBtn.setTextColor(getResources().getColor(R.color.colorWhite));
                technicalLayout.setVisibility(View.VISIBLE);

                reportType = "technical";
                break;
            case 4:
                otherBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                otherBtn.setTextColor(getResources().getColor(R.color.colorWhite));
                otherLayout.setVisibility(View.VISIBLE);

                reportType = "other";
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The soft keyboard is hidden on every click, before the id is dispatched.
        Utils.hideSoftKeyboard(ReportActivity.this);
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                onBackPressed();
                break;

            case R.id.dueBtn:
                optionBtnPressed(1);
                break;

            case R.id.tripBtn:
                optionBtnPressed(2);
                break;
            case R.id.techBtn:
                optionBtnPressed(3);
                break;
            case R.id.otherBtn:
                optionBtnPressed(4);
                break;
            case R.id.menu_notification_button:
                Intent notiIntent = new Intent(ReportActivity.this, NotificationActivity.class);
                startActivity(notiIntent);
                break;
            case R.id.sendReport:
                sendReport();
                break;
        }
    }

    /**
     * Builds the message for the current reportType and sends it with the stored user's token.
     * Only the payment option is checked; empty text fields are sent as empty strings.
     */
    public void sendReport () {

        ReportPresenter reportPresenter = new ReportPresenter(ReportActivity.this);
        User user = DataManager.getUser(ReportActivity.this);
        String message = "";

        if (reportType.equalsIgnoreCase("due")) {
            String amount = amountField.getText().toString();
            String paymentType = "bKash";
            // With no option checked the id is -1, the lookup returns null and the toast asks for
            // a payment option instead of sending.
            int selectedId = mobileRadioBtn.getCheckedRadioButtonId();
            RadioButton radioButton = (RadioButton) mobileRadioBtn.findViewById(selectedId);
            mobileRadioBtn.indexOfChild(radioButton);

            if ( radioButton == null ) {
                Toast.makeText(ReportActivity.this, getString(R.string.choose_payment_option), Toast.LENGTH_SHORT).show();

            } else {
                // Any checked option other than rocketRadioBtn keeps the default payment label.
                if (selectedId == R.id.rocketRadioBtn)
                    paymentType = "Rocket";

                String sendedMobileNo = sentMobileField.getText().toString();
                String detail = dueDeatilField.getText().toString();

                // Parts are joined by commas with no space after them, and commas typed into a
                // field are not escaped; amount 500, Rocket, mobile 0123 and detail late give
                // "Amount: 500,Payment: Rocket,Sent to Mobile: 0123,Details: late".
                message  = "Amount: "+amount+","+"Payment: "+paymentType+","+"Sent to Mobile: "+sendedMobileNo+","+"Details: "+detail;
                reportPresenter.sendReport(user.token,reportType,String.valueOf(tripId),message);
            }

        } else if (reportType.equalsIgnoreCase("trip")) {
            message = tripDetailField.getText().toString();
            // The trip category sends trip.tripsId rather than the tripId field; with no parsed
            // trip nothing is sent and no message is shown.
            if (trip!= null) {
                reportPresenter.sendReport(user.token, reportType, String.valueOf(trip.tripsId), message);
            }
        } else if (reportType.equalsIgnoreCase("technical")) {
            message = techDetailField.getText().toString();
            // Technical and other reports carry no trip of their own, so they send whatever tripId
            // holds, 0 when no extra was given.
            reportPresenter.sendReport(user.token,reportType,String.valueOf(tripId),message);
        } else if (reportType.equalsIgnoreCase("other")) {
            message = otherDetailField.getText().toString();
            reportPresenter.sendReport(user.token,reportType,String.valueOf(tripId),message);

        }

    }

    @Override
    public void onBackPressed() {

        finish();
        super.onBackPressed();
    }

    /**
     * A long toast is used; it stays on screen after onBackPressed closes the activity.
     */
    public void tripReportSuccessfull () {
        Toast.makeText(ReportActivity.this, getResources().getString(R.string.successfully_send), Toast.LENGTH_LONG).show();
        onBackPressed();
    }


}
