/*
 * Gson binding for a Google geocoding reply: a status string and a list of Result entries, each
 * with address parts, a formatted address, a place id, type tags and a Geometry. Geometry gives
 * the point in Location, plus two boxes, bounds and viewport, each made of a northeast and a
 * southwest corner. Northeast_ and Southwest_ have the same lat/lng shape as Northeast and
 * Southwest and are used here only by Viewport.
 */
package com.alravik.captain.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GoogleCoordinateReponse {

    /**
     * Null if results is absent; a reply with no matches can still carry an empty list, so check
     * the size before reading index 0.
     */
    @SerializedName("results")
    @Expose
    public List<Result> results = null;
    @SerializedName("status")
    @Expose
    public String status;

    public class AddressComponent {

        @SerializedName("long_name")
        @Expose
        public String longName;
        @SerializedName("short_name")
        @Expose
        public String shortName;
        @SerializedName("types")
        @Expose
        public List<String> types = null;

    }

    public class Bounds {

        @SerializedName("northeast")
        @Expose
        public Northeast northeast;
        @SerializedName("southwest")
        @Expose
        public Southwest southwest;

    }

    public class Geometry {

        /**
         * Each of bounds, location and viewport is null when its key is missing, and lat or lng
         * inside a present one defaults to 0.0 if absent.
         */
        @SerializedName("bounds")
        @Expose
        public Bounds bounds;
        @SerializedName("location")
        @Expose
        public Location location;
        @SerializedName("location_type")
        @Expose
        public String locationType;
        @SerializedName("viewport")
        @Expose
        public Viewport viewport;

    }

    public class Location {

        @SerializedName("lat")
        @Expose
        public double lat;
        @SerializedName("lng")
        @Expose
        public double lng;

    }

    public class Northeast {

        @SerializedName("lat")
        @Expose
        public double lat;
        @SerializedName("lng")
        @Expose
        public double lng;

    }

    public class Northeast_ {

        @SerializedName("lat")
        @Expose
        public double lat;
        @SerializedName("lng")
        @Expose
        public double lng;

    }

    public class Result {

        @SerializedName("address_components")
        @Expose
        public List<AddressComponent> addressComponents = null;
        @SerializedName("formatted_address")
        @Expose
        public String formattedAddress;
        @SerializedName("geometry")
        @Expose
        public Geometry geometry;
        @SerializedName("place_id")
        @Expose
        public String placeId;
        @SerializedName("types")
        @Expose
        public List<String> types = null;

    }

    public class Southwest {

        @SerializedName("lat")
        @Expose
        public double lat;
        @SerializedName("lng")
        @Expose
        public double lng;

    }

    public class Southwest_ {

        @SerializedName("lat")
        @Expose
        public double lat;
        @SerializedName("lng")
        @Expose
        public double lng;

    }

    /**
     * Built from the underscore corner types, but the JSON keys are still northeast and southwest.
     */
    public class Viewport {

        @SerializedName("northeast")
        @Expose
        public Northeast_ northeast;
        @SerializedName("southwest")
        @Expose
        public Southwest_ southwest;

    }

}
