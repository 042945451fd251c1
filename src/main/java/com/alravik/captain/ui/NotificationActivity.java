/*
 * Lists the driver's notifications inside the navigation drawer frame inherited from BaseActivity.
 * onCreate inflates the content, sizes the status bar spacer, hides the notification shortcut and
 * requests the list. The response fills a ListView and stores the unread count in
 * Utils.notificationCounter. Tapping a row marks it read on screen at once and then tells the
 * server, whose reply is not used.
 */
package com.alravik.captain.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alravik.captain.DakoApplication;
import com.alravik.captain.R;
import com.alravik.captain.adapters.NotificationListViewAdapter;
import com.alravik.captain.model.User;
import com.alravik.captain.model.response.ImageUploadResponse;
import com.alravik.captain.model.response.NotificationResponse;
import com.alravik.captain.utils.DataManager;
import com.alravik.captain.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationActivity extends BaseActivity implements View.OnClickListener {

    private ArrayList<NotificationResponse.Notification> notificationList;
    private ListView listView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen as the application's current activity in a static field.
        DakoApplication.currentActivity = this;
        // Applies the custom enter and exit animations as this screen opens.
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View child = inflater.inflate(R.layout.activity_notification, null, false);
        // Added at index 0 so the content is the drawer layout's first child, the position
        // DrawerLayout uses for main content, with the drawer panel drawn above it.
        vDrawerLayout.addView(child, 0);

        LinearLayout statusBarLayout = findViewById(R.id.status_bar_bg_layout);
        ViewGroup.LayoutParams params = statusBarLayout.getLayoutParams();
        // The spacer takes the device's status bar height, so the content starts below the status
        // bar.
        params.height = Utils.getStatusBarHeight(this);
        statusBarLayout.setLayoutParams(params);

        ConstraintLayout layout = findViewById(R.id.menu_notification_button);
        // This screen is the notification list, so its own shortcut is hidden; INVISIBLE keeps the
        // shortcut's space, so the toolbar does not shift.
        layout.setVisibility(View.INVISIBLE);

        listView = findViewById(R.id.listView);


        getNotificationCount();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_button:
                // Toggles the start drawer; the menu data is reloaded only when the drawer opens.
                if (vDrawerLayout.isDrawerOpen(Gravity.START)){
                    vDrawerLayout.closeDrawer(Gravity.START);
                }
                else {
                    vDrawerLayout.openDrawer(Gravity.START);
                    vLeftDrawerView.loadMenuData(NotificationActivity.this);
                }


                break;

        }
    }

    @Override
    public void onBackPressed() {
       // Back closes an open drawer first and leaves the screen only when the drawer is already
       // closed.
       if (vDrawerLayout.isDrawerOpen(Gravity.START)){
            vDrawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    public void getNotificationCount() {
        User user = DataManager.getUser(this);
        Call<NotificationResponse> getNotificationData = DakoApplication.getNetApi().getNotificationDetails(user.token);
        getNotificationData.enqueue(new Callback<NotificationResponse>() {
            @Override
            public void onResponse(Call<NotificationResponse> call, Response<NotificationResponse> response) {
                // A null body or a missing data list leaves the list empty and the counter
                // unchanged; failures are ignored as well.
                if (response.body() != null){
                    String transectionListData = new Gson().toJson(response.body());
                    Log.d("NOTI", transectionListData);
                    NotificationResponse notificationResponse = response.body();
                    if (notificationResponse.notifications != null && notificationResponse.notifications.data != null ){
                        notificationCountDidReceived(notificationResponse.notifications.data);
                        int count = 0;
                        for (final NotificationResponse.Notification noti : notificationResponse.notifications.data){
                            // Counts rows whose isRead is not "1", ignoring case: the values "1",
                            // "0", "0" give a count of 2.
                            if (!noti.isRead.equalsIgnoreCase("1")){
                                count++;
                            }
                        }
                        // A static counter shared with other screens.
                        Utils.notificationCounter = count;
                    }
                }
            }
            @Override
            public void onFailure(Call<NotificationResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Posts the read state for one notification id; both callbacks are empty, so the outcome is
     * not checked and the row stays marked read on screen either way.
     */
    private void readNotification (String notiId) {
        User user = DataManager.getUser( this );
        Call<ImageUploadResponse> getNotificationData = DakoApplication.getNetApi().readNotification( user.token, notiId);
        getNotificationData.enqueue( new Callback<ImageUploadResponse>() {
            @Override
            public void onResponse(Call<ImageUploadResponse> call, Response<ImageUploadResponse> response) {

            }

            @Override
            public void onFailure(Call<ImageUploadResponse> call, Throwable t) {

            }
        } );
    }

    private void notificationCountDidReceived(ArrayList<NotificationResponse.Notification> notiDatas) {
        // A new list copy is made on each call, so the adapter holds its own list rather than the
        // response's.
        notificationList = new ArrayList<>();
        notificationList.addAll(notiDatas);
        final NotificationListViewAdapter adapter = new NotificationListViewAdapter(this,notificationList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final NotificationResponse.Notification noti = adapter.getItem(position);

                if (noti != null){
                    // Marked read locally before the request is sent, so the row redraws right
                    // away.
                    noti.isRead = "1";
                    adapter.notifyDataSetChanged();

                    Log.d("Notifi", String.valueOf(noti.dakoNotificationsId));
                    Log.d("Notifi", noti.isRead);

                    readNotification(String.valueOf(noti.dakoNotificationsId));
                }
            }
        });
    }


}
