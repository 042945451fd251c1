/*
 * Feeds NotificationActivity's list, one row per notification message. Its background and text
 * colors show whether the notification has been read. items is public, so code outside this
 * adapter can read and replace the list.
 */
package com.alravik.captain.adapters;

import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alravik.captain.R;
import com.alravik.captain.model.response.NotificationResponse;
import com.alravik.captain.ui.NotificationActivity;

import java.util.ArrayList;

public class NotificationListViewAdapter extends BaseAdapter {

    NotificationActivity activity;
    public ArrayList<NotificationResponse.Notification> items;
    private LayoutInflater mInflater;

    public NotificationListViewAdapter(NotificationActivity context, ArrayList<NotificationResponse.Notification> mailers) {
        activity = context;
        items = mailers;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the typed Notification instead of Object, so callers do not need a cast.
     */
    @Override
    public NotificationResponse.Notification getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final NotificationResponse.Notification menuItem = items.get(position);

        if (view == null) {
            view = mInflater.inflate(R.layout.notification_row_layout, parent, false);
        }

        final TextView descriptionTextView = view.findViewById(R.id.notiDescriptionTv);
        descriptionTextView.setText(menuItem.message);
        final ConstraintLayout bgLayout = view.findViewById(R.id.bgLayout);
        // isRead equal to "1" in any case counts as read and gets a white background with gray
        // text. Any other value counts as unread and gets a semi-orange background with black
        // text. Both branches set both colors so that a recycled row never keeps the colors of
        // another row.
        if (!menuItem.isRead.equalsIgnoreCase("1")){
            bgLayout.setBackgroundColor(activity.getResources().getColor(R.color.colorSemiOrange));
            descriptionTextView.setTextColor(activity.getResources().getColor(R.color.colorBlack));
        }else{
            bgLayout.setBackgroundColor(activity.getResources().getColor(R.color.colorWhite));
            descriptionTextView.setTextColor(activity.getResources().getColor(R.color.colorGrayGray));
        }

        return view;
    }
}
