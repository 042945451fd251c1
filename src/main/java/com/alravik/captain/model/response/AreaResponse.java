/*
 * Gson binding for a location reply carrying city coordinates, service areas with their boundary
 * points, and per-area surge settings. The top level holds two Locations blocks of the same shape,
 * read from the locations and online_stats keys. Each Locations splits into a list of city points
 * and a list of area entries, and each area entry nests one Surge record and its LatLng points.
 * Nothing here computes; callers walk the tree from Locations downward and check each list and
 * nested object for null first.
 */
package com.alravik.captain.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AreaResponse {

    @SerializedName("locations")
    @Expose
    public Locations locations;
    @SerializedName("message")
    @Expose
    public String message;
    /**
     * Reuses the Locations shape, so online_stats is read as lists of city and area entries, just
     * like locations.
     */
    @SerializedName("online_stats")
    @Expose
    public Locations onlineStats;
    @SerializedName("status")
    @Expose
    public String status;

    /**
     * One service area with its ordered boundary points and one Surge record; aIsDisabled is kept
     * as a String, while the other flags in this file are int.
     */
    public class AreaLatLng {

        @SerializedName("a_is_disabled")
        @Expose
        public String aIsDisabled;
        @SerializedName("area_name")
        @Expose
        public String areaName;
        @SerializedName("areas_id")
        @Expose
        public int areasId;
        @SerializedName("city_name")
        @Expose
        public String cityName;
        @SerializedName("created_at")
        @Expose
        public String createdAt;
        @SerializedName("online")
        @Expose
        public int online;
        @SerializedName("surge")
        @Expose
        public Surge surge;
        @SerializedName("updated_at")
        @Expose
        public String updatedAt;
        /**
         * Null when the key is absent; each LatLng repeats its area id in fkAreasId.
         */
        @SerializedName("latLngs")
        @Expose
        public ArrayList<LatLng> latLngs = null;

    }

    public class CityLatLng {

        @SerializedName("cities_lat_lngs_id")
        @Expose
        public int citiesLatLngsId;
        @SerializedName("city_name")
        @Expose
        public String cityName;
        /**
         * Declared as Object, so Gson keeps whatever JSON type arrives: null stays null, a string
         * becomes a String and a number becomes a Double.
         */
        @SerializedName("created_at")
        @Expose
        public Object createdAt;
        @SerializedName("lat")
        @Expose
        public double lat;
        @SerializedName("lng")
        @Expose
        public double lng;
        @SerializedName("updated_at")
        @Expose
        public Object updatedAt;

    }

    public class LatLng {

        @SerializedName("created_at")
        @Expose
        public String createdAt;
        @SerializedName("fk_areas_id")
        @Expose
        public int fkAreasId;
        @SerializedName("id_areas_lat_lngs")
        @Expose
        public int idAreasLatLngs;
        @SerializedName("lat")
        @Expose
        public double lat;
        @SerializedName("lng")
        @Expose
        public double lng;
        @SerializedName("updated_at")
        @Expose
        public String updatedAt;

    }

    /**
     * Either list stays null if its key is missing, so each must be checked on its own.
     */
    public class Locations {

        @SerializedName("city_lat_lng")
        @Expose
        public ArrayList<CityLatLng> cityLatLng = null;
        @SerializedName("area_lat_lng")
        @Expose
        public ArrayList<AreaLatLng> areaLatLng = null;

    }

    /**
     * Surge settings for one area, tied back to it by fkAreasId. The surge_on_* flags are keyed
     * book, estimate and fixed, the same three fare kinds found in the fare quote reply.
     */
    public class Surge {

        @SerializedName("11am_4pm")
        @Expose
        public int _11am4pm;
        @SerializedName("11pm_8am")
        @Expose
        public int _11pm8am;
        @SerializedName("4pm_11pm")
        @Expose
        public int _4pm11pm;
        @SerializedName("8am_11am")
        @Expose
        public int _8am11am;
        @SerializedName("city_name")
        @Expose
        public String cityName;
        @SerializedName("created_at")
        @Expose
        public String createdAt;
        @SerializedName("fk_areas_id")
        @Expose
        public int fkAreasId;
        @SerializedName("is_disabled")
        @Expose
        public int isDisabled;
        /**
         * ratio is a String, while ratioOnline and reqRatio are double; a non-numeric value in a
         * double field makes Gson fail the whole parse.
         */
        @SerializedName("ratio")
        @Expose
        public String ratio;
        @SerializedName("ratio_driver_available")
        @Expose
        public int ratioDriverAvailable;
        @SerializedName("ratio_online")
        @Expose
        public double ratioOnline;
        @SerializedName("ratio_passenger_online")
        @Expose
        public int ratioPassengerOnline;
        @SerializedName("req_ratio")
        @Expose
        public double reqRatio;
        @SerializedName("surge_disabled")
        @Expose
        public int surgeDisabled;
        @SerializedName("surge_on_book")
        @Expose
        public int surgeOnBook;
        @SerializedName("surge_on_estimate")
        @Expose
        public int surgeOnEstimate;
        @SerializedName("surge_on_fixed")
        @Expose
        public int surgeOnFixed;
        @SerializedName("surge_type")
        @Expose
        public String surgeType;
        @SerializedName("surge_type_configs_id")
        @Expose
        public int surgeTypeConfigsId;
        @SerializedName("updated_at")
        @Expose
        public String updatedAt;
        @SerializedName("v_type")
        @Expose
        public String vType;

    }

}
