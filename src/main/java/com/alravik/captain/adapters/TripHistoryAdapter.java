/*
 * Renders the trip history list for EarningActivity, one row per Trip. getView inflates
 * trip_history_row_layout when no recycled row is given and has createViewHolder find the row's
 * views and wire the edit button. It then writes the vehicle icon, time, status, addresses,
 * estimates, promo and fare of the trip at that position. Pressing the edit button passes that
 * row's Trip back to the activity's tripReportBtnPressed. The adapter only reads the list it was
 * given.
 */
package com.alravik.captain.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravik.captain.R;
import com.alravik.captain.model.Trip;
import com.alravik.captain.ui.EarningActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TripHistoryAdapter extends BaseAdapter 
{
	private LayoutInflater mInflater;
	/**
	 * The caller's list itself, which getView and the edit button's click listener both index by
	 * position.
	 */
	ArrayList<Trip> items;
	private EarningActivity activity;
	
	public TripHistoryAdapter(EarningActivity ctx, ArrayList<Trip> trips) 
	{
		activity = ctx;
		items = trips;
		mInflater =  LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() 
    {
		return items.size();
	} 

	@Override
	public long getItemId(int position) 
    {
		return position;
	}

	@Override
	public Object getItem(int pos) 
    {
		return items.get(pos);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)    
    {  
		// createViewHolder runs on every call because the holder is not kept on the view, so each
		// bind also installs a new click listener for the current position.
		TripHistoryRowHolder viewHolder = null;
		
		if(convertView == null)
        {
			convertView = mInflater.inflate(R.layout.trip_history_row_layout, parent, false);
			viewHolder = createViewHolder(position, convertView, parent);
		} 
		
		if ( viewHolder == null )
        {
			viewHolder = createViewHolder(position, convertView, parent);
		} 
		
		Trip trip = items.get(position);
		
		// Any reqFor other than car, ignoring case, shows the bike icon.
		if(trip.reqFor.equalsIgnoreCase("car"))
		{
			viewHolder.carBikeImgView.setImageResource(R.drawable.future_car);
		}
		else
		{
			viewHolder.carBikeImgView.setImageResource(R.drawable.future_bike);
		}
		
		// createdAt is expected in 24-hour "yyyy-MM-dd HH:mm:ss" and is shown in 12-hour form. A
		// null or unparsable value clears the date text.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date d;
		try
		{
			d = sdf.parse(trip.createdAt);
			
			SimpleDateFormat sdf2 = new SimpleDateFormat("h:mm a, d MMM yyyy", Locale.getDefault());
			String requestTime = sdf2.format(d);
			
			
			// A parsed time such as 14:05 is shown as 2:05 PM followed by day, short month and
			// year, with a bullet in front.
			requestTime = "●  "+requestTime;
			
			viewHolder.dateTimeTv.setText(requestTime);
		}
		catch(Exception e)
		{
			viewHolder.dateTimeTv.setText("");
		}
		
		
		// Only these four states set the status line, and for any other state the status text is
		// left as it was. The two cancellation states append cancellationReport when it is
		// present.
		if(trip.tripState.equalsIgnoreCase("completed"))
   		{
   			String endTime = "● "+activity.getResources().getString(R.string.status)+ " " + trip.tripState;
			viewHolder.statusTv.setText(endTime);
   		}
   		else if(trip.tripState.equalsIgnoreCase("cancelled_by_rider"))
   		{
   			String endTime = "● "+activity.getResources().getString(R.string.status)+ activity.getResources().getString(R.string.cancel_by_passenger_for);
   			if(trip.cancellationReport != null)
   			{
   				endTime = endTime + " "+trip.cancellationReport;
   			}
			viewHolder.statusTv.setText(endTime);
   		}
   		else if(trip.tripState.equalsIgnoreCase("req_cancelled"))
   		{
   			String endTime = "● "+activity.getResources().getString(R.string.status)+ trip.tripState;
			viewHolder.statusTv.setText(endTime);
   		}
   		else if(trip.tripState.equalsIgnoreCase("cancelled_by_driver"))
   		{   			
   			String endTime = "● "+activity.getResources().getString(R.string.status)+ activity.getResources().getString(R.string.cancel_by_captain_for);
   			if(trip.cancellationReport != null)
   			{
   				endTime = endTime + " "+trip.cancellationReport;
   			}
			viewHolder.statusTv.setText(endTime);
   		}
		
		// A null address leaves that line's text unchanged rather than clearing it.
		if(trip.startAddr != null)
		{
			String addr = "● P : "+trip.startAddr;
			viewHolder.pickupLocationTv.setText(addr);
		}
		if(trip.destAddr != null)
		{
			String addr = "● D : "+trip.destAddr;
			viewHolder.destinationLocationTv.setText(addr);
		}
		
		// Distance, time and surge values are joined by plain string concatenation, so they print
		// in Java's default form for their types rather than to fixed decimals.
		String dist = "● "+activity.getResources().getString(R.string.distance)+ " "+activity.getResources().getString(R.string.estimated)+ " "+trip.estimatedDistanceKm+" Km/ "+trip.estimatedTimeMin+"MIN, "+activity.getResources().getString(R.string.surge_incentive)+": ৳ "+trip.surgeAmount;
		viewHolder.distanceDurationTv.setText(dist);
		
		String promo = "● "+"Promo/ Wallet"+ " ৳ "+trip.promotionAmount;
		viewHolder.promoTv.setText(promo);
		
		// The shown fare adds the fee and any cancellation fee to the calculated fare. For
		// example, 150 + 10 + 0 prints ● Fare ৳ 160.00, with two decimals in the default locale.
		double fare = trip.calculatedFare + trip.fee + trip.cancellationFee;
		String fareString = "● "+"Fare"+ " ৳ "+String.format(Locale.getDefault(), "%.2f", fare);
		viewHolder.fareTv.setText(fareString);
		
		
		// The trip is attached to the edit button as its tag; the click listener set in
		// createViewHolder reads the trip from items by position instead.
		viewHolder.editBtnImgView.setTag(trip);
		
   		return convertView;
	}

	
	/**
	 * Finds the row's image and text views by id and sets the edit button's listener. The listener
	 * captures position when created, and getView calls this on every bind, so a recycled row's
	 * button reports the trip it currently shows.
	 */
	public TripHistoryRowHolder createViewHolder(final int position, View convertView, ViewGroup parent)
	{
		TripHistoryRowHolder holder = new TripHistoryRowHolder();
		
		holder.carBikeImgView = (ImageView) convertView.findViewById(R.id.carBikeImgView);
		holder.dateTimeTv = (TextView) convertView.findViewById(R.id.dateTimeTv);
		holder.statusTv = (TextView) convertView.findViewById(R.id.statusTv);
		holder.pickupLocationTv = (TextView) convertView.findViewById(R.id.pickupLocationTv);
		holder.destinationLocationTv = (TextView) convertView.findViewById(R.id.destinationLocationTv);
		holder.distanceDurationTv = (TextView) convertView.findViewById(R.id.distanceDurationTv);
		holder.promoTv = (TextView) convertView.findViewById(R.id.promoTv);
		holder.fareTv = (TextView) convertView.findViewById(R.id.fareTv);
		holder.editBtnImgView = (ImageView) convertView.findViewById(R.id.editBtnImgView);

		holder.editBtnImgView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				activity.tripReportBtnPressed(items.get(position));
			}
		});
		
		
		return holder;
	}
	
	/**
	 * Holder for one row's views, rebuilt on each getView call.
	 */
	private class TripHistoryRowHolder 
	{
		ImageView carBikeImgView;
		TextView dateTimeTv;
		TextView statusTv;
		TextView pickupLocationTv;
		TextView destinationLocationTv;
		TextView distanceDurationTv;
		TextView promoTv;
		TextView fareTv;
		ImageView editBtnImgView;
		
		
	}
}
