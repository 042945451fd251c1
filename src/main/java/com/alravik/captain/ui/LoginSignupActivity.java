/*
 * Signs drivers in and starts their sign-up. To log in, a phone number of at least 11 characters
 * and a password of at least 6 go to LoginPresenter; loginSuccess stores the user and sends
 * unverified drivers to the tutorial and verified ones to the dashboard. To sign up, the same
 * length checks apply plus a vehicle choice, and then the phone is verified through Account Kit's
 * SMS flow with a +880 prefix. onActivityResult fetches the verified account and passes phone,
 * password and vehicle flag to CompleteSignupActivity. Language buttons store a locale and restart
 * the screen, and a keyboard listener shrinks the scroll view while the soft keyboard is shown.
 */
package com.alravik.captain.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alravik.captain.R;
import com.alravik.captain.model.User;
import com.alravik.captain.presenter.LoginPresenter;
import com.alravik.captain.utils.DataManager;
import com.alravik.captain.utils.DeviceDisplay;
import com.alravik.captain.utils.Utils;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.rw.keyboardlistener.KeyboardUtils;

import java.util.Locale;

public class LoginSignupActivity extends AppCompatActivity implements View.OnClickListener {

    private ScrollView loginScrollView;
    private String TAG = "Login";
    private EditText loginPhoneEditText;
    private EditText loginPassEditText;
    private EditText phoneEditText;
    private EditText signupPassEditText;
    private Button loginBtn;
    private Button signupBtn;
    private RadioGroup vehicleRadioBtn;
    private TextView yourVehicleTv;
    private TextView signupToDriveTv;
    private TextView newUserTv;
    /**
     * Filled by both login and sign-up validation; verifyPhoneNumber uses it to prefill the
     * Account Kit form.
     */
    String phoneNumberToVerify;
    /**
     * onActivityResult matches the Account Kit result by this code.
     */
    public static int APP_REQUEST_CODE = 99;
    /**
     * Set from the vehicle radio group and forwarded as the "isCar" extra.
     */
    public boolean iscar;
    /**
     * True after the sign-up button and false after the login button.
     */
    boolean isSignupPresssed;
    LoginPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_signup);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // The layout draws under the status bar, so this spacer is sized to the status bar height.
        LinearLayout statusBarLayout = (LinearLayout) findViewById(R.id.status_bar_bg_layout);

        ViewGroup.LayoutParams paramsStatusBar = statusBarLayout.getLayoutParams();
        paramsStatusBar.height = Utils.getStatusBarHeight(this);
        statusBarLayout.setLayoutParams(paramsStatusBar);


        presenter = new LoginPresenter(this);

        loginPhoneEditText = (EditText) findViewById(R.id.loginPhoneTv);
        loginPassEditText = (EditText) findViewById(R.id.loginPassTv);

        loginBtn = (Button) findViewById(R.id.login_btn);

        newUserTv = (TextView) findViewById(R.id.newUserTv);

        signupToDriveTv = (TextView) findViewById(R.id.signupToDriveTv);
        phoneEditText = (EditText) findViewById(R.id.phoneTv);

        yourVehicleTv = (TextView) findViewById(R.id.yourVehicleTv);

        vehicleRadioBtn = (RadioGroup) findViewById(R.id.vehicleRadioBtn);

        signupPassEditText = (EditText) findViewById(R.id.signupPassTv);

        signupBtn = (Button) findViewById(R.id.signupBtn);

        RadioButton radioButtonCar = (RadioButton) findViewById(R.id.radioButtonCar);
        RadioButton radioButtonBike = (RadioButton) findViewById(R.id.radioButtonBike);

        radioButtonBike.setTypeface(Utils.fontArialNarrowRegular());
        radioButtonCar.setTypeface(Utils.fontArialNarrowRegular());

        vehicleRadioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        Utils.hideSoftKeyboard(this);

        Utils.updateUserStatus(this,false);

        LinearLayout parentLayout = (LinearLayout) findViewById(R.id.parentLayout);

        ViewGroup.LayoutParams parentParam = parentLayout.getLayoutParams();

        loginScrollView = (ScrollView) findViewById(R.id.loginScrollView);

        KeyboardUtils.addKeyboardToggleListener(this, new KeyboardUtils.SoftKeyboardToggleListener()
        {
            @Override
            public void onToggleSoftKeyboard(boolean isVisible)
            {
                Log.d(TAG, "keyboard visible: "+isVisible);

                ViewGroup.LayoutParams params = loginScrollView.getLayoutParams();

                int height = DeviceDisplay.getHeightInPixel(LoginSignupActivity.this);

                Log.d(TAG,"height "+height);

                // shrink the scroll view to 65% of the screen while the keyboard is shown
                if(isVisible) {
                    // Multiplying before dividing keeps integer precision: a 1920 px screen gives
                    // 1920*65/100 = 1248 px, while 65/100 alone would be 0.
                    params.height = height * 65/100;
                }else{
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }

                loginScrollView.setLayoutParams(params);
            }
        });

    }

    /**
     * Sets the JVM default locale and the resource configuration, then restarts this activity with
     * its own intent so every string is loaded again in the new language.
     */
    public void setUserLocale(String lang){
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        Intent refresh = getIntent();
        finish();
        startActivity(refresh);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this only for configuration changes the activity declares it handles; it
        // reacts only to a hardware keyboard being attached or removed.
        if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO){

            Toast.makeText(this, "keyboard visible", Toast.LENGTH_SHORT).show();

        }
        else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES){
            Toast.makeText(this, "keyboard hidden", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Left empty, so back cannot leave the login screen.
     */
    @Override
    public void onBackPressed() {

    }

    public void validateUserLogin() {

        // Only the length is checked, not the digits: a 10-character entry is rejected, and an
        // 11-character one passes.
        if (loginPhoneEditText.getText().toString().length() < 11) {
            Toast.makeText(this, getString(R.string.phone_validation), Toast.LENGTH_SHORT).show();
        } else if (loginPassEditText.getText().toString().length() < 6) {
            Toast.makeText(this, getString(R.string.password_validation), Toast.LENGTH_SHORT).show();
        } else {

            phoneNumberToVerify = loginPhoneEditText.getText().toString();
            loginUser(phoneNumberToVerify);

        }

    }

    /**
     * The password is read from the login field at call time; the outcome is handled by
     * loginSuccess or loginFailed.
     */
    public void loginUser(String phoneNumber){

        presenter.login(phoneNumber,loginPassEditText.getText().toString());

    }

    /**
     * The user is saved first because loginAndVerificationSuccess reads it back from DataManager,
     * not from this argument.
     */
    public void loginSuccess(User user){

        DataManager.saveUser(this,user);

        Log.d(TAG,"Login success");

        loginAndVerificationSuccess();

        Utils.setDriverNoOnCall(this);

    }

    public void loginFailed(String failedMessage){
        Toast.makeText(this, failedMessage, Toast.LENGTH_LONG).show();

    }

    /**
     * A stored isVerified of 0 always leads to the tutorial, and the paper scan only adds a log
     * line. Any other value leads to the dashboard, and with no stored user nothing happens.
     */
    public void loginAndVerificationSuccess(){

        User user = DataManager.getUser(this);

        if(user != null){
            if(user.isVerified == 0) {

                if(user.papers != null){

                    boolean isPaperMissing = false;

                    for(User.Paper paper:user.papers){

                        if(paper.paperUrl == null){
                            isPaperMissing = true;
                            break;

                        }

                    }

                    if(isPaperMissing){
                        Log.d(TAG,"isPaperMissing");

                        showTutorialScreen();

                    }else{
                        showTutorialScreen();
                    }

                }else{

                    showTutorialScreen();

                }


            }else{
                showDashboard();
            }
        }

    }

    /**
     * finish comes first, so the login screen is not left behind the tutorial.
     */
    public void showTutorialScreen(){

        Toast.makeText(this,getResources().getString(R.string.un_verified_msg), Toast.LENGTH_LONG).show();

        finish();
        Intent intent = new Intent(this, TutorialActivity.class);
        startActivity(intent);

    }

    /**
     * Unlike the other routes, this keeps the login screen in the back stack.
     */
    public void showUploadDocScreen(){
        Toast.makeText(this,"Some of your documents are missing.", Toast.LENGTH_LONG).show();
        Intent intent = new Intent(this, UploadDocActivity.class);
        startActivity(intent);
    }

    /**
     * Marks the driver online and logged in before leaving for the dashboard.
     */
    public void showDashboard(){

        DataManager.setUserOnline(this,true);
        DataManager.setUserLoggedIn(this,true);

        finish();
        Intent intent = new Intent(this,DashboardActivity.class);
        startActivity(intent);

    }

    /**
     * Opens Account Kit's phone login with the TOKEN response type and SMS reading on. The result
     * returns to onActivityResult under APP_REQUEST_CODE.
     */
    public void verifyPhoneNumber() {

        final Intent intent = new Intent(this, AccountKitActivity.class);
        final AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder = new AccountKitConfiguration.AccountKitConfigurationBuilder(LoginType.PHONE, AccountKitActivity.ResponseType.TOKEN);

        Log.d(TAG,"Phone: "+phoneNumberToVerify);

        if(phoneNumberToVerify != null) {
            // The entered number is prefilled with the +880 country code and no ISO country.
            configurationBuilder.setInitialPhoneNumber(new PhoneNumber("+880", phoneNumberToVerify, null));
        }

        configurationBuilder.setReceiveSMS(true);
        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configurationBuilder.build());
        startActivityForResult(intent, APP_REQUEST_CODE);
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard on every click before dispatching.
        Utils.hideSoftKeyboard(this);

        switch (v.getId()) {

            case R.id.login_btn:

                isSignupPresssed = false;
                validateUserLogin();
                break;

            case R.id.signupBtn:

                isSignupPresssed = true;
                signupBtnPressed();
                break;

            // Both language buttons share one handler and are told apart by id.
            case R.id.banTv:
            case R.id.engTv:
                languageBtnPressed(v.getId());
                break;

            case R.id.forgetPassTv:
                forgotPassPressed();
                break;

                default:
                    break;

        }

    }

    /**
     * Resets both buttons to the inactive look, then highlights the chosen one; any id other than
     * engTv stores "bn". The stored value is then applied, which restarts the screen.
     */
    public void languageBtnPressed(int id){

        TextView banTv = (TextView) findViewById(R.id.banTv);
        TextView engTv = (TextView) findViewById(R.id.engTv);

        banTv.setBackground(getResources().getDrawable(R.drawable.in_active_background));
        engTv.setBackground(getResources().getDrawable(R.drawable.in_active_background));

        engTv.setTextColor(getResources().getColor(R.color.colorWhite));
        banTv.setTextColor(getResources().getColor(R.color.colorWhite));

        if(id == R.id.engTv){

            DataManager.saveUserLocale(this,"en");

            engTv.setBackground(getResources().getDrawable(R.drawable.active_white_background));
            engTv.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

        }else{
            DataManager.saveUserLocale(this,"bn");

            banTv.setBackground(getResources().getDrawable(R.drawable.active_white_background));
            banTv.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        setUserLocale(DataManager.getUserLocale(this));

    }

    private void forgotPassPressed(){

        Intent intent = new Intent(this,ForgetPassActivity.class);
        startActivity(intent);

    }

    /**
     * Uses the same length rules as login and then needs a vehicle choice before phone
     * verification starts.
     */
    private void signupBtnPressed() {

        if (phoneEditText.getText().toString().length() < 11) {
            Toast.makeText(this, getString(R.string.phone_validation), Toast.LENGTH_SHORT).show();
        } else if (signupPassEditText.getText().toString().length() < 6) {
            Toast.makeText(this, getString(R.string.password_validation), Toast.LENGTH_SHORT).show();
        } else {

            phoneNumberToVerify = phoneEditText.getText().toString();

            int radioButtonID = vehicleRadioBtn.getCheckedRadioButtonId();
            // With nothing checked, getCheckedRadioButtonId returns -1, the lookup finds no view,
            // and the null check below shows the vehicle message.
            RadioButton radioButton = (RadioButton) vehicleRadioBtn.findViewById(radioButtonID);
            int idx = vehicleRadioBtn.indexOfChild(radioButton);
            Log.d(TAG, "" + radioButtonID);
            if (radioButton == null) {
                Toast.makeText(this, getString(R.string.vehicle_type_selection_validation), Toast.LENGTH_SHORT).show();
            } else {
                // Any checked button other than the car one counts as not a car.
                if (radioButtonID == R.id.radioButtonCar) {
                    iscar = true;
                } else {
                    iscar = false;
                }

                verifyPhoneNumber();

            }

        }

    }

    /**
     * The phone comes from Account Kit, while the password is read from the sign-up field when
     * this runs.
     */
    public void goForCompleteSignup(String phoneNumber) {

        Intent intent = new Intent(this, CompleteSignupActivity.class);
        intent.putExtra("phone", phoneNumber);
        intent.putExtra("password", signupPassEditText.getText().toString());
        intent.putExtra("isCar", iscar);

        startActivity(intent);

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == APP_REQUEST_CODE) { // confirm that this response matches your request
            // A null data intent gives a null result, and none of the branches below runs.
            AccountKitLoginResult loginResult = data != null
                    ? (AccountKitLoginResult) data.getParcelableExtra(AccountKitLoginResult.RESULT_KEY)
                    : null;
            if (loginResult != null && loginResult.getError() != null) {
                // Shows Account Kit's own error message; a cancelled flow does nothing.
                Toast.makeText(this, loginResult.getError().getErrorType().getMessage(), Toast.LENGTH_LONG).show();

            } else if (loginResult != null && loginResult.wasCancelled()) {

            }

            // Otherwise, with the TOKEN response type, a null authorization code is the path
            // taken after verification, so the account is fetched here.
            else if (loginResult != null && (loginResult.getAuthorizationCode() == null)) {

                AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
                    @Override
                    public void onSuccess(Account account) {

                        String userId = account.getId();

                        PhoneNumber phoneNumber = account.getPhoneNumber();
                        // The number without its country code gets a leading 0, so a 10-digit
                        // national part becomes 11 characters, the length the forms require.
                        String phoneNumberString = "0"+phoneNumber.getPhoneNumber();

                        Log.d(TAG, "Token: " + phoneNumberString);

                        goForCompleteSignup(phoneNumberString);

                    }

                    @Override
                    public void onError(AccountKitError accountKitError) {

                        Log.d(TAG, "Token: error");
                        // The account lookup failed, so sign-up does not continue and Account
                        // Kit's error is shown.
                        Toast.makeText(LoginSignupActivity.this, accountKitError.getErrorType().getMessage(), Toast.LENGTH_LONG).show();

                    }
                });


            }

        }

    }

}
