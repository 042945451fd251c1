/*
 * Renders one row per daily balance for the wallet detail screen. getView inflates
 * transaction_detail_row_layout when no recycled row is given, looks up its text views through
 * createViewHolder into a TransactionRowHolder, and fills them from the DailyBalance at that
 * position. Each amount is printed with two decimals after a label from the owning
 * WalletDetailActivity's resources. The day's net earning comes from that activity's
 * todayNetEarning. The adapter only reads the list it was given and never changes it.
 */
package com.alravik.captain.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alravik.captain.R;
import com.alravik.captain.model.response.DueDetailResponse.DailyBalance;
import com.alravik.captain.ui.WalletDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TransactionDetailAdapter extends BaseAdapter 
{
	private LayoutInflater mInflater;
	/**
	 * Holds the caller's list itself rather than a copy, and getCount, getItem and getView all
	 * index into it, so row positions follow the list's current order.
	 */
	ArrayList<DailyBalance> items;
	private WalletDetailActivity activity;
	
	public TransactionDetailAdapter(WalletDetailActivity ctx, ArrayList<DailyBalance> dailyBalances) 
	{
		activity = ctx;
		items = dailyBalances;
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
		// The row id is just the list position, so an id names a different entry once the list is
		// reordered.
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
		// The holder is not kept on the row view, so both paths below end with a fresh lookup of
		// every text view for this row.
		TransactionRowHolder viewHolder = null;
		
		if(convertView == null)
        {
			convertView = mInflater.inflate(R.layout.transaction_detail_row_layout, parent, false);
			viewHolder = createViewHolder(position, convertView, parent);
		} 
		
		if ( viewHolder == null )
        {
			viewHolder = createViewHolder(position, convertView, parent);
		} 
		
		DailyBalance transaction = items.get(position);
		
		// theDate is expected as yyyy-MM-dd and is shown after the date_time label as day, short
		// month name and year in the device locale. If parsing fails, the exception is swallowed
		// and the date text is not set on this call.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Date d;
		try
		{
			d = sdf.parse(transaction.theDate);
			
			SimpleDateFormat sdf2 = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
			String requestTime = sdf2.format(d);
			
			
			requestTime = activity.getResources().getString(R.string.date_time) + " "+ requestTime ;
			
			viewHolder.dateTimeTv.setText(requestTime);
		}
		catch(Exception e)
		{
		}
		
		// Each amount line is a label, a fixed run of spaces, then the taka sign and the value to
		// two decimals. String.format uses the default locale, so the decimal separator can be a
		// comma.
		String amountString = activity.getResources().getString(R.string.total_earn) + "         "+String.format(Locale.getDefault(), "৳%.2f", transaction.totalEarn);
		viewHolder.totalEarn.setText(amountString);
		
		amountString = activity.getResources().getString(R.string.comission_avg)+ "         "+ String.format(Locale.getDefault(), "৳%.2f", transaction.totalAvgComm);
		viewHolder.comissionAvgrTv.setText(amountString);
		
		amountString = activity.getResources().getString(R.string.comission_prio)+ "         "+ String.format(Locale.getDefault(), "৳%.2f", transaction.totalPrioComm);
		viewHolder.comissionPrioTv.setText(amountString);
		
		// Total commission is the sum of the two commission fields. For example, 30.0 average plus
		// 12.5 priority prints ৳42.50.
		amountString = activity.getResources().getString(R.string.comission_total)+ "         "+ String.format(Locale.getDefault(), "৳%.2f", transaction.totalPrioComm+transaction.totalAvgComm);
		viewHolder.comissionTotalTv.setText(amountString);
		
		amountString = activity.getResources().getString(R.string.promo_due_detail)+ "         "+ String.format(Locale.getDefault(), "৳%.2f", transaction.totalPassengerPromo);
		viewHolder.promoTv.setText(amountString);
		
		amountString = activity.getResources().getString(R.string.w_promo_due_detail)+ "         "+ String.format(Locale.getDefault(), "৳%.2f", transaction.totalWalletUsed);
		viewHolder.walletPromoTv.setText(amountString);
		
		amountString = activity.getResources().getString(R.string.bonue_due_detail)+ "         "+ String.format(Locale.getDefault(), "৳%.2f", transaction.totalWalletBonus);
		viewHolder.bonusTv.setText(amountString);
		
		
		// When tripIds is present, it is appended straight after the label with a TID prefix,
		// ahead of the amount.
		if(transaction.tripIds != null)
		{
			amountString = activity.getResources().getString(R.string.pass_back_due_detail)+ "TID"+transaction.tripIds+ "         "+ String.format(Locale.getDefault(), "৳%.2f", transaction.passBackTotal);
		}
		else
		{
			amountString = activity.getResources().getString(R.string.pass_back_due_detail) + "         "+ String.format(Locale.getDefault(), "৳%.2f", transaction.passBackTotal);
		}

		
		viewHolder.passBackTv.setText(amountString);
		
		amountString = activity.getResources().getString(R.string.cancellation_fee)+ "         "+ String.format(Locale.getDefault(), "৳%.2f", transaction.totalReduced);
		viewHolder.cancellationTv.setText(amountString);
		
		// The net figure comes from the activity rather than from a field, so both this line and
		// the due line below depend on how the activity computes it.
		double tdyNetEarning = activity.todayNetEarning(transaction);
		amountString = activity.getResources().getString(R.string.tdy_net_due_detail) +"     "+ String.format(Locale.getDefault(), "৳%.2f", tdyNetEarning);
		viewHolder.tdyEarnTv.setText(amountString);
		
		// Today's due is the day's earnings minus the net. With totalEarn 500 and a net of 420 it
		// is 80, and a prevDue of 200 prints (pre)৳200.00 - (now)৳80.00 = ৳120.00.
		double dakoTodayDue = transaction.totalEarn-tdyNetEarning;
		amountString = activity.getResources().getString(R.string.DAKO_due)+"     "+ String.format(Locale.getDefault(), "(pre)৳%.2f - (now)৳%.2f = ৳%.2f",transaction.prevDue ,dakoTodayDue,  transaction.prevDue-dakoTodayDue);
		viewHolder.dakoDueTv.setText(amountString);
		
		
		
   		return convertView;
	}

	
	/**
	 * Looks up the row's twelve text views by id; position and parent are not used. findViewById
	 * yields null for an id that is absent from the inflated layout.
	 */
	public TransactionRowHolder createViewHolder(final int position, View convertView, ViewGroup parent)
	{
		TransactionRowHolder holder = new TransactionRowHolder();
		
		holder.dateTimeTv = (TextView) convertView.findViewById(R.id.dateTv);
		holder.totalEarn = (TextView) convertView.findViewById(R.id.totalEarn);
		holder.comissionAvgrTv = (TextView) convertView.findViewById(R.id.comissionAvgrTv);
		holder.comissionPrioTv = (TextView) convertView.findViewById(R.id.comissionPrioTv);
		holder.comissionTotalTv = (TextView) convertView.findViewById(R.id.comissionTotalTv);
		holder.promoTv = (TextView) convertView.findViewById(R.id.promoTv);
		holder.walletPromoTv = (TextView) convertView.findViewById(R.id.walletPromoTv);
		holder.bonusTv = (TextView) convertView.findViewById(R.id.bonusTv);
		holder.passBackTv = (TextView) convertView.findViewById(R.id.passBackTv);
		holder.cancellationTv = (TextView) convertView.findViewById(R.id.cancellationTv);
		holder.tdyEarnTv = (TextView) convertView.findViewById(R.id.tdyEarnTv);
		holder.dakoDueTv = (TextView) convertView.findViewById(R.id.DakoDueTv);
		
		
		return holder;
	}
	
	/**
	 * Plain holder for the row's text views, built by createViewHolder on every getView call.
	 */
	private class TransactionRowHolder 
	{
		TextView dateTimeTv;
		TextView totalEarn;
		TextView comissionAvgrTv;
		TextView comissionPrioTv;
		TextView comissionTotalTv;
		TextView promoTv;
		TextView walletPromoTv;
		TextView bonusTv;
		TextView passBackTv;
		TextView cancellationTv;
		TextView tdyEarnTv;
		TextView dakoDueTv;
		
		
		
	}
}
