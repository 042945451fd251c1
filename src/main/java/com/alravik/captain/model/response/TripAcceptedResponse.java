/*
 * Gson binding for the reply to accepting a trip: status, message and the Passenger object from
 * the model package.
 */
package com.alravik.captain.model.response;

import com.alravik.captain.model.Passenger;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TripAcceptedResponse {

    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("passenger")
    @Expose
    public Passenger passenger;
    @SerializedName("status")
    @Expose
    public String status;

}
