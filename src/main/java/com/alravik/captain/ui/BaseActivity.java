/*
 * Base screen that builds the shared drawer layout, wires the left drawer menu, registers the trip
 * notification callback, and provides logout, language switching and launching of another app.
 * Subclasses call super.onCreate first: it sets activity_base as the content and assigns
 * vDrawerLayout in configureToolbar, and only then do they add their own views into that layout.
 * Drawer items compare the target class with DakoApplication.currentActivity. For a different
 * screen they finish this one and start the target; for the screen already shown they only close
 * the drawer. Logout goes through logoutUser, and every path of it ends in logoutSuccess, which
 * clears the stored login state and opens LoginSignupActivity.
 */
package com.alravik.captain.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.alravik.captain.DakoApplication;
import com.alravik.captain.R;
import com.alravik.captain.model.User;
import com.alravik.captain.model.response.ImageUploadResponse;
import com.alravik.captain.notifications.NotificationCallback;
import com.alravik.captain.utils.DataManager;
import com.alravik.captain.utils.Utils;
import com.alravik.captain.view.DrawerView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseActivity extends AppCompatActivity {
    /**
     * Stays null until configureToolbar runs inside onCreate, so subclasses may use it only after
     * super.onCreate returns.
     */
    protected DrawerLayout vDrawerLayout;
    public DrawerView vLeftDrawerView;
    public Menu optionMenu;
    /**
     * The callback this screen put into DakoApplication.notificationCallback; onDestroy compares
     * it to decide whether to clear the static field.
     */
    private NotificationCallback notificationCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base layout must be set before the findViewById lookups below and before subclasses
        // add their content into the drawer layout.
        setContentView(R.layout.activity_base);
        // Lay out the content behind the status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiOptions);


        vLeftDrawerView = (DrawerView) findViewById(R.id.left_drawer);



        // Called only for its log output; the returned key is ignored here.
        printKeyHash(BaseActivity.this);

        // The drawer is given half the display width in pixels, truncated to an int; on a
        // 1080-pixel-wide display it becomes 540 pixels.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        float width = displayMetrics.widthPixels;


        ViewGroup.LayoutParams params = vLeftDrawerView.getLayoutParams();
        params.width = (int)(width/2.0f);
        vLeftDrawerView.setLayoutParams(params);

        // Tapping this label hands off to openDriverApp, which launches the other app or opens its
        // store page.
        TextView dakoDriveTv = (TextView) findViewById(R.id.drive_dako_tv);
        dakoDriveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDriverApp();
            }
        });
        // Setting the Navigation Drawer and the Hamburger Button
        configureToolbar();
        // Registering here replaces whatever callback another screen registered before, so the
        // newest screen receives notifications.
        configureNotificationCallback();

        // Positions 0 to 6 map to dashboard, notifications, language toggle, help page, the other
        // web page, app test screen and logout; any other position does nothing.
        vLeftDrawerView.setCallback(new DrawerView.Callback() {
            @Override
            public void onMenuButtonClicked() {
                vDrawerLayout.closeDrawer(Gravity.START);
            }

            @Override
            public void onItemClicked(int position) {
                Log.d("BASE", String.valueOf(position));

                if (position == 0) {
                    // currentActivity is set by subclasses in their onCreate, as CaptainActivity
                    // does; if it is already the target screen, nothing is restarted.
                    if(DakoApplication.currentActivity.getClass() != DashboardActivity.class){
                        BaseActivity.this.finish();


                        Intent intent = new Intent(BaseActivity.this, DashboardActivity.class);
                        BaseActivity.this.startActivity(intent);
                    }else{
                        BaseActivity.this.vDrawerLayout.closeDrawer(Gravity.START);
                    }

                }else if (position == 1) {

                    if(DakoApplication.currentActivity.getClass() != NotificationActivity.class){
                        BaseActivity.this.finish();

                        Intent intent = new Intent(BaseActivity.this, NotificationActivity.class);
                        BaseActivity.this.startActivity(intent);
                    }else{
                        BaseActivity.this.vDrawerLayout.closeDrawer(Gravity.START);
                    }

                }else if (position == 2) {
                    // Change language
                    if(DataManager.getUserLocale(BaseActivity.this).equalsIgnoreCase("bn")){
                        DataManager.saveUserLocale(BaseActivity.this,"en");
                    }else{
                        DataManager.saveUserLocale(BaseActivity.this,"bn");
                    }
                    // Any stored locale other than bn switches to bn, so the item toggles between
                    // the two; setUserLocale then restarts the screen so the new strings load.
                    setUserLocale(DataManager.getUserLocale(BaseActivity.this));


                }else if (position == 5) {

                    if(DakoApplication.currentActivity.getClass() != TestYourAppActivity.class){
                        BaseActivity.this.finish();

                        Intent intent = new Intent(BaseActivity.this, TestYourAppActivity.class);
                        BaseActivity.this.startActivity(intent);
                    }else{
                        BaseActivity.this.vDrawerLayout.closeDrawer(Gravity.START);
                    }

                }else if (position == 6) {
                  // The offline status is sent before the logged-in check, so it goes out even
                  // when no one is logged in.
                  Utils.updateUserStatus(BaseActivity.this, false);

                    if(DataManager.isUserLoggedIn(BaseActivity.this)){

                        // The flag is cleared before the network call, so the app counts as logged
                        // out even if the logout request never returns.
                        DataManager.setUserLoggedIn(BaseActivity.this,false);
                        User user = DataManager.getUser(BaseActivity.this);
                        if (user != null) {
                            logoutUser(user);
                        }else{

                            logoutSuccess();

                        }


                    }else{

                        logoutSuccess();
                    }





                }else if (position == 3) {

                    // The help and non-help pages share WebViewActivity and differ only in the
                    // isHelp extra; unlike the other items, these never check currentActivity
                    // first.
                    BaseActivity.this.finish();

                    Intent intent = new Intent(BaseActivity.this, WebViewActivity.class);
                    intent.putExtra("isHelp", true);
                    BaseActivity.this.startActivity(intent);


                }else if (position == 4) {

                    BaseActivity.this.finish();

                    Intent intent = new Intent(BaseActivity.this, WebViewActivity.class);
                    intent.putExtra("isHelp", false);
                    BaseActivity.this.startActivity(intent);


                }

            }
        });

    }

    /**
     * Sets the JVM default locale, updates the base context's resource configuration, then
     * finishes this screen and starts it again with its own intent so every view re-inflates with
     * strings in the new language.
     */
    public void setUserLocale(String localeName) {
        Locale myLocale = new Locale(localeName);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;

        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        Intent refresh = getIntent();
        finish();
        startActivity(refresh);
    }

    public void showSettingsActivity() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    public void openDriverApp() {
        // Passes a fixed package name; runApp decides between launching it and opening its store
        // page.
        runApp("com.alravik.rider");
    }

    /**
     * appName is the wanted app's package name. Throws IllegalArgumentException when no launcher
     * activity exists. If no launcher entry belongs to appName, the store page for appName opens
     * instead, using the market: URI first and the web URL when no activity can handle that URI.
     */
    public void runApp(String appName) throws IllegalArgumentException {
        // A MAIN intent with the LAUNCHER category matches every app entry shown in the device
        // launcher.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        Iterator<ResolveInfo> iter = getPackageManager().queryIntentActivities(mainIntent, 0).iterator();
        if (!iter.hasNext())
            throw new IllegalArgumentException("Application not found!");

        // Each launcher entry's package is compared with the wanted package
        while (iter.hasNext()) {
            ResolveInfo resolveInfo = iter.next();
            if (resolveInfo.activityInfo.applicationInfo.packageName.equals(appName)) {
                Intent intent;

                // Uses the package's own launch intent instead of the matched ResolveInfo's
                // activity.
                intent = getPackageManager().getLaunchIntentForPackage(resolveInfo.activityInfo.applicationInfo.packageName); startActivity(intent);
                return;
            }
        }

        final String appPackageName = appName; // package name of the wanted app
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Subclasses that return true get the drawer toggled in configureToolbar; this default keeps
     * it locked closed.
     */
    protected boolean hasDrawer() {
        return false;
    }


    /**
     * Returns true below API 23, when context or permissions is null, or when the array is empty;
     * otherwise it returns false at the first permission that is not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Must run after setContentView, since it looks up drawer_layout; the drawer starts locked
     * closed, and only when hasDrawer is true is its open state toggled.
     */
    protected void configureToolbar() {


        // Initializing the Navigation Drawer
        vDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        vDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        if(!hasDrawer()) {
            vDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }else{

            if (vDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                vDrawerLayout.closeDrawer(GravityCompat.START);
            } else {
                vDrawerLayout.openDrawer(GravityCompat.START);
            }


        }
    }

    /**
     * Reads the app's signing certificates, computes a SHA digest of each, Base64-encodes it and
     * logs it. It returns the last key computed, or null when there are no signatures or any step
     * throws.
     */
    public static String printKeyHash(Activity context) {
        String key = null;
        PackageInfo packageInfo;
        Log.d("tag","call");
        try {


            //getting application package name, as defined in manifest
            String packageName = context.getApplicationContext().getPackageName();
            //Retriving package info
            packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            Log.e("Package Name=", context.getApplicationContext().getPackageName());

            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Flag 0 is Base64.DEFAULT, so the string ends with a line break; with several
                // signatures each overwrites the previous key.
                key = new String(Base64.encode(md.digest(), 0));
                Log.e("Key Hash=", key);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("Name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("No such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }

        return key;
    }
    /**
     * The callback is kept in a static field, so only the screen that registered last receives
     * notifications; onDestroy drops it if it is still this screen's. A trip notification starts
     * RideRequestNotificationActivity in a cleared task, which discards the existing back stack.
     * Cancellations by the rider are ignored.
     */
    public void configureNotificationCallback() {

        NotificationCallback callback = new NotificationCallback() {
            @Override
            public void onTripNotificationReceived(String notificationData) {

                Log.d("BASE","onTripNotificationReceived");

                // The raw notification payload travels under the "notification" extra.
                Intent intent = new Intent(BaseActivity.this, RideRequestNotificationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("notification", notificationData);

                BaseActivity.this.startActivity(intent);

            }

            @Override
            public void onTripCancelByRider(String notificationData) {

            }


        };

        DakoApplication.notificationCallback = callback;
        notificationCallback = callback;

    }

    @Override
    protected void onDestroy() {
        // Clearing only when the field still holds this screen's callback keeps a newer screen's
        // registration alive when an older screen is destroyed after it.
        if (DakoApplication.notificationCallback == notificationCallback) {
            DakoApplication.notificationCallback = null;
        }
        super.onDestroy();
    }

    /**
     * A null token skips the network call. Otherwise both the server response and a failure end in
     * logoutSuccess, so the local logout goes ahead whatever the server answers.
     */
    public void logoutUser(final User user) {



        if (user.token == null) {
            logoutSuccess();
        } else {
            Call<ImageUploadResponse> call = DakoApplication.getNetApi().logout(user.token);
            call.enqueue(new Callback<ImageUploadResponse>() {
                @Override
                public void onResponse(Call<ImageUploadResponse> call, Response<ImageUploadResponse> response) {

                    BaseActivity.this.logoutSuccess();
                }

                @Override
                public void onFailure(Call<ImageUploadResponse> call, Throwable t) {

                    BaseActivity.this.logoutSuccess();
                }
            });
        }
    }

    /**
     * Blanks and saves the user's token, then stores null as the user and clears the logged-in
     * flag. It finishes this screen and opens LoginSignupActivity with CLEAR_TOP, which removes
     * any instance of it left above in the stack.
     */
    public void logoutSuccess() {

        User user = DataManager.getUser(BaseActivity.this);
        if(user != null){
            user.token = "";
            DataManager.saveUser(BaseActivity.this,user);
        }
        DataManager.setUserLoggedIn(BaseActivity.this,false);
        DataManager.saveUser(BaseActivity.this,null);

        BaseActivity.this.finish();
        Intent intent = new Intent(BaseActivity.this, LoginSignupActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        BaseActivity.this.startActivity(intent);
    }


}
