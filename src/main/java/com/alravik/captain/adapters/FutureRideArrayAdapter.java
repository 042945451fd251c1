/*
 * Lists scheduled rides in FutureRideActivity, with the formatted pickup time, the pickup and
 * drop-off addresses, and a button on each row. A button tap passes that row's Trip back through
 * futureRideActivity.futureRideSelected.
 */
package com.alravik.captain.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alravik.captain.R;
import com.alravik.captain.model.Trip;
import com.alravik.captain.ui.FutureRideActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FutureRideArrayAdapter extends BaseAdapter {
    ArrayList<Trip> items;
    private LayoutInflater mInflater;
    FutureRideActivity futureRideActivity;
    public FutureRideArrayAdapter(FutureRideActivity activity, ArrayList<Trip> rides) {
        items = rides;
        futureRideActivity = activity;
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
        final Trip trip = items.get(position);
        if (view == null) {
            view = mInflater.inflate(R.layout.future_ride_list_view_layout, parent, false);
        }
        final String format = "yyyy-MM-dd HH:mm:ss";
        // futureRideDateTime is expected in the form yyyy-MM-dd HH:mm:ss and is displayed as h:mm
        // a, d MMM yyyy; a time of 14:05:00 shows as 2:05 PM (AM/PM text depends on the locale).
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        try {
            final Date futureDate = simpleDateFormat.parse(trip.futureRideDateTime);
            final String newFormat = "h:mm a, d MMM yyyy";
            final SimpleDateFormat sdf = new SimpleDateFormat(newFormat, Locale.getDefault());
            String time = sdf.format(futureDate);
            // The localized pickup_time label is added in front of the formatted time.
            time = futureRideActivity.getResources().getString(R.string.pickup_time) + " " + time;
            TextView pickTimeTv = view.findViewById(R.id.pickupTimeTv);
            pickTimeTv.setText(time);
        }catch (Exception ignored) {}

        TextView pickTv = view.findViewById(R.id.pickupTv);
        pickTv.setText(trip.startAddr);
        TextView dropTv = view.findViewById(R.id.dropoffTv);
        dropTv.setText(trip.destAddr);
        Button button = view.findViewById(R.id.futureRideRowBtn);
        // A new listener is set on every bind, so a recycled row's button always selects the trip
        // now shown in that row.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                futureRideActivity.futureRideSelected(trip);
            }
        });
        return view;
    }
}
