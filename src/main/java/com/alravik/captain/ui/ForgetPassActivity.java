/*
 * Resets a user's password after proving ownership of a phone number. The reset button checks that
 * the typed number has at least 11 characters. verifyPhoneNumber then launches Facebook Account
 * Kit's phone login for a result, prefilled with that number. onActivityResult fetches the
 * verified account's phone number and passes it to resetPassword, which calls the reset endpoint
 * through Retrofit with a progress bar running until the answer arrives. The reset is requested
 * with the number Account Kit verified, not with the typed text.
 */
package com.alravik.captain.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravik.captain.DakoApplication;
import com.alravik.captain.R;
import com.alravik.captain.model.response.ImageUploadResponse;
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

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgetPassActivity extends AppCompatActivity implements View.OnClickListener{

    private TextView phoneNumberTv ;
    /**
     * Visible only while the reset request is in flight.
     */
    private SmoothProgressBar loadingAnimationBar;

    /**
     * Log tag for the phone and token debug lines.
     */
    private String TAG = "FORGET ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pass);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        LinearLayout statusBarLayout = (LinearLayout) findViewById(R.id.status_bar_bg_layout);
        ViewGroup.LayoutParams params = statusBarLayout.getLayoutParams();
        params.height = Utils.getStatusBarHeight(this);
        statusBarLayout.setLayoutParams(params);

        ConstraintLayout menuLayout = (ConstraintLayout) findViewById(R.id.menu_notification_button);
        // The notification menu button is hidden on this screen.
        menuLayout.setVisibility(View.INVISIBLE);
        phoneNumberTv = (TextView) findViewById(R.id.emailTv);

        loadingAnimationBar = (SmoothProgressBar) findViewById(R.id.loadingAnimationBar);
        // startLoadingAnimation and stopLoadingAnimation do not check for null, so this is the
        // only guard against a layout without the bar.
        if (loadingAnimationBar != null) {
            stopLoadingAnimation();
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

    @Override
    public void onClick(View v) {

        // The keyboard is hidden for every click before dispatch.
        Utils.hideSoftKeyboard(this);
        switch (v.getId()) {

            case R.id.back_button :

                ForgetPassActivity.this.onBackPressed();

                break;

            case R.id.resetPassBtn:

                Utils.hideSoftKeyboard(this);

                // Only the length is checked: fewer than 11 characters shows a toast, and any
                // longer text goes on to verification.
                if(phoneNumberTv.getText().toString().length()<11){
                    Toast.makeText(this, getResources().getString(R.string.enter_valid_phone_number ),Toast.LENGTH_LONG).show();
                } else {
                    verifyPhoneNumber();
                }

                break;
        }
    }

    public void resetPassword (String phone) {
        startLoadingAnimation();

        // Read before the async call and made final so the callback can use it.
        final String message = getResources().getString(R.string.passsword_change_message);

        DakoApplication.getNetApi().resetPassword(phone).enqueue(new Callback<ImageUploadResponse>() {

            @Override
            public void onResponse(Call<ImageUploadResponse> call, Response<ImageUploadResponse> response) {
                stopLoadingAnimation();
                // A non-null body counts as success: toast, then finish and back to close the
                // screen. A response without a body only stops the bar and shows nothing.
                if (response.body() != null) {
                    Toast.makeText(ForgetPassActivity.this, message, Toast.LENGTH_LONG).show();
                    finish();
                    onBackPressed();
                }
            }

            @Override
            public void onFailure(Call<ImageUploadResponse> call, Throwable t) {
                stopLoadingAnimation();
                // String.valueOf turns a null message into the text "null" rather than throwing.
                Toast.makeText(ForgetPassActivity.this, String.valueOf(t.getLocalizedMessage()), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Requests a TOKEN-type phone login; the result comes back in onActivityResult under
     * LoginSignupActivity.APP_REQUEST_CODE.
     */
    public void verifyPhoneNumber() {

        String phoneNumber = phoneNumberTv.getText().toString();

        final Intent intent = new Intent(this, AccountKitActivity.class);
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new AccountKitConfiguration.AccountKitConfigurationBuilder(
                        LoginType.PHONE,
                        AccountKitActivity.ResponseType.TOKEN
                );
        Log.d(TAG, "Phone: "+ phoneNumber);

        if (phoneNumber != null) {
            // The typed number is paired with the "+880" country code as the number Account Kit
            // shows first.
            PhoneNumber number = new PhoneNumber("+880", phoneNumber, null);
            configurationBuilder.setInitialPhoneNumber(number);
        }
        configurationBuilder.setReceiveSMS(true);

        final AccountKitConfiguration configuration = configurationBuilder.build();

        intent.putExtra(
                AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                configuration);

        startActivityForResult(intent, LoginSignupActivity.APP_REQUEST_CODE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for LoginSignupActivity.APP_REQUEST_CODE are handled.
        if (requestCode == LoginSignupActivity.APP_REQUEST_CODE) {

            // A null intent yields a null result, which matches no branch and does nothing.
            final AccountKitLoginResult loginResult = data != null
                    ? (AccountKitLoginResult) data.getParcelableExtra(AccountKitLoginResult.RESULT_KEY)
                    : null;
            // Errors show a toast and a cancellation does nothing. With the TOKEN response type a
            // successful login carries an access token rather than an authorization code, so the
            // third branch handles success.
            if (loginResult != null && loginResult.getError() != null) {
                Toast.makeText(this, loginResult.getError().getErrorType().getMessage(), Toast.LENGTH_LONG).show();
            } else if (loginResult != null && loginResult.wasCancelled()) {
            } else if (loginResult != null && loginResult.getAuthorizationCode() == null) {

                // Fetched asynchronously to read the verified phone number.
                AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
                    @Override
                    public void onSuccess(final Account account) {

                        PhoneNumber phone = account.getPhoneNumber();

                        // Puts "0" in front of the national number; for example "1712345678"
                        // becomes "01712345678", which is 11 characters.
                        String phoneNumberString = "0"+phone.getPhoneNumber();

                        Log.d(TAG, "Token: " + phoneNumberString);

                        resetPassword(phoneNumberString);
                    }

                    @Override
                    public void onError(final AccountKitError error) {
                        // Account lookup failed; the error is shown and no reset is requested.
                        Log.d(TAG, "Token: error");
                        Toast.makeText(ForgetPassActivity.this, error.getErrorType().getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }

        }
    }

}
