/*
 * Side drawer panel that inflates drawer_layout into itself on construction, then, when
 * loadMenuData is called with an activity, fills the profile header from the user saved by
 * DataManager and builds a seven-entry menu list. Taps on a list row are passed by position to the
 * Callback given through setCallback. Taps on the profile photo or the edit button open the
 * activity's settings screen. Every constructor runs init, so the child views exist before
 * loadMenuData or setCallback are used.
 */
package com.alravik.captain.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alravik.captain.R;
import com.alravik.captain.adapters.MenuListViewAdapter;
import com.alravik.captain.model.User;
import com.alravik.captain.ui.BaseActivity;
import com.alravik.captain.utils.Constant;
import com.alravik.captain.utils.DataManager;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DrawerView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "DrawerView";

    /**
     * Listener for the host; the shown code calls only onItemClicked, with the zero-based row
     * position.
     */
    public interface Callback {
        void onMenuButtonClicked();
        void onItemClicked(int position);
    }

    MenuListViewAdapter adapter;
    ListView activityListView;

    /**
     * Set through setCallback; it must be non-null before a row is tapped, because the row
     * listener calls it without a check.
     */
    private Callback mCallback;

    public DrawerView(Context context) {
        super(context);
        init();
    }

    public DrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DrawerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Shared setup for all four constructors: a white background, full-size layout params with
     * start gravity, then drawer_layout inflated as this view's children.
     */
    private void init() {
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorWhite));

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.START;
        this.setLayoutParams(params);
        // attachToRoot is true, so the layout's views become children here and the findViewById
        // calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.drawer_layout, this, true);
        Button menuEditButton = (Button) findViewById(R.id.profile_edit_button_drawer);

        // This listener only logs; updateUserData later replaces it, since a view keeps a single
        // click listener.
        menuEditButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("DRAWER", "menuEditButton");
            }
        });

        activityListView = (ListView) findViewById(R.id.menu_list_view);

        activityListView = (ListView) findViewById(R.id.menu_list_view);
        // Forwards the tapped row's position, e.g. 6 for the last entry built in loadMenuData.
        activityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, final int position, long id) {
                Log.d(TAG, String.valueOf(position));
                mCallback.onItemClicked(position);
            }
        });
    }

    private void logout() {
    }

    /**
     * Wires the header photo and edit button to activity.showSettingsActivity, then copies the
     * saved user's fields into the header views. If DataManager returns no user, only the
     * listeners are set and the header keeps its layout defaults.
     */
    private void updateUserData(BaseActivity activity) {
        ImageView profieImgView = (ImageView) findViewById(R.id.menu_profile_image_view);
        final TextView nameTv = (TextView) findViewById(R.id.menu_user_name_textview);
        final TextView phoneTv = (TextView) findViewById(R.id.menu_user_phone_textview);
        final TextView accountStatusTv = (TextView) findViewById(R.id.menu_user_status_textview);

        profieImgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.showSettingsActivity();
            }
        });

        Button editButton = (Button) findViewById(R.id.profile_edit_button_drawer);

        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.showSettingsActivity();
            }
        });

        User currentUser = DataManager.getUser(activity);
        if (currentUser != null) {
            // A null name or phone leaves the existing text in place rather than clearing it.
            if (currentUser.name != null) {
                nameTv.setText(currentUser.name);
            }

            if (currentUser.phone != null) {
                phoneTv.setText(currentUser.phone);
            }

            // Only the value 1 shows the suspended string; 0 or any other value shows the active
            // one.
            if (currentUser.isDisabled == 1) {
                accountStatusTv.setText(activity.getResources().getString(R.string.suspend_state));
            } else {
                accountStatusTv.setText(activity.getResources().getString(R.string.active_state));
            }

            if (currentUser.profilePhoto != null) {
                // The photo path is relative and is appended to Constant.FILE_URL. Picasso skips
                // both memory and network caches, so each call reloads the image and a photo
                // replaced under the same name shows fresh.
                String photoUrl = Constant.FILE_URL + currentUser.profilePhoto;
                Picasso.with(activity).load(photoUrl).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).noFade().into(profieImgView);
            }
        }
    }

    /**
     * Refreshes the header, then rebuilds the menu adapter from string resources. A new adapter is
     * created on every call, so calling it again after user data changes redraws both header and
     * list.
     */
    public void loadMenuData(BaseActivity activity) {
        updateUserData(activity);
        Log.d("loadMenuData", "loadMenuData");
        ArrayList<String> list = new ArrayList<>();
        // List order sets the positions sent to Callback.onItemClicked: menu_home 0, menu_noti 1,
        // menu_bangla 2, menu_help 3, menu_about 4, menu_test 5, menu_logout 6.
        list.add(activity.getResources().getString(R.string.menu_home));
        list.add(activity.getResources().getString(R.string.menu_noti));
        list.add(activity.getResources().getString(R.string.menu_bangla));
        list.add(activity.getResources().getString(R.string.menu_help));
        list.add(activity.getResources().getString(R.string.menu_about));
        list.add(activity.getResources().getString(R.string.menu_test));
        list.add(activity.getResources().getString(R.string.menu_logout));

        adapter = new MenuListViewAdapter(activity, list);
        activityListView.setAdapter(adapter);
    }


    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public void onClick(View v) {
        Log.d("DRAWER", "menu_button_drawer");
        switch (v.getId()) {
            default:
                break;
        }
    }
}
