/*
 * Gson binding for a driver's daily summary. It holds a status and one TodayHistory whose
 * earnings, fare total, commissions, bonus and bonus terms, trip count and cancel rate all arrive
 * as Strings.
 */
package com.alravik.captain.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TodayHistoryResponse {

    @SerializedName("status")
    @Expose
    public String status;
    @SerializedName("today_history")
    @Expose
    public TodayHistory todayHistory;


    /**
     * Every field is a String, so any arithmetic needs parsing first, and a missing key leaves
     * null rather than zero.
     */
    public class TodayHistory {

        @SerializedName("average_commission")
        @Expose
        public String averageCommission;
        @SerializedName("bonus")
        @Expose
        public String bonus;
        @SerializedName("bonus_term")
        @Expose
        public String bonusTerm;
        @SerializedName("commission_bonus")
        @Expose
        public String commissionBonus;
        @SerializedName("confirm_cancel_rate")
        @Expose
        public String confirmCancelRate;
        @SerializedName("priority_commission")
        @Expose
        public String priorityCommission;
        @SerializedName("today_earn")
        @Expose
        public String todayEarn;
        @SerializedName("total_fare")
        @Expose
        public String totalFare;
        @SerializedName("trip_complete")
        @Expose
        public String tripComplete;

    }

}
