/*
 * Final signup step: it collects a name and an optional referral code and submits them with the
 * phone, password and vehicle choice from the starting intent. Registration goes through
 * SignupPresenter, which is built with this activity. signUpSuccess stores the returned user and
 * opens UploadDocActivity, and signUpFailed only shows a toast.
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
import android.widget.Toast;

import com.alravik.captain.R;
import com.alravik.captain.model.User;
import com.alravik.captain.presenter.SignupPresenter;
import com.alravik.captain.utils.DataManager;
import com.alravik.captain.utils.Utils;

public class CompleteSignupActivity extends AppCompatActivity implements View.OnClickListener {
    public SignupPresenter presenter;
    private Boolean isCar;
    private String password,phone;
    private EditText nameEditText,referalEditText;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_complete_signup);
        // Lay out the content behind the status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiOptions);

        presenter=new SignupPresenter(this);
        // The content is laid out behind the status bar, so this spacer is sized to the status bar
        // height to keep the fields below it.
        LinearLayout statusBarLayout = (LinearLayout) findViewById(R.id.status_bar_bg_layout);
        ViewGroup.LayoutParams params = statusBarLayout.getLayoutParams();
        params.height = Utils.getStatusBarHeight(this);
        statusBarLayout.setLayoutParams(params);


        saveButton=(Button)findViewById(R.id.save_btn);
        referalEditText=(EditText)findViewById(R.id.referal_code_field);
        nameEditText=(EditText)findViewById(R.id.password_field);

        saveButton.setTypeface(Utils.fontArialNarrowRegular());
        referalEditText.setTypeface(Utils.fontArialNarrowRegular());
        nameEditText.setTypeface(Utils.fontArialNarrowRegular());


        // These extras come from the previous signup screen; a missing isCar extra counts as
        // false, which means the vehicle type becomes bike.
        this.isCar = getIntent().getBooleanExtra("isCar",false);
        this.phone = getIntent().getStringExtra("phone");
        this.password = getIntent().getStringExtra("password");
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden on every click, before the view id is checked.
        Utils.hideSoftKeyboard(CompleteSignupActivity.this);
        switch (view.getId()) {
            case R.id.save_btn:
                this.signupPressed();

                break;
        }
    }

    public void signupPressed(){
        String vehicleType = "car";
        if(!isCar){
            vehicleType = "bike";
        }
        // Only an empty name is rejected; a name made of spaces passes through unchanged.
        if(nameEditText.getText().toString().length() <= 0){

            Toast.makeText(this,getString(R.string.enter_a_name),Toast.LENGTH_SHORT).show();
        }else {

            // A blank referral field is sent as an empty string, never null.
            String referalCode = "";

            if (referalEditText.getText().toString().length() > 0) {

                referalCode = referalEditText.getText().toString();
            }

            this.presenter.register(phone, nameEditText.getText().toString(), password, vehicleType, referalCode);
        }
    }

    public void signUpSuccess(User user){

       // This screen is not finished, so back from the upload screen returns here.
       DataManager.saveUser(this, user);
        Intent intent = new Intent(CompleteSignupActivity.this, UploadDocActivity.class);
        startActivity(intent);
    }

    public void signUpFailed(){
        Toast.makeText(this, getString(R.string.request_failed), Toast.LENGTH_LONG).show();
    }
}
