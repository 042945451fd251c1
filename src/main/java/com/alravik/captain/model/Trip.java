/*
 * Maps one trip record from JSON through Gson, with @SerializedName naming each snake_case key and
 * @Expose marking it for a Gson set to expose-only. Fields run from ids and vehicle, through the
 * fare inputs and outcomes, the trip state and request type, to per-stage times, places, ratings
 * and commission. Nothing here computes a fare or checks a state; the class only carries what the
 * payload holds.
 */
package com.alravik.captain.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Trip {
    /**
     * Primitive id; a missing key leaves 0.
     */
    @SerializedName("trips_id")
    @Expose
    public int tripsId;
    @SerializedName("fk_passengers_id_requested_by")
    @Expose
    public int fkPassengersIdRequestedBy;
    /**
     * The accepting driver id is a String while the requester id is an int, so the two compare
     * only after conversion.
     */
    @SerializedName("fk_drivers_id_accepted_by")
    @Expose
    public String fkDriversIdAcceptedBy;
    @SerializedName("fk_vehicles_id")
    @Expose
    public String fkVehiclesId;
    @SerializedName("fare_type")
    @Expose
    public String fareType;
    /**
     * An int unlike the other rates; a fractional number in JSON, such as 12.5, makes Gson's int
     * read fail.
     */
    @SerializedName("per_hour_fare")
    @Expose
    public int perHourFare;
    @SerializedName("per_km_fare")
    @Expose
    public double perKmFare;
    @SerializedName("per_minute_fare")
    @Expose
    public double perMinuteFare;
    @SerializedName("base_fare")
    @Expose
    public double baseFare;
    /**
     * State kept as free text; no set of values is enforced here.
     */
    @SerializedName("trip_state")
    @Expose
    public String tripState;
    @SerializedName("estimated_distance_km")
    @Expose
    public double estimatedDistanceKm;
    @SerializedName("estimated_time_min")
    @Expose
    public double estimatedTimeMin;
    @SerializedName("estimated_fare")
    @Expose
    public double estimatedFare;
    @SerializedName("fixed_fare")
    @Expose
    public double fixedFare;
    @SerializedName("promotion_amount")
    @Expose
    public double promotionAmount;
    @SerializedName("surge_amount")
    @Expose
    public double surgeAmount;
    @SerializedName("calculated_fare")
    @Expose
    public double calculatedFare;
    @SerializedName("booked_fare")
    @Expose
    public double bookedFare;
    @SerializedName("req_type")
    @Expose
    public String reqType;
    @SerializedName("req_for")
    @Expose
    public String reqFor;
    @SerializedName("fnf_ride_phone")
    @Expose
    public String fnfRidePhone;
    /**
     * Flags arrive as numbers; absent keys leave 0.
     */
    @SerializedName("is_paid")
    @Expose
    public int isPaid;
    @SerializedName("is_priority")
    @Expose
    public int isPriority;
    @SerializedName("order_type")
    @Expose
    public String orderType;
    @SerializedName("future_ride_date_time")
    @Expose
    public String futureRideDateTime;
    /**
     * Stage times stay raw strings, null when the key is absent, with no date parsing.
     */
    @SerializedName("accept_time")
    @Expose
    public String acceptTime;
    @SerializedName("arrived_time")
    @Expose
    public String arrivedTime;
    @SerializedName("trip_cancel_time")
    @Expose
    public String tripCancelTime;
    @SerializedName("start_time")
    @Expose
    public String startTime;
    @SerializedName("end_time")
    @Expose
    public String endTime;
    @SerializedName("req_cancel_time")
    @Expose
    public String reqCancelTime;
    @SerializedName("cancellation_fee")
    @Expose
    public double cancellationFee;
    @SerializedName("cancellation_report")
    @Expose
    public String cancellationReport;
    @SerializedName("fee")
    @Expose
    public double fee;
    /**
     * Points are kept per stage (request, accept, start, end and destination), where accept and
     * end carry only coordinates.
     */
    @SerializedName("req_addr")
    @Expose
    public String reqAddr;
    /**
     * Coordinates default to 0.0 when missing, which still reads as a valid position.
     */
    @SerializedName("req_lat")
    @Expose
    public double reqLat;
    @SerializedName("req_lon")
    @Expose
    public double reqLon;
    @SerializedName("accept_lat")
    @Expose
    public double acceptLat;
    @SerializedName("accept_lon")
    @Expose
    public double acceptLon;
    @SerializedName("start_addr")
    @Expose
    public String startAddr;
    @SerializedName("start_lat")
    @Expose
    public double startLat;
    @SerializedName("start_lon")
    @Expose
    public double startLon;
    @SerializedName("end_lat")
    @Expose
    public double endLat;
    @SerializedName("end_lon")
    @Expose
    public double endLon;
    @SerializedName("dest_addr")
    @Expose
    public String destAddr;
    @SerializedName("dest_lat")
    @Expose
    public double destLat;
    @SerializedName("dest_lon")
    @Expose
    public double destLon;
    /**
     * Ratings are held as text, not numbers.
     */
    @SerializedName("rate_by_passenger")
    @Expose
    public String rateByPassenger;
    @SerializedName("rate_by_driver")
    @Expose
    public String rateByDriver;
    @SerializedName("fk_areas_id")
    @Expose
    public String fkAreasId;
    /**
     * Read as a double; a missing key leaves 0.0.
     */
    @SerializedName("commission_percent")
    @Expose
    public double commissionPercent;
    @SerializedName("created_at")
    @Expose
    public String createdAt;
    @SerializedName("updated_at")
    @Expose
    public String updatedAt;
    @SerializedName("city_name")
    @Expose
    public String cityName;

}
