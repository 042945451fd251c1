/*
 * Logs a driver in with phone number and password and reports the outcome to LoginSignupActivity.
 * With a connection it shows a progress dialog, enqueues the login call and dismisses the dialog
 * in either callback before deciding the result. A body with both a user and a token yields
 * loginSuccess, with the token copied onto the user. Null bodies, transport failures and several
 * server replies yield loginFailed, carrying a server, fixed or exception message.
 */
package com.alravik.captain.presenter;

import android.app.ProgressDialog;
import android.util.Log;

import com.alravik.captain.DakoApplication;
import com.alravik.captain.R;
import com.alravik.captain.model.User;
import com.alravik.captain.model.response.RegistrationResponse;
import com.alravik.captain.network.NetApi;
import com.alravik.captain.ui.LoginSignupActivity;
import com.alravik.captain.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginPresenter
{
    private LoginSignupActivity view;
    private NetApi netApi;
    String TAG = "LoginPresenter";

    public LoginPresenter(LoginSignupActivity view)
    {
        this.view = view;
        netApi = DakoApplication.getNetApi();
    }

    /**
     * With no network the method does nothing, so the activity receives neither success nor
     * failure.
     */
    public void login(String phoneNumber, String password)
    {
        if (Utils.isNetworkAvailable(view))
        {
            ProgressDialog mProgressDialog = new ProgressDialog(view);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.show();
            netApi.login(phoneNumber, password).enqueue(new Callback<RegistrationResponse>() {
                @Override
                public void onResponse(Call<RegistrationResponse> call, Response<RegistrationResponse> response) {
                    mProgressDialog.dismiss();
                    Log.d(TAG,"onResponse");
                    // Null for HTTP error responses as well as for missing bodies; both end in the
                    // request_failed message.
                    RegistrationResponse responseLocal = response.body();
                    if (responseLocal != null)
                    {
                        // A user counts as success only if a token came with it; storing the token
                        // on the user lets the activity receive one object carrying both.
                        if (responseLocal.user != null)
                        {
                            //success
                            User user = responseLocal.user;
                            if (responseLocal.token != null) {
                                user.token = responseLocal.token;
                                view.loginSuccess(user);
                            }
                            else
                            {
                                view.loginFailed("Internal server error! Please try later.");
                            }
                        }
                        else if (responseLocal.status != null && responseLocal.status.equalsIgnoreCase("failed"))
                        {

                            // Reached for a body without a user whose status is "failed" in any
                            // letter case; any other status with no user calls neither
                            // loginSuccess nor loginFailed.
                            view.loginFailed(responseLocal.message);
                        }
                    }
                    else
                    {
                        view.loginFailed(view.getString(R.string.request_failed));
                    }
                }
                @Override
                public void onFailure(Call<RegistrationResponse> call, Throwable t) {
                    mProgressDialog.dismiss();
                    Log.d(TAG,"onFailure");
                    // A failure without a message is reported with the general failure text.
                    if (t.getLocalizedMessage() != null)
                    {
                        Log.d(TAG,  t.getLocalizedMessage());
                        view.loginFailed(t.getLocalizedMessage());
                    }
                    else
                    {
                        view.loginFailed(view.getString(R.string.request_failed));
                    }
                }
            });
        }
    }
}
