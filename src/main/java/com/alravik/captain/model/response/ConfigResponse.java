/*
 * Gson binding for the app configuration reply. It holds a status string and one Config object of
 * per-vehicle switches, fare values, payment account strings and a training video link.
 */
package com.alravik.captain.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConfigResponse {

    @SerializedName("config")
    @Expose
    public Config config;
    @SerializedName("status")
    @Expose
    public String status;


    public class Config {

        /**
         * Several Java names differ from their keys: this field reads
         * add_percent_fare_on_estimated, and the two *TripStartWaitingTime fields read the
         * *_fare_commission_start_on_start keys.
         */
        @SerializedName("add_percent_fare_on_estimated")
        @Expose
        public int increaseFarePercent;
        @SerializedName("bike_destination")
        @Expose
        public int bikeDestination;
        @SerializedName("bike_fare")
        @Expose
        public int bikeFare;
        @SerializedName("bike_show_captain_name")
        @Expose
        public int bikeShowCaptainName;
        @SerializedName("bike_fare_commission_start_on_start")
        @Expose
        public int bikeTripStartWaitingTime;
        @SerializedName("car_destination")
        @Expose
        public int carDestination;
        @SerializedName("car_fare")
        @Expose
        public int carFare;
        @SerializedName("car_show_captain_name")
        @Expose
        public int carShowCaptainName;
        @SerializedName("car_fare_commission_start_on_start")
        @Expose
        public int carTripStartWaitingTime;
        /**
         * These are plain strings passed through unchanged; payment_methods also arrives as a
         * single String rather than a list.
         */
        @SerializedName("dako_bkash")
        @Expose
        public String dakoBkash;
        @SerializedName("dako_rocket")
        @Expose
        public String dakoRocket;
        @SerializedName("payment_methods")
        @Expose
        public String paymentMethod;
        @SerializedName("reserve_trip_show_before")
        @Expose
        public int reserveTripShowBefore;
        @SerializedName("training_video_url")
        @Expose
        public String trainingVideoUrl;

    }
}
