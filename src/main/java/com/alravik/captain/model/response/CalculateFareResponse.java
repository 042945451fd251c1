/*
 * Gson binding for a fare quote. Under fare sit two Dako blocks, read from the dako and dako_prime
 * keys, plus a promoApplied flag. Each Dako holds a Book part and two parts of the Estimate shape,
 * read from estimated and fixed.
 */
package com.alravik.captain.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CalculateFareResponse {

    @SerializedName("fare")
    @Expose
    public Fare fare;
    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("status")
    @Expose
    public String status;


    public class Fare {

        @SerializedName("dako")
        @Expose
        public Dako dako;
        @SerializedName("dako_prime")
        @Expose
        public Dako dakoPrime;
        @SerializedName("promo_applied")
        @Expose
        public int promoApplied;

    }

    /**
     * Holds common and surge as double and per_hour as int; a missing key reads as zero.
     */
    public class Book {

        @SerializedName("common")
        @Expose
        public double common;
        @SerializedName("per_hour")
        @Expose
        public int perHour;
        @SerializedName("surge")
        @Expose
        public double surge;

    }

    public class Dako {

        @SerializedName("book")
        @Expose
        public Book book;
        /**
         * The JSON key is estimated, not estimate; changing the annotation to match the field name
         * would leave this field null.
         */
        @SerializedName("estimated")
        @Expose
        public Estimate estimate;
        /**
         * Typed as Estimate, so the fixed block is parsed into the same base, common, per-km,
         * per-minute and surge fields as estimated.
         */
        @SerializedName("fixed")
        @Expose
        public Estimate fixed;
    }

    public class Estimate {

        @SerializedName("base")
        @Expose
        public double base;
        @SerializedName("common")
        @Expose
        public double common;
        @SerializedName("per_km_fare")
        @Expose
        public double perKmFare;
        @SerializedName("per_minute_rate")
        @Expose
        public double perMinuteRate;
        @SerializedName("surge")
        @Expose
        public double surge;

    }

    public class Fixed {

        @SerializedName("base")
        @Expose
        public double base;
        @SerializedName("common")
        @Expose
        public double common;
        @SerializedName("per_km_fare")
        @Expose
        public double perKmFare;
        @SerializedName("per_minute_rate")
        @Expose
        public double perMinuteRate;
        @SerializedName("surge")
        @Expose
        public double surge;

    }

}
