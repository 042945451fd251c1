/*
 * Shows the ranked top-ten rows in CaptainActivity. Each row has a rank, a captain label and
 * either earnings or a trip count, chosen by isEarn when the adapter is built. On every bind the
 * label reads the stored config and user to decide whether real captain names may be shown for the
 * user's vehicle type.
 */
package com.alravik.captain.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alravik.captain.R;
import com.alravik.captain.model.User;
import com.alravik.captain.model.response.ConfigResponse;
import com.alravik.captain.model.response.TodayTopTenTripResponse;
import com.alravik.captain.ui.CaptainActivity;
import com.alravik.captain.utils.DataManager;
import com.alravik.captain.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class TopListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private CaptainActivity activity;
    private ArrayList<TodayTopTenTripResponse.Trip> items;
    /**
     * Fixed at construction: true shows earnings with the ৳ sign, false shows the trip count.
     */
    private boolean isEarn;

    public TopListAdapter(CaptainActivity s_activity, ArrayList<TodayTopTenTripResponse.Trip> trips, boolean isEarning) {
        items = trips;
        activity = s_activity;
        mInflater = LayoutInflater.from(activity);
        isEarn = isEarning;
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

        final TodayTopTenTripResponse.Trip trip = items.get(position);
        if (view == null) {
            view = mInflater.inflate(R.layout.top_captain_earn_trip_row_layout, parent, false);
        }
        TextView serialTv = view.findViewById(R.id.serialTv);
        TextView nameTv = view.findViewById(R.id.nameTv);
        TextView amountTv = view.findViewById(R.id.amountTv);
        serialTv.setTypeface(Utils.fontArialNarrowRegular());
        nameTv.setTypeface(Utils.fontArialNarrowRegular());
        amountTv.setTypeface(Utils.fontArialNarrowRegular());

        // The rank is based on position and starts at 1, so position 0 shows "1".
        serialTv.setText(String.valueOf(position + 1));
        // The default label hides the name, for example "Captain (42)" for driverId 42, and it
        // stays that way when no config is stored.
        String nameString = String.format(Locale.getDefault(),"Captain (%s)", trip.driverId);
        ConfigResponse response = DataManager.getConfigResponse(activity);
        if (response  != null && response.config != null) {
            final User user = DataManager.getUser(activity);
            // A user whose vType is "car", in any case, is checked against carShowCaptainName;
            // every other vehicle type is checked against bikeShowCaptainName. Only a flag value
            // of 1 shows trip.name.
            if (user.vType.equalsIgnoreCase("car")) {
                if (response.config.carShowCaptainName == 1) {
                    nameString = trip.name;
                }
            } else {
                if (response.config.bikeShowCaptainName == 1) {
                    nameString = trip.name;
                }
            }
        }
        nameTv.setText(nameString);
        if (isEarn) {
            String earnString = "৳" + trip.totalEarn;
            amountTv.setText(earnString);
        }else {
            amountTv.setText(trip.count);
        }
        return view;
    }
}
