/*
 * Gson binding for a trip notification payload that pairs one Trip with its Passenger and carries
 * no status or message.
 */
package com.alravik.captain.model.response;

import com.alravik.captain.model.Passenger;
import com.alravik.captain.model.Trip;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TripNotificationResponse {

    @SerializedName("passenger")
    @Expose
    public Passenger passenger;
    @SerializedName("trip")
    @Expose
    public Trip trip;

}
