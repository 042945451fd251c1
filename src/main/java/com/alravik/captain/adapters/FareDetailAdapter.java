/*
 * Shows fare lines in a list: each Fare gives a title and an amount in fare_detail_list_layout.
 */
package com.alravik.captain.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravik.captain.R;
import com.alravik.captain.model.Fare;

import java.util.ArrayList;

public class FareDetailAdapter extends BaseAdapter {
    ArrayList<Fare> items;
    private LayoutInflater mInflater;
    public FareDetailAdapter(Context activity, ArrayList<Fare> arrayList) {
        items = arrayList;
        mInflater = LayoutInflater.from(activity);
    }
    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final Fare fare = items.get(position);
        // Recycled rows are reused as they are, so the title, the amount and the hidden cash icon
        // are set again on each bind.
        if (view == null) {
            view = mInflater.inflate(R.layout.fare_detail_list_layout, parent, false);
        }

        TextView titleTv = view.findViewById(R.id.titleTv);
        titleTv.setText(fare.title);
        TextView amount = view.findViewById(R.id.amountTv);
        amount.setText(fare.amount);
        ImageView cashImgView = view.findViewById(R.id.cashImgView);
        // The cash icon is hidden on every row, whatever its position.
        cashImgView.setVisibility(View.GONE);
        if (position == items.size() - 1) {

        }

        return view;
    }
}
