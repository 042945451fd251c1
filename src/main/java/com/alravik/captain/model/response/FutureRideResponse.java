package com.alravik.captain.model.response;

import com.alravik.captain.model.Trip;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * trips starts empty, so an answer without the key reads as no future trips.
 */
public class FutureRideResponse {

    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("status")
    @Expose
    public String status;
    @SerializedName("trips")
    @Expose
    public ArrayList<Trip> trips = new ArrayList<>();

}
