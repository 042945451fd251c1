/*
 * Gson binding for a Google directions reply: a status and a list of Route entries, each with a
 * list of Leg entries and an overview polyline. A Leg gives distance and duration as display text
 * plus an int value. It also gives its start and end as address strings and lat/lng points.
 */
package com.alravik.captain.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GoogleRouteResponse {

    @SerializedName("routes")
    @Expose
    public List<Route> routes = null;
    @SerializedName("status")
    @Expose
    public String status;


    public class Distance {

        @SerializedName("text")
        @Expose
        public String text;
        /**
         * value is the numeric form, so summing a route means adding each leg's value; text is a
         * preformatted string.
         */
        @SerializedName("value")
        @Expose
        public int value;

    }

    public class Duration {

        @SerializedName("text")
        @Expose
        public String text;
        @SerializedName("value")
        @Expose
        public int value;

    }

    public class EndLocation {

        @SerializedName("lat")
        @Expose
        public double lat;
        @SerializedName("lng")
        @Expose
        public double lng;

    }

    public class Leg {

        @SerializedName("distance")
        @Expose
        public Distance distance;
        @SerializedName("duration")
        @Expose
        public Duration duration;
        @SerializedName("end_address")
        @Expose
        public String endAddress;
        @SerializedName("end_location")
        @Expose
        public EndLocation endLocation;
        @SerializedName("start_address")
        @Expose
        public String startAddress;
        @SerializedName("start_location")
        @Expose
        public StartLocation startLocation;

    }

    public class OverviewPolyline {

        /**
         * An encoded polyline string that must be decoded into coordinates before it can be drawn.
         */
        @SerializedName("points")
        @Expose
        public String points;

    }

    public class Route {

        /**
         * Null when legs is absent; a route with several stops has one Leg per stretch between
         * them.
         */
        @SerializedName("legs")
        @Expose
        public List<Leg> legs = null;
        @SerializedName("overview_polyline")
        @Expose
        public OverviewPolyline overviewPolyline;

    }

    public class StartLocation {

        @SerializedName("lat")
        @Expose
        public double lat;
        @SerializedName("lng")
        @Expose
        public double lng;

    }

}
