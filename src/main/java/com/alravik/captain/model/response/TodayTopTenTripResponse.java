/*
 * Gson binding for a ranking reply: a status and a list of Trip rows, each with a driver id, name,
 * count, total earnings and a timestamp.
 */
package com.alravik.captain.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TodayTopTenTripResponse {

    @SerializedName("status")
    @Expose
    public String status;
    @SerializedName("trips")
    @Expose
    public ArrayList<Trip> trips = null;

    /**
     * All values are Strings, count and total_earn included, and the drivers_id key binds to
     * driverId.
     */
    public class Trip {

        @SerializedName("count")
        @Expose
        public String count;
        @SerializedName("created_at")
        @Expose
        public String createdAt;
        @SerializedName("drivers_id")
        @Expose
        public String driverId;
        @SerializedName("name")
        @Expose
        public String name;
        @SerializedName("total_earn")
        @Expose
        public String totalEarn;

    }
}
