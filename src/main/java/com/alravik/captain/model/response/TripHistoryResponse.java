/*
 * Gson binding for paged trip history. It holds a status and one Trips page whose data list
 * carries model Trip objects alongside the paging fields.
 */
package com.alravik.captain.model.response;

import com.alravik.captain.model.Trip;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TripHistoryResponse {

    @SerializedName("status")
    @Expose
    public String status;
    @SerializedName("trips")
    @Expose
    public Trips trips;


    public class Trips {

        @SerializedName("current_page")
        @Expose
        public int currentPage;
        /**
         * Has no = null initializer, but it still stays null when data is absent.
         */
        @SerializedName("data")
        @Expose
        public ArrayList<Trip> data;
        @SerializedName("from")
        @Expose
        public int from;
        @SerializedName("last_page")
        @Expose
        public int lastPage;
        /**
         * The page links are typed String, and a JSON null leaves them null, so check before
         * following a link.
         */
        @SerializedName("next_page_url")
        @Expose
        public String nextPageUrl;
        @SerializedName("path")
        @Expose
        public String path;
        @SerializedName("per_page")
        @Expose
        public int perPage;
        @SerializedName("prev_page_url")
        @Expose
        public String prevPageUrl;
        @SerializedName("to")
        @Expose
        public int to;
        @SerializedName("total")
        @Expose
        public int total;

    }

}
