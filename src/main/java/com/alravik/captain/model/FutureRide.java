/*
 * Holds one scheduled ride: rider id, pickup time as a Date, and two addresses.
 */
package com.alravik.captain.model;

import java.util.Date;

public class FutureRide {

    public String riderId;
    public Date pickupDateTime;
    public String pickAddress;
    public String dropAddress;

}
