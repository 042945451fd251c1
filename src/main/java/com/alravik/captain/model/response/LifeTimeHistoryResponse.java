/*
 * Gson binding for a driver's lifetime summary: status, message and one LifeTimeHistory. It holds
 * earnings, dues, wallet, rating, completed trips and cancel rate. It also carries a duty count
 * for this month and last month, and a WeekStats count per weekday.
 */
package com.alravik.captain.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LifeTimeHistoryResponse {

    @SerializedName("life_time_history")
    @Expose
    public LifeTimeHistory lifeTimeHistory;
    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("status")
    @Expose
    public String status;


    /**
     * Both counts default to 0 if their keys are missing, which looks the same as a month with no
     * duty.
     */
    public class LastAndThisMonthDuty {

        @SerializedName("count_prev_month")
        @Expose
        public int countPrevMonth;
        @SerializedName("count_this_month")
        @Expose
        public int countThisMonth;

    }

    public class LifeTimeHistory {

        /**
         * Most figures here are Strings left unparsed; rating alone is a float and reads 0 when
         * missing.
         */
        @SerializedName("confirm_cancel_rate")
        @Expose
        public String confirmCancelRate;
        @SerializedName("due_total")
        @Expose
        public String dueTotal;
        @SerializedName("last_and_this_month_duty")
        @Expose
        public LastAndThisMonthDuty lastAndThisMonthDuty;
        @SerializedName("last_month_earn")
        @Expose
        public String lastMonthEarn;
        @SerializedName("life_time_earning")
        @Expose
        public String lifeTimeEarning;
        @SerializedName("rating")
        @Expose
        public float rating;
        @SerializedName("this_month_earn")
        @Expose
        public String thisMonthEarn;
        @SerializedName("trip_complete")
        @Expose
        public String tripComplete;
        @SerializedName("wallet")
        @Expose
        public String wallet;
        @SerializedName("week_stats")
        @Expose
        public WeekStats weekStats;
    }

    /**
     * One int per weekday, keyed by three-letter day names; a day missing from the reply reads 0.
     */
    public class WeekStats {

        @SerializedName("fri")
        @Expose
        public int fri;
        @SerializedName("mon")
        @Expose
        public int mon;
        @SerializedName("sat")
        @Expose
        public int sat;
        @SerializedName("sun")
        @Expose
        public int sun;
        @SerializedName("thu")
        @Expose
        public int thu;
        @SerializedName("tue")
        @Expose
        public int tue;
        @SerializedName("wed")
        @Expose
        public int wed;

    }

}
