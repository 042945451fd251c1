/*
 * Registers a new driver account for CompleteSignupActivity. register checks the network, shows a
 * blocking progress dialog and enqueues the signup call, and the callbacks close the dialog and
 * send the result back to the activity. A returned user gets the response token attached before
 * signUpSuccess. A "failed" status, a missing body or a transport error ends the flow without a
 * user.
 */
package com.alravik.captain.presenter;

import android.app.ProgressDialog;
import android.util.Log;
import android.widget.Toast;

import com.alravik.captain.DakoApplication;
import com.alravik.captain.R;
import com.alravik.captain.model.User;
import com.alravik.captain.model.response.RegistrationResponse;
import com.alravik.captain.network.NetApi;
import com.alravik.captain.ui.CompleteSignupActivity;
import com.alravik.captain.utils.Utils;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignupPresenter
{
    String TAG = "SignupPresenter";
    private CompleteSignupActivity view;
    private NetApi netApi;

    public SignupPresenter(CompleteSignupActivity view)
    {
        this.view = view;
        netApi = DakoApplication.getNetApi();
    }

    public void register(String phone,String name,String password,String vehicleType,String referralCode)
    {
        // When offline, register returns without showing anything.
        if(Utils.isNetworkAvailable(view))
        {
            final ProgressDialog mProgressDialog = new ProgressDialog(view);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.show();
            netApi.register(phone, name, password,vehicleType, referralCode).enqueue(new Callback<RegistrationResponse>()
            {
                @Override
                public void onResponse(Call<RegistrationResponse> call, Response<RegistrationResponse> response)
                {
                    // Both callbacks act only while view is non-null, including dismissing the
                    // dialog.
                    if (view != null)
                    {
                        mProgressDialog.dismiss();
                        Log.d(TAG, "onResponse");
                        RegistrationResponse  userObj =response.body();
                        // A null body (an error status) is reported through signUpFailed.
                        if (userObj != null)
                        {
                            Log.d(TAG, new Gson().toJson(response.body()));
                            // Any status other than "failed", in any letter case, counts as
                            // success; e.g. "FAILED" is a failure and "ok" a success.
                            if(!userObj.status.equalsIgnoreCase("failed"))
                            {
                                User user = userObj.user;
                                // The token arrives beside the user in the response and is copied
                                // onto it, so signUpSuccess receives a user that carries its
                                // token.
                                user.token = userObj.token;
                                view.signUpSuccess(user);
                            }
                            else
                            {
                                // A "failed" status is shown as a taken user id and does not call
                                // signUpFailed.
                                Toast.makeText(view, view.getResources().getString(R.string.user_id_already_taken), Toast.LENGTH_LONG).show();
                            }

                        }
                        else
                        {
                            view.signUpFailed();
                        }
                    }
                }

                @Override
                public void onFailure(Call<RegistrationResponse> call, Throwable t)
                {
                    if (view != null)
                    {
                        mProgressDialog.dismiss();
                        Log.d(TAG, "onResponse");
                        // A transport error ends the same way as a missing body.
                        view.signUpFailed();
                    }
                }
            });
        }
    }
}
