/*
 * Gson binding for an advertisement list reply. It holds a status string and a list of Advertise
 * entries, each with an image, link, target screen and int flags.
 */
package com.alravik.captain.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AdvertisementResponse {

    /**
     * Stays null when the reply has no advertises key, so check it before iterating.
     */
    @SerializedName("advertises")
    @Expose
    public ArrayList<Advertise> advertises = null;
    @SerializedName("status")
    @Expose
    public String status;


    public class Advertise {

        /**
         * The flags arrive as JSON numbers and bind to int, and a missing key leaves 0.
         */
        @SerializedName("adv_is_disabled")
        @Expose
        public int advIsDisabled;
        @SerializedName("advertises_id")
        @Expose
        public int advertisesId;
        @SerializedName("created_at")
        @Expose
        public String createdAt;
        @SerializedName("image_url")
        @Expose
        public String imageUrl;
        @SerializedName("is_adsense")
        @Expose
        public int isAdsense;
        @SerializedName("screen_name")
        @Expose
        public String screenName;
        @SerializedName("target_link")
        @Expose
        public String targetLink;
        @SerializedName("updated_at")
        @Expose
        public String updatedAt;

    }

}
