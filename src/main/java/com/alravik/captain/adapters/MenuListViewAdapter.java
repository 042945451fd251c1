/*
 * Feeds a ListView one text row per string in the given list. The list is kept by reference, not
 * copied, and getCount and getView read it on every call.
 */
package com.alravik.captain.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alravik.captain.R;
import com.alravik.captain.ui.BaseActivity;

import java.util.ArrayList;

/**
 * Drawer menu rows, one title each. Taps are handled by DrawerView's item click listener.
 */
public class MenuListViewAdapter extends BaseAdapter {

    private ArrayList<String> items;
    private LayoutInflater mInflater;

    public MenuListViewAdapter(BaseActivity activity, ArrayList<String> menuItems) {
        items = menuItems;
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when rows are added or removed.
        return position;
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row is inflated only when the ListView hands back no recycled view; a recycled row
        // keeps its layout and just gets new text.
        if (view == null) {
            // attachToRoot is false because the ListView adds the returned row to itself.
            view = mInflater.inflate(R.layout.menu_list_row_layout, parent, false);
        }
        final TextView titleTextView = view.findViewById(R.id.menuTitleTv);
        titleTextView.setText(items.get(position));
        return view;
    }
}
