/*
 * Hosts a tutorial screen with an embedded YouTube training video, an online/offline switch, an
 * English or "bn" language toggle, and buttons for map navigation, document editing, a status
 * check and logout. The video id comes from a config response cached through DataManager:
 * getConfig fetches and saves it, and the initialized player cues the video from that cache and
 * reports each playback start to the server through updateSeenVideo. getProfile refreshes the
 * stored user and, through checkUserStatus and takeUserNextScreen, sends a verified user to the
 * dashboard while an unverified one is kept offline. Logout always ends in logoutSuccess, which
 * clears the stored user and returns to the login screen.
 */
package com.alravik.captain.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alravik.captain.DakoApplication;
import com.alravik.captain.R;
import com.alravik.captain.model.User;
import com.alravik.captain.model.response.ConfigResponse;
import com.alravik.captain.model.response.ImageUploadResponse;
import com.alravik.captain.model.response.RegistrationResponse;
import com.alravik.captain.utils.Constant;
import com.alravik.captain.utils.DataManager;
import com.alravik.captain.utils.Utils;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.gson.Gson;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TutorialActivity extends YouTubeBaseActivity implements View.OnClickListener,
        YouTubePlayer.OnInitializedListener {

    private String TAG = "TUTORIAL";
    private YouTubePlayerView youTubeView;
    /**
     * Null until onInitializationSuccess stores it; getConfig checks it to choose between cueing
     * at once and initializing the view first.
     */
    private YouTubePlayer player;
    private SmoothProgressBar loadingAnimationBar;
    private Switch onlineOfflineSwitch;
    private TextView onlineOfflineTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        // Lets the layout draw behind the status bar; status_bar_bg_layout below is sized to fill
        // that strip.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        LinearLayout statusBarBgLayout = (LinearLayout) findViewById(R.id.status_bar_bg_layout);
        ViewGroup.LayoutParams params = statusBarBgLayout.getLayoutParams();
        params.height = Utils.getStatusBarHeight(this);
        statusBarBgLayout.setLayoutParams(params);

        ImageView locImgView = (ImageView) findViewById(R.id.seeLocationBtn);
        locImgView.setBackground(getResources().getDrawable(R.drawable.loc_see_detail));

        youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);

        // With no cached config the player is not initialized here. getConfig fetches the config
        // and then initializes the player, which cues the video.
        ConfigResponse configResponse =  DataManager.getConfigResponse(this);
        if(configResponse == null){
            // Without a saved user there is no token, so no config is fetched and the player stays
            // uninitialized.
            User user = DataManager.getUser(this);
            if(user != null){
                getConfig(user.token);
            }
        }
        else {
            youTubeView.initialize(Constant.GOOGLE_API_KEY, this);
        }

        loadingAnimationBar = (SmoothProgressBar) findViewById(R.id.loadingAnimationBar);
        // The bar starts hidden and is shown only while a profile or logout request runs.
        if (loadingAnimationBar != null) {
            stopLoadingAnimation();
        }


        onlineOfflineSwitch = (Switch) findViewById(R.id.online_offline_switch);
        onlineOfflineTv = (TextView) findViewById(R.id.online_offline_tv);
        onlineOfflineTv.setTypeface(Utils.fontArialNarrowRegular());

        // Runs before the listener is attached, so restoring the saved state here does not fire
        // onCheckedChanged.
        setOnlineOfflineText(DataManager.isUserOnline(this));
        onlineOfflineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setOnlineOfflineText(b);
            }
        });


    }

    /**
     * Needs a saved user, since isVerified is read without a null check. An unverified user is
     * forced off and the profile is fetched again; for a verified one the choice is saved locally,
     * sent through Utils.updateUserStatus, and the label and language highlight are redrawn.
     */
    public void setOnlineOfflineText(Boolean b) {

        User user = DataManager.getUser(this);
        if (user.isVerified == 0) {
            // When the switch was on, turning it off fires the listener with false and re-enters
            // this method; that inner pass finds the switch already off, so setChecked fires
            // nothing further.
            onlineOfflineSwitch.setChecked(false);
            getProfile();
        } else {

            DataManager.setUserOnline(TutorialActivity.this, b);
            Utils.updateUserStatus(this, b);
            // A grey "you are" label with a red offline word is the default, replaced by the green
            // online version when b is true.
            String status = "<font color=" + "#a0a0a0" + ">" + getResources().getString(R.string.you_are) + "</font> " +
                    "<font color=" + "#ee3538" + ">" + getResources().getString(R.string.offline) + "</font>";

            if (b)
                status = "<font color=" + "#a0a0a0" + ">" + getResources().getString(R.string.you_are) + "</font> " +
                        "<font color=" + "#03870e" + ">" + getResources().getString(R.string.online) + "</font>";

            // setChecked with the value already shown does not fire the listener, so calling it
            // from inside the listener does not loop.
            onlineOfflineSwitch.setChecked(b);
            onlineOfflineTv.setText(Html.fromHtml(status));

            TextView banTv  = (TextView)findViewById(R.id.banTv);
            TextView engTv  = (TextView)findViewById(R.id.engTv);
            banTv.setBackground(getResources().getDrawable(R.drawable.in_active_background));
            engTv.setBackground(getResources().getDrawable(R.drawable.in_active_background));
            // Any saved locale other than "en" highlights the other language button.
            if(DataManager.getUserLocale(this).equalsIgnoreCase("en")){
                engTv.setBackground(getResources().getDrawable(R.drawable.active_background));
            }
            else {
                banTv.setBackground(getResources().getDrawable(R.drawable.active_background));
            }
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

    /**
     * Sets the default locale and the base resources' configuration, then finishes and restarts
     * this activity with its own intent so every view reloads in the new language.
     */
    public void setUserLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        Intent refresh = getIntent();
        finish();
        startActivity(refresh);
    }

    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.seeLocationBtn:
                if(isGoogleMapsInstalled()){
                    // Starts turn-by-turn navigation to fixed coordinates, limited to the Google
                    // Maps package; a failed start is only logged.
                    Uri gmmIntentUri = Uri.parse("google.navigation:q="+String.valueOf(23.749027)+","+String.valueOf(90.441701));
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    try
                    {
                        mapIntent.setPackage("com.google.android.apps.maps");
                        startActivity(mapIntent);
                    }catch(Exception e){
                        Log.d(TAG, e.getLocalizedMessage());
                    }
                }
                else {
                    Toast.makeText(this, getString(R.string.please_install_google_map), Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.log_out_btn:
                // The server is told the user is offline before any other logout step, whether or
                // not the user counts as logged in. Each branch ends in logoutSuccess, directly or
                // after the logout request.
                Utils.updateUserStatus(this, false);
                if(DataManager.isUserLoggedIn(this)){
                    DataManager.setUserLoggedIn(this, false);
                    User loggedinUser = DataManager.getUser(this);
                    if(loggedinUser != null){
                        logoutUser(loggedinUser);
                    }
                    else {
                        logoutSuccess();
                    }
                }
                else {
                    logoutSuccess();
                }
                break;
            case R.id.doc_edit_btn:
                    // The extras tell the photo screen to show a back button and to cover all
                    // papers.
                    Intent intent = new Intent(this, EditUploadPhotoActivity.class);
                    intent.putExtra("isBackBtn", true);
                    intent.putExtra("isAllPaper", true);
                    startActivity(intent);
                break;
            case R.id.checkStatusBtn:
                getProfile();
                break;
            case R.id.engTv:
            // Both language buttons share one handler; falling through reaches default, which only
            // breaks.
            case R.id.banTv:
                languageBtnPressed(v.getId());
            default:
                break;
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the Maps package is not found, which
     * becomes false.
     */
    public boolean isGoogleMapsInstalled()
    {
        try
        {
            getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * Highlights the pressed button and resets the instruction text, then returns early if that
     * language is already saved. Otherwise it saves "en" or "bn" and restarts through
     * setUserLocale; for example, with "en" saved, pressing banTv saves "bn" and recreates the
     * screen in that locale.
     */
    public void languageBtnPressed(int viewId){

        TextView banTv  = (TextView)findViewById(R.id.banTv);
        TextView engTv  = (TextView)findViewById(R.id.engTv);
        TextView instructionTv  = (TextView)findViewById(R.id.instructionTv);
        banTv.setBackground(getResources().getDrawable(R.drawable.in_active_background));
        engTv.setBackground(getResources().getDrawable(R.drawable.in_active_background));
        if(viewId == R.id.engTv){
            engTv.setBackground(getResources().getDrawable(R.drawable.active_background));
            instructionTv.setText(getResources().getString(R.string.tutorial_instruction));
            if(DataManager.getUserLocale(this).equalsIgnoreCase("en")){
                return;
            }
            else {
                DataManager.saveUserLocale(this, "en");
            }
        }
        else {
            banTv.setBackground(getResources().getDrawable(R.drawable.active_background));
            instructionTv.setText(getResources().getString(R.string.tutorial_instruction));
            if(DataManager.getUserLocale(this).equalsIgnoreCase("bn")){
                return;
            }
            else {
                DataManager.saveUserLocale(this, "bn");
            }
        }

        setUserLocale(DataManager.getUserLocale(this));
    }

    /**
     * finish only schedules the close, so the rest still runs. Needs a saved user. A verified user
     * is set online locally, on the server and in the switch, marked logged in and sent to
     * DashboardActivity; an unverified one gets a toast and stays offline.
     */
    public void takeUserNextScreen() {
        finish();
        User user = DataManager.getUser(this);
        if (user.isVerified == 0) {
            Toast.makeText(this, getResources().getString(R.string.un_verified_msg), Toast.LENGTH_SHORT).show();
            onlineOfflineSwitch.setChecked(false);
        }
        else {
            setOnlineOfflineText(true);
            DataManager.setUserOnline(TutorialActivity.this, true);
            DataManager.setUserLoggedIn(this, true);
            Intent intent = new Intent(this, DashboardActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Cues the cached training video by stripping the watch-page prefix, so a full watch link
     * becomes its bare video id; a link in any other form is passed on unchanged. The player
     * parameter is used for cueing and only afterwards stored in the field. With no cached config
     * or no URL nothing is cued.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer player, boolean wasRestored) {

        ConfigResponse configResponse = DataManager.getConfigResponse(this);
        if(configResponse != null) {
            String url = configResponse.config.trainingVideoUrl;
            if (url != null) {
                youTubeView.initialize(Constant.GOOGLE_API_KEY, this);
                url = url.replace("https://www.youtube.com/watch?v=", "");
                player.cueVideo(url);
            }
        }

        this.player = player;
        // onVideoStarted reports the video as seen each time playback starts; the other callbacks
        // do nothing.
        this.player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onLoaded(String s) {

            }

            @Override
            public void onAdStarted() {

            }

            @Override
            public void onVideoStarted() {
                updateSeenVideo();
            }

            @Override
            public void onVideoEnded() {

            }

            @Override
            public void onError(YouTubePlayer.ErrorReason errorReason) {

            }
        });
    }

    /**
     * Initialization errors are ignored, and the player field stays null.
     */
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult errorReason) {

    }

    /**
     * Results from started activities are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Applies the same verification rule as takeUserNextScreen: an unverified user gets a toast
     * and the switch turned off, a verified one moves on.
     */
    public void checkUserStatus(User user) {

        if (user.isVerified == 0) {
            Toast.makeText(this, getResources().getString(R.string.un_verified_msg), Toast.LENGTH_LONG).show();
            onlineOfflineSwitch.setChecked(false);
        }
        else {
            takeUserNextScreen();
        }

    }

    /**
     * Requires a saved user with a token. It also refreshes the config, then fetches the profile;
     * a returned user keeps the old token unless the response carries a new one, is saved and
     * passes to checkUserStatus. Any other outcome only stops the loading bar.
     */
    public void getProfile() {

        final User user1 = DataManager.getUser(this);
        getConfig(user1.token);
        startLoadingAnimation();
        Call<RegistrationResponse> getProfileCall = DakoApplication.getNetApi()
                .getUpdateProfile(user1.token);

        getProfileCall.enqueue(new Callback<RegistrationResponse>() {
            @Override
            public void onResponse(Call<RegistrationResponse> call, Response<RegistrationResponse> response) {

                stopLoadingAnimation();
                RegistrationResponse responseData = response.body();
                if (responseData != null) {

                    if (responseData.user != null) {
                        User user = responseData.user;
                        if (responseData.token != null)
                            user.token = responseData.token;
                        else
                            user.token = user1.token;
                        DataManager.saveUser(TutorialActivity.this, user);
                        checkUserStatus(user);


                    } else if (responseData.status != null) {
                        if (responseData.status.equalsIgnoreCase("failed")) {

                        }
                    }
                } else {

                }

            }

            @Override
            public void onFailure(Call<RegistrationResponse> call, Throwable t) {

                stopLoadingAnimation();
            }
        });
    }

    /**
     * Back does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Saves any non-null response. The video is cued on an initialized player, or the player is
     * initialized and cues it from the saved config. On failure the cached config stays as it was.
     */
    public void getConfig(String token){
        Call<ConfigResponse> getConfigCall = DakoApplication.getNetApi()
                .getConfig(token);
        getConfigCall.enqueue(new Callback<ConfigResponse>() {
            @Override
            public void onResponse(Call<ConfigResponse> call, Response<ConfigResponse> response) {

                ConfigResponse responseData = response.body();
                if (responseData != null) {

                    if (responseData != null) {
                        // Saved before initializing because onInitializationSuccess reads the
                        // video URL from the saved config, not from this response.
                        DataManager.saveConfig(TutorialActivity.this, responseData);
                        String url = responseData.config.trainingVideoUrl;
                        if (url != null) {
                            if(youTubeView != null && player != null) {
                                youTubeView.initialize(Constant.GOOGLE_API_KEY, TutorialActivity.this);
                                url = url.replace("https://www.youtube.com/watch?v=", "");
                                player.cueVideo(url);
                            } else if (youTubeView != null) {
                                youTubeView.initialize(Constant.GOOGLE_API_KEY, TutorialActivity.this);
                            }
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<ConfigResponse> call, Throwable t) {

                return;
            }
        });
    }

    /**
     * Sends a seen flag of "1" with the current token. When the returned user has no papers, the
     * stored user's papers are copied over, and the token falls back to the stored one, so the
     * saved user keeps both. A failed request changes nothing.
     */
    public void updateSeenVideo(){

        final User user1 = DataManager.getUser(this);
        Call<RegistrationResponse> updateVideoSeenCall = DakoApplication.getNetApi()
                .updateVideoSeen(user1.token, "1");

        updateVideoSeenCall.enqueue(new Callback<RegistrationResponse>() {
            @Override
            public void onResponse(Call<RegistrationResponse> call, Response<RegistrationResponse> response) {

                Log.d(TAG, "onResponse");
                Log.d(TAG, new Gson().toJson(response.body()));

                RegistrationResponse responseData = response.body();
                if (responseData != null) {
                    if (responseData.user != null) {
                        User user = responseData.user;
                        if(user.papers == null)
                            if(DataManager.getUser(TutorialActivity.this).papers != null)
                                user.papers = DataManager.getUser(TutorialActivity.this).papers;

                        if (responseData.token != null)
                            user.token = responseData.token;
                        else
                            user.token = user1.token;

                        DataManager.saveUser(TutorialActivity.this, user);
                    } else if (responseData.status != null) {
                        if (responseData.status.equalsIgnoreCase("failed")) {
                        }
                    }
                } else {
                }
            }

            @Override
            public void onFailure(Call<RegistrationResponse> call, Throwable t) {

            }
        });
    }

    /**
     * A null token skips the request; otherwise logoutSuccess runs on either response or failure,
     * so a server error never blocks logging out.
     */
    public void logoutUser(User user){

        if(user.token == null){
            logoutSuccess();
        }
        else {
            startLoadingAnimation();
            Call<ImageUploadResponse> logoutCall = DakoApplication.getNetApi().logout(user.token);
            logoutCall.enqueue(new Callback<ImageUploadResponse>() {
                @Override
                public void onResponse(Call<ImageUploadResponse> call, Response<ImageUploadResponse> response) {

                    logoutSuccess();
                }

                @Override
                public void onFailure(Call<ImageUploadResponse> call, Throwable t) {
                    logoutSuccess();
                }
            });
        }

    }

    /**
     * The user is first saved with an empty token, then null is saved as the user and the
     * logged-in flag cleared, before LoginSignupActivity opens with FLAG_ACTIVITY_CLEAR_TOP.
     */
    public void logoutSuccess(){

        stopLoadingAnimation();
        User user = DataManager.getUser(this);
        if(user != null) {
            user.token = "";
            DataManager.saveUser(this, user);
        }
        DataManager.setUserLoggedIn(this, false);
        DataManager.saveUser(this, null);
        finish();
        Intent intent = new Intent(this, LoginSignupActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

}
