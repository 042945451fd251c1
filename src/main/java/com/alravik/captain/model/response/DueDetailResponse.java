/*
 * Gson binding for a driver's dues reply. It holds the overall dueTotal and lastBalance figures
 * plus a list of DailyBalance rows. Each row is tagged with theDate and splits that day's
 * earnings, commissions, promos, wallet use and payments.
 */
package com.alravik.captain.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DueDetailResponse {

    /**
     * Null when daily_balance is absent; an empty JSON array gives an empty list instead.
     */
    @SerializedName("daily_balance")
    @Expose
    public ArrayList<DailyBalance> dailyBalance = null;
    @SerializedName("due_total")
    @Expose
    public double dueTotal;
    @SerializedName("last_balance")
    @Expose
    public double lastBalance;
    @SerializedName("status")
    @Expose
    public String status;


    public class DailyBalance {

        @SerializedName("fk_drivers_id")
        @Expose
        public int fkDriversId;
        @SerializedName("net_paid")
        @Expose
        public double netPaid;
        @SerializedName("pass_back_total")
        @Expose
        public double passBackTotal;
        /**
         * The key is the camel-case prevDue, while every other key here is snake_case, so the
         * annotation must keep that exact spelling.
         */
        @SerializedName("prevDue")
        @Expose
        public double prevDue;
        @SerializedName("the_date")
        @Expose
        public String theDate;
        @SerializedName("total_avg_comm")
        @Expose
        public double totalAvgComm;
        @SerializedName("total_earn")
        @Expose
        public double totalEarn;
        @SerializedName("total_paid")
        @Expose
        public double totalPaid;
        @SerializedName("total_passenger_promo")
        @Expose
        public double totalPassengerPromo;
        @SerializedName("total_prio_comm")
        @Expose
        public double totalPrioComm;
        @SerializedName("total_reduced")
        @Expose
        public double totalReduced;
        @SerializedName("total_wallet_bonus")
        @Expose
        public double totalWalletBonus;
        @SerializedName("total_wallet_used")
        @Expose
        public double totalWalletUsed;
        /**
         * trip_ids comes as one String rather than an array, and this class does no splitting.
         */
        @SerializedName("trip_ids")
        @Expose
        public String tripIds;

    }

}
