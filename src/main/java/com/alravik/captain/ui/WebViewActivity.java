/*
 * Shows a web page inside the app's navigation drawer shell: the help centre page when the isHelp
 * extra is true and the about page otherwise. The layout is inflated into the drawer layout that
 * BaseActivity provides, JavaScript is enabled, and load errors appear as a toast with the
 * WebView's description. The menu button toggles the drawer, and the notification button replaces
 * this screen with NotificationActivity.
 */
package com.alravik.captain.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravik.captain.DakoApplication;
import com.alravik.captain.R;
import com.alravik.captain.utils.Utils;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DakoApplication.currentActivity = this;
        this.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View subContentView = vi.inflate(R.layout.activity_web_view, null, false);
        // Inserted at index 0 because a DrawerLayout treats its first child as the main content
        // and later children as drawers.
        vDrawerLayout.addView(subContentView, 0);

        LinearLayout statusBarLayout = (LinearLayout) findViewById(R.id.status_bar_bg_layout);
        ViewGroup.LayoutParams params = statusBarLayout.getLayoutParams();
        params.height = Utils.getStatusBarHeight(this);
        statusBarLayout.setLayoutParams(params);

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a client also keeps link taps inside this WebView instead of handing them to a
        // browser; only load errors get custom handling.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(WebViewActivity.this, description, Toast.LENGTH_SHORT).show();
            }
        });
        boolean isHelp = getIntent().getBooleanExtra("isHelp",false);
        // isHelp true loads the help centre; false loads the about page.
        if (isHelp) {
            webView.loadUrl("http://rideapp.example/help_center");
        }else{

            webView.loadUrl("http://rideapp.example/about");
        }
        TextView notiTv = (TextView) findViewById(R.id.notificationTv);
        if (Utils.notificationCounter > 0){
            notiTv.setTypeface(Utils.fontRobotoBold());
            notiTv.setText(String.valueOf(Utils.notificationCounter));
        }else {
            notiTv.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_button:
                // Menu data is reloaded each time the drawer opens.
                if (vDrawerLayout.isDrawerOpen(Gravity.START)) {
                    vDrawerLayout.closeDrawer(Gravity.START);
                } else {
                    vDrawerLayout.openDrawer(Gravity.START);
                    vLeftDrawerView.loadMenuData(this);
                }
                break;
            case R.id.menu_notification_button:
                // Finishing first means back from the notifications screen does not return here.
                this.finish();
                Intent intent = new Intent(this, NotificationActivity.class);
                startActivity(intent);
                break;
        }
    }
}
