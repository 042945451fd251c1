/*
 * Renders promo and wallet usage entries for WalletDetailActivity, one row per WalletDetail.
 * getView inflates wallet_detail_row_layout when no recycled row is given and has createViewHolder
 * find three text views. It then fills in the use time, amount and promo code of the entry at that
 * position, with labels taken from the activity's string resources.
 */
package com.alravik.captain.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alravik.captain.R;
import com.alravik.captain.model.response.WalletDetailResponse.WalletDetail;
import com.alravik.captain.ui.WalletDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class WalletDetailAdapter extends BaseAdapter 
{
	private LayoutInflater mInflater;
	/**
	 * The caller's list itself, read by position and never modified here.
	 */
	ArrayList<WalletDetail> items;
	private WalletDetailActivity activity;
	
	public WalletDetailAdapter(WalletDetailActivity ctx, ArrayList<WalletDetail> walletDetails) 
	{
		activity = ctx;
		items = walletDetails;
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
		TransactionRowHolder viewHolder = null;
		
		if(convertView == null)
        {
			convertView = mInflater.inflate(R.layout.wallet_detail_row_layout, parent, false);
			viewHolder = createViewHolder(position, convertView, parent);
		} 
		
		// recycled rows still need their views looked up
		if ( viewHolder == null )
        {
			viewHolder = createViewHolder(position, convertView, parent);
		} 
		
		WalletDetail transaction = items.get(position);
		
		// promoUseDate is expected as "yyyy-MM-dd HH:mm:ss". A null or unparsable value clears the
		// date text.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date d;
		try
		{
			d = sdf.parse(transaction.promoUseDate);
			
			// The time is shown in 12-hour form with day, short month name and year, after the
			// date_time label.
			SimpleDateFormat sdf2 = new SimpleDateFormat("h:mm a, d MMM yyyy", Locale.getDefault());
			String requestTime = sdf2.format(d);
			
			
			requestTime = activity.getResources().getString(R.string.date_time) + " "+ requestTime ;
			
			viewHolder.dateTimeTv.setText(requestTime);
		}
		catch(Exception e)
		{
			viewHolder.dateTimeTv.setText("");
		}
		
		// The amount is appended straight after the tk label with no space or decimal formatting,
		// so it prints in Java's default form for its type.
		String amountString = activity.getResources().getString(R.string.tk) + transaction.amount;
		viewHolder.amountTv.setText(amountString);
		
		
		String codeString = activity.getResources().getString(R.string.promo_code) +" "+ transaction.code ;
		viewHolder.promoTv.setText(codeString);
		
   		return convertView;
	}

	
	/**
	 * Maps the holder fields to the ids dateTimeTv, totalEarn and comissionAvgrTv in the wallet
	 * row layout, so the amount goes to totalEarn and the promo code to comissionAvgrTv. position
	 * and parent are not used.
	 */
	public TransactionRowHolder createViewHolder(final int position, View convertView, ViewGroup parent)
	{
		TransactionRowHolder holder = new TransactionRowHolder();
		
		holder.dateTimeTv = (TextView) convertView.findViewById(R.id.dateTimeTv);
		holder.amountTv = (TextView) convertView.findViewById(R.id.totalEarn);
		holder.promoTv = (TextView) convertView.findViewById(R.id.comissionAvgrTv);
		
		
		return holder;
	}
	
	/**
	 * Holder for the row's three text views, rebuilt on each getView call.
	 */
	private class TransactionRowHolder 
	{
		TextView dateTimeTv;
		TextView amountTv;
		TextView promoTv;
		
		
		
	}
}
