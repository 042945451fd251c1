/*
 * Gson binding for a reply that returns a status and message together with a Trip and its
 * Passenger, each null when its key is missing.
 */
package com.alravik.captain.model.response;

import com.alravik.captain.model.Passenger;
import com.alravik.captain.model.Trip;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TripPassengerResponse {

    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("passenger")
    @Expose
    public Passenger passenger;
    @SerializedName("status")
    @Expose
    public String status;
    @SerializedName("trip")
    @Expose
    public Trip trip;

}
