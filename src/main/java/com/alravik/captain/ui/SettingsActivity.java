/*
 * Shows and edits the stored user's profile. onCreate fills the fields and builds one document row
 * per upload target from the user held by DataManager, and the save button passes the edited
 * values to SettingPresenter. A photo upload takes two activity results: a pick result (1001 or
 * 1002) opens PhotoEditActivity with the image URI, and that editor's result (1003) is compressed
 * and sent to the presenter. The field selectedIndexToUpload is set by the tap that opens the
 * picker and carries the upload target across both results. The tab bar and the drawer menu move
 * to other screens without a transition animation.
 */
package com.alravik.captain.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravik.captain.DakoApplication;
import com.alravik.captain.R;
import com.alravik.captain.model.User;
import com.alravik.captain.photoEdit.PhotoEditActivity;
import com.alravik.captain.presenter.SettingPresenter;
import com.alravik.captain.utils.Constant;
import com.alravik.captain.utils.DataManager;
import com.alravik.captain.utils.DeviceDisplay;
import com.alravik.captain.utils.MPermissions;
import com.alravik.captain.utils.MediaManager;
import com.alravik.captain.utils.Requests;
import com.alravik.captain.utils.Utils;
import com.alravik.captain.view.TabBarClickCallback;
import com.alravik.captain.view.TabView;
import com.google.gson.Gson;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag used by the Log.d calls in this class.
     */
    private String TAG = "SettingsActivity";

    private Button saveBtn, cameraButton;
    private ImageView profileImgView, statusImgView;
    private TextView ratingTextView, phoneProfleTopTv, userNameTextView, statusTextView;
    private EditText nameField, locationField, phoneField, emailField, passwordField, alertContactNumber, driverPhoneField;
    private SmoothProgressBar loadingAnimationBar;

    /**
     * Rows in screen order. The two fixed ID-photo entries are at positions 0 and 1, followed by
     * each enabled paper of the user. onActivityResult reads this list back by
     * selectedIndexToUpload.
     */
    private ArrayList<User.Paper> documents;

    int selectedSegment = 0;
    /**
     * Target for the next edited photo, set by a tap before the picker opens and read after the
     * editor returns. -1 is the profile photo; any other value is a position in documents.
     */
    private int selectedIndexToUpload;

    SettingPresenter presenter;

    /**
     * Sent as the priority type on each profile update; no code in this class assigns it another
     * value.
     */
    String priorityType = "0";

    Boolean isOnCreate=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen as the application's current activity before the layout is built.
        DakoApplication.currentActivity = this;

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_settings, null, false);
        // The inflated layout goes in at index 0 of the drawer layout inherited from BaseActivity,
        // the first-child position that DrawerLayout uses for its main content.
        vDrawerLayout.addView(contentView, 0);

        LinearLayout statusBarLayout = (LinearLayout)findViewById(R.id.status_bar_bg_layout);
        ViewGroup.LayoutParams params = statusBarLayout.getLayoutParams();
        // Sizes the spacer view to the device status bar height, so the content below it starts
        // under the status bar.
        params.height = Utils.getStatusBarHeight(this);
        statusBarLayout.setLayoutParams(params);

        profileImgView = (ImageView)findViewById(R.id.user_img_view_profile);

        cameraButton = (Button)findViewById(R.id.camera_button_profile);

        phoneProfleTopTv = (TextView)findViewById(R.id.phone_number_profile);
        phoneProfleTopTv.setTypeface(Utils.fontArialNarrowRegular());

        userNameTextView = (TextView)findViewById(R.id.user_name_text_profile);
        userNameTextView.setTypeface(Utils.fontArialNarrowRegular());

        statusTextView = (TextView)findViewById(R.id.status_text_profile);
        statusTextView.setTypeface(Utils.fontArialNarrowRegular());

        ratingTextView = (TextView)findViewById(R.id.rating_text_view_profile);
        ratingTextView.setTypeface(Utils.fontArialNarrowRegular());
        ratingTextView.setTextColor( getResources().getColor(R.color.colorDarkGray));

        nameField = (EditText)findViewById(R.id.name_field_profile);
        nameField.setTypeface(Utils.fontArialNarrowRegular());
        nameField.setTextColor(getResources().getColor(R.color.colorDarkGray));

        locationField = (EditText)findViewById(R.id.location_field_profile);
        locationField.setTypeface(Utils.fontArialNarrowRegular());
        locationField.setTextColor(getResources().getColor(R.color.colorDarkGray));

        phoneField = (EditText)findViewById(R.id.phone_field_profile);
        phoneField.setTypeface(Utils.fontArialNarrowRegular());
        phoneField.setTextColor(getResources().getColor(R.color.colorDarkGray));
        // The phone number is shown but cannot be edited. saveButtonPressed still sends its text,
        // which comes from the stored user.
        phoneField.setEnabled(false);

        driverPhoneField = (EditText) findViewById(R.id.driverPhoneTv);
        driverPhoneField.setTextColor(getResources().getColor(R.color.colorDarkGray));

        alertContactNumber = (EditText) findViewById(R.id.alert_contact_no_tv);
        alertContactNumber.setTypeface(Utils.fontArialNarrowRegular());
        alertContactNumber.setTextColor(getResources().getColor(R.color.colorDarkGray));

        passwordField = (EditText)findViewById(R.id.password_field_profile);
        passwordField.setTypeface(Utils.fontArialNarrowRegular());
        passwordField.setTextColor(getResources().getColor(R.color.colorDarkGray));

        emailField = (EditText)findViewById(R.id.email_field_profile);
        emailField.setTypeface(Utils.fontArialNarrowRegular());

        statusImgView = (ImageView)findViewById(R.id.statusImgView);

        saveBtn = (Button)findViewById(R.id.save_button_profile);
        saveBtn.setTypeface(Utils.fontArialNarrowRegular());

        loadingAnimationBar = (SmoothProgressBar)findViewById(R.id.loadingAnimationBar);
        // Starts the progress bar as soon as the screen is built; stopLoadingAnimation hides it
        // later.
        if(loadingAnimationBar!=null) loadingAnimationBar.progressiveStart();


        TextView notiTv = (TextView) findViewById(R.id.notificationTv);
        // The unread count is shown only when it is positive; zero or less leaves the badge empty.
        if (Utils.notificationCounter > 0) {
            notiTv.setTypeface(Utils.fontRobotoBold());
            notiTv.setText(String.valueOf(Utils.notificationCounter));
        } else {
            notiTv.setText("");
        }

        presenter = new SettingPresenter(this);

        // Everything in this block depends on a stored user. When DataManager returns null, the
        // fields stay empty and no document rows are built.
        final User currentUser = DataManager.getUser(this);
        if (currentUser != null) {
            // An isOnline value of 1 shows online; any other value shows offline with a gray
            // marker.
            if (currentUser.isOnline == 1) {
                statusTextView.setText(getResources().getString(R.string.online));
                statusImgView.setBackground( getResources().getDrawable(R.drawable.green_circle_bg) );
            } else {

                statusTextView.setText(getResources().getString(R.string.offline));
                statusImgView.setBackgroundColor(getResources().getColor(R.color.colorGray));
            }

            if(currentUser.name!=null)
            {
                nameField.setText(currentUser.name);
                userNameTextView.setText(currentUser.name);
                // The name stays editable unless the user's edit rules set name to 0. Email
                // follows the same rule below.
                if (currentUser.editRules != null && currentUser.editRules.name == 0) nameField.setEnabled(false);
            }
            if(currentUser.cityName!=null) locationField.setText(currentUser.cityName);
            if(currentUser.email!=null) {
                emailField.setText(currentUser.email);
                if (currentUser.editRules != null && currentUser.editRules.email == 0) emailField.setEnabled(false);
            }
            if(currentUser.phone!=null) {
                phoneField.setText(currentUser.phone);
                phoneProfleTopTv.setText(currentUser.phone);
            }
            if(currentUser.alertPhone!=null) {
                alertContactNumber.setText(currentUser.alertPhone);
            }
            if(currentUser.driverPhone!=null) {
                driverPhoneField.setText(currentUser.driverPhone);
            }

            // The rating is shown only when it is above zero, with two decimals in the default
            // locale; for example, 4.5 becomes "4.50★".
            if(currentUser.avgRating>0)
            {
                String ratingString = String.format(Locale.getDefault(),"%.2f★", currentUser.avgRating);
                ratingTextView.setText(ratingString);
            }
            if(currentUser.profilePhoto!=null)
            {
                String imgUrlStr = Constant.FILE_URL + currentUser.profilePhoto;

                // Both the memory cache and the network cache are bypassed, so a re-uploaded photo
                // at the same path is fetched again rather than shown from an earlier copy.
                Picasso.with(this).load(imgUrlStr).memoryPolicy(MemoryPolicy.NO_CACHE ).networkPolicy(NetworkPolicy.NO_CACHE).noFade().into(profileImgView);
            }

            documents = new ArrayList<>();



            // Only papers with isEnabled equal to 1 get a row.
            for (User.Paper paper : currentUser.papers)
            {
                if(paper.isEnabled==1) documents.add(paper);
            }

            // Fixed entry for the ID photo. Because isStaticImg is set, getDocUploadLayout reads
            // its status from the user instead of from paperUrl. Its position at index 0 is what
            // onActivityResult maps to the nid_or_passport_photo upload.
            User.Paper paperImgNID = new User.Paper();
            paperImgNID.fileTypeName = "NID / Passport Photo";
            paperImgNID.paperUrl = "nid_or_passport_photo";
            paperImgNID.isStaticImg = true;
            documents.add(0, paperImgNID);



            // Fixed entry for the driving licence photo, at index 1. Inserting it after the ID
            // entry pushes the enabled papers to start at index 2.
            User.Paper paperImgDrvng = new User.Paper();
            paperImgDrvng.fileTypeName = "Driving License Photo";
            paperImgDrvng.paperUrl = "driving_license_photo";
            paperImgDrvng.isStaticImg = true;
            documents.add(1, paperImgDrvng);



            Log.d(TAG, new Gson().toJson(documents));
            LinearLayout scrollViewContainerLayout = (LinearLayout) findViewById(R.id.scrollViewContainerLayout);

            for(User.Paper document:documents)
            {
                // Each row is inserted just before the container's last child, so rows keep list
                // order and the child that was last stays at the bottom. For example, with three
                // existing children the first row goes to index 2 and the next to index 3.
                scrollViewContainerLayout.addView(getDocUploadLayout(document), scrollViewContainerLayout.getChildCount() - 1);
            }


        }


        TabView tabBar = (TabView)findViewById(R.id.tab_bar);
        // A tab tap opens the matching screen through showIntent; an id that matches no case is
        // only logged.
        tabBar.tabClickCallback = new TabBarClickCallback() {
            @Override
            public void onTabButtonClicked(int resourceId) {
                Log.d(TAG, String.valueOf(resourceId));
                switch (resourceId) {
                    case R.id.home_btn:

                        Intent dashboardIntent = new Intent(SettingsActivity.this, DashboardActivity.class);
                        showIntent(dashboardIntent);
                        break;

                    case R.id.earning_btn:

                        Intent earningIntent = new Intent(SettingsActivity.this, EarningActivity.class);
                        showIntent(earningIntent);
                        break;

                    case R.id.captain_btn:

                        Intent captainIntent = new Intent(SettingsActivity.this, CaptainActivity.class);
                        showIntent(captainIntent);
                        break;

                    case R.id.refreal_btn:

                        Intent referalIntent = new Intent(SettingsActivity.this, ReferalActivity.class);
                        showIntent(referalIntent);
                        break;
                }
            }
        };
        // Closes any soft keyboard left open when the screen is shown.
        Utils.hideSoftKeyboard(this);
    }



    /**
     * Public so that code outside this activity can show progress while a request runs;
     * stopLoadingAnimation reverses it.
     */
    public void startLoadingAnimation() {
        loadingAnimationBar.progressiveStart();
        loadingAnimationBar.setVisibility(View.VISIBLE);
    }

    public void stopLoadingAnimation() {
        loadingAnimationBar.progressiveStop();
        loadingAnimationBar.setVisibility(View.GONE);

    }

    public void showIntent(Intent intent) {
        // The no-animation flag, together with overridePendingTransition(0, 0) after the start,
        // makes a tab switch show no transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Checks name, city and phone in that order and stops at the first empty one with a toast.
     * Only when all three have text is the update sent, with the city lowercased, so "Springfield"
     * is sent as "springfield".
     */
    public void saveButtonPressed()
    {
        if(nameField.getText().toString().length()<=0)
        {
            Toast.makeText(this, getResources().getString(R.string.enter_a_name), Toast.LENGTH_LONG).show();
        }
        else if(locationField.getText().toString().length()<=0)
        {
            Toast.makeText(this, getResources().getString(R.string.enter_a_city_name), Toast.LENGTH_LONG).show();
        }
        else
        if(phoneField.getText().toString().length() <= 0){
            Toast.makeText(this, getString(R.string.phone_validation), Toast.LENGTH_SHORT).show();
        }
        else
            {
                // The token is read from DataManager at save time rather than kept from onCreate.
                User currentUser = DataManager.getUser(this);
                presenter.updateProfile(currentUser.token,
                        nameField.getText().toString(),
                        locationField.getText().toString().toLowerCase(),
                        emailField.getText().toString(),
                        phoneField.getText().toString(),
                        alertContactNumber.getText().toString(),
                        passwordField.getText().toString(),
                        driverPhoneField.getText().toString(),
                        priorityType);
            }
    }

    /**
     * Builds one document row: a label taking 70% of the width and an action button taking 30%.
     * Whether the button is shown, what it says and whether it responds to taps all depend on the
     * paper's state.
     */
    public LinearLayout getDocUploadLayout(User.Paper document) {
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getPixelForDP(24));

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(param);

        linearLayout.setBackgroundColor(getResources().getColor(R.color.colorRedCancel));

        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setBackground(
                getResources().getDrawable(R.drawable.profile_setting_input_bg));

        LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        textParam.weight = 0.7f;
        textParam.setMargins(getPixelForDP(2), 0, 0,0);
        TextView textView0 = new TextView(this);
        textView0.setText(document.fileTypeName);
        textView0.setTextColor(getResources().getColor(R.color.colorDarkGray));
        textView0.setTypeface(Utils.fontArialNarrowRegular());
        textView0.setPadding(getPixelForDP(4), 0,0, 0);
        textView0.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        textView0.setLayoutParams(textParam);
        linearLayout.addView(textView0);

        LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        btnParam.weight=0.3f;
        btnParam.setMargins(0, getPixelForDP(1),0, getPixelForDP(2));

        TextView textView1 = new TextView(this);

        textView1.setText(getResources().getString(R.string.image_upload));
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        textView1.setTypeface(Utils.fontArialNarrowRegular());
        textView1.setLayoutParams(btnParam);
        // The tag carries the paper itself, so the click handler can find the row's position in
        // documents.
        textView1.setTag(document);
        textView1.setBackgroundColor(getResources().getColor(R.color.colorGrayGray));

        // The fixed entries take their uploaded state from photo fields on the user and their
        // editability from the edit rules. Other papers count as uploaded when paperUrl is set,
        // which turns the button green.
        if (document.isStaticImg) {
            final User currentUser = DataManager.getUser(this);

            if (document.paperUrl.equalsIgnoreCase("nid_or_passport_photo")) {

                // Setting isEditable here changes the same Paper object that documents holds.
                if (currentUser.editRules != null && currentUser.editRules.nidOrPassportNo == 1)
                    document.isEditable = 1;

                if (currentUser.nidOrPassportPhoto != null) {
                    String str = document.fileTypeName + " " + getString(R.string.uploaded_);
                    textView0.setText(str);
                }
            } else if (document.paperUrl.equalsIgnoreCase("driving_license_photo")) {
                if (currentUser.editRules != null && currentUser.editRules.drivingLicenseNo == 1)
                    document.isEditable = 1;

                if (currentUser.drivingLicensePhoto != null) {
                    String str = document.fileTypeName + " " + getString(R.string.uploaded_);
                    textView0.setText(str);
                }
            }

        } else {
            if (document.paperUrl != null) {

                textView1.setText(getResources().getString(R.string.image_uploaded));
                textView1.setBackgroundColor(getResources().getColor(R.color.colorGreen));

                String str = document.fileTypeName + " " + getString(R.string.uploaded_);
                textView0.setText(str);
            } else {
                textView1.setText(getResources().getString(R.string.image_upload));
            }
        }

        textView1.setTextColor(getResources().getColor(R.color.colorWhite));
        textView1.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        textView1.setGravity(Gravity.CENTER);

        linearLayout.addView( textView1);



        // A row responds to taps when it is editable or nothing has been uploaded yet. The fixed
        // entries always have a paperUrl, so they respond only when the edit rules make them
        // editable. Uploaded rows that are not editable hide the button.
        if (document.isEditable == 1 || document.paperUrl == null) {
            textView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.hideSoftKeyboard(SettingsActivity.this);


                    TextView tv = (TextView)v;
                    User.Paper myDocument = (User.Paper)tv.getTag();

                    // The position is recorded before the picker opens because the image arrives
                    // in a later onActivityResult call, after this listener has returned.
                    selectedIndexToUpload = documents.indexOf(myDocument);
                    Log.d(TAG, myDocument.fileTypeName);
                    Log.d(TAG, String.valueOf(selectedIndexToUpload));

                    // Asks for permissions and then opens the image source dialog; the chosen
                    // image comes back through onActivityResult.
                    MPermissions.requestPermissions(SettingsActivity.this);
                    MediaManager.pickImageDialog(SettingsActivity.this);
                }
            });
        } else {
            if (document.paperUrl != null) {
                textView1.setVisibility(View.GONE);
            }
        }

        return linearLayout;
    }

    @Override
    public void onClick(View v) {
        Utils.hideSoftKeyboard(this);

        switch (v.getId()){
            case R.id.menu_button:
                // The menu button toggles the drawer, and the menu data is reloaded each time the
                // drawer opens.
                if(vDrawerLayout.isDrawerOpen(Gravity.START)){
                    vDrawerLayout.closeDrawer(Gravity.START);
                }
                else {
                    vDrawerLayout.openDrawer(Gravity.START);
                    vLeftDrawerView.loadMenuData(this);
                }
                break;

            case R.id.menu_notification_button:{
                // Finishes this screen before opening notifications, so it is not left on the back
                // stack beneath them.
                finish();

                Intent intent =new Intent(this, NotificationActivity.class);
                startActivity(intent);
                break;
            }

            case R.id.save_button_profile:

                saveButtonPressed();

                break;

            case R.id.camera_button_profile:
            case R.id.user_img_view_profile:
                // -1 marks the profile photo as the upload target.
                selectedIndexToUpload = -1;
                MPermissions.requestPermissions(this);
                MediaManager.pickImageDialog(this);

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only the status text is refreshed on return; the status image keeps what onCreate set.
        if (DataManager.isUserOnline(this)) {
            statusTextView.setText(getResources().getString(R.string.online));
        }
        else {
            statusTextView.setText(getResources().getString(R.string.offline));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored.
        if (resultCode == RESULT_OK) {

            Uri uri = null;
            switch (requestCode) {
                case 1001:
                    // On Lollipop and newer, the picked image URI is read from the intent. When it
                    // is missing, the bitmap in the "data" extra is passed to MediaManager to
                    // obtain a URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        uri = data.getData();
                    }

                    if (uri == null) {
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                        uri = MediaManager.getUriFromBitmap(this, bitmap);
                    }
                // Case 1001 has no break, so it falls through here with its URI already set. This
                // block reads data.getData() only while uri is still null, and both cases then
                // open PhotoEditActivity with request code 1003.
                case 1002:
                    if (uri == null) {
                        uri = data.getData();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            uri = data.getData();
                        }
                    }
                    if (uri != null) {
                        Intent gotoEdit = new Intent(this, PhotoEditActivity.class);
                        gotoEdit.putExtra("uri", uri.toString());
                        startActivityForResult(gotoEdit, 1003);
                    }
                    break;

                case 1003:
                    Log.d(TAG, "onActivityResult: curr " + Requests.currentRequest );
                    // Only a currentRequest of 1004 is handled; for any other value the edited
                    // image is not used.
                    switch (Requests.currentRequest) {

                        case 1004:
                            // The editor returns the cropped image's URI as the string extra
                            // "uri".
                            Uri croppedFileUri = Uri.parse(data.getStringExtra("uri"));
                            data.getStringExtra("uri");

                            // The compressed file path is what gets uploaded. The bitmap decoded
                            // below is used only to preview a new profile photo at once.
                            String _imageUrl = MediaManager.compressedFilePath(this, croppedFileUri);

                            Bitmap bitmap = null;
                            try {
                                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), croppedFileUri);

                                User currentUser = DataManager.getUser(this);

                                // Maps the target to an upload. For example, a value of 3 selects
                                // documents.get(3), the second enabled paper, which is updated
                                // when it already has a paperUrl and added otherwise, keyed by
                                // vehicleRequiredPapersId.
                                if(selectedIndexToUpload < 0)
                                {
                                    profileImgView.setImageBitmap(bitmap);
                                    presenter.uploadPhoto(currentUser.token, _imageUrl, "profile_photo");
                                }else if (selectedIndexToUpload == 0)
                                {
                                    presenter.uploadPhoto(currentUser.token, _imageUrl, "nid_or_passport_photo");
                                }
                                else if (selectedIndexToUpload == 1)
                                {
                                    presenter.uploadPhoto(currentUser.token, _imageUrl, "driving_license_photo");
                                }
                                else{
                                    User.Paper document = documents.get(selectedIndexToUpload);
                                    if(document.paperUrl!=null) presenter.updateVehiclePaper(currentUser.token, _imageUrl, String.valueOf(document.vehicleRequiredPapersId));
                                    else presenter.addVehiclePaper(currentUser.token, _imageUrl, String.valueOf(document.vehicleRequiredPapersId));
                                }



                            } catch (IOException e) {
                                // the edited image could not be read, so nothing is uploaded
                            }
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the start drawer when it is open.
        if(vDrawerLayout.isDrawerOpen(Gravity.START)){
            vDrawerLayout.closeDrawer(Gravity.START);
        }
    }
    /**
     * Converts dp to pixels by the display density and truncates the result: 24 dp at a density of
     * 2.75 gives 66, and 1 dp at 0.75 gives 0.
     */
    int getPixelForDP(int dp) {
        return (int) (dp * DeviceDisplay.getDensity(this));
    }

    /**
     * Public so that callers outside this activity can report a finished upload as a short toast.
     */
    public void uploadSuccessFul(String message)
    {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
