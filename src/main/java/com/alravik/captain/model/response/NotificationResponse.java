/*
 * Gson binding for a paged notification list: status, message and one Notifications page holding
 * the page data and its paging fields. Each Notification carries its text, city, receiver, vehicle
 * type, read flag and timestamps.
 */
package com.alravik.captain.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NotificationResponse {

    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("notifications")
    @Expose
    public Notifications notifications;
    @SerializedName("status")
    @Expose
    public String status;


    public class Notification {

        @SerializedName("city")
        @Expose
        public String city;
        @SerializedName("created_at")
        @Expose
        public String createdAt;
        @SerializedName("dako_notifications_id")
        @Expose
        public int dakoNotificationsId;
        /**
         * Declared as Object, so any JSON type is kept as Gson reads it: null, a String, a Double
         * or a map.
         */
        @SerializedName("fk_areas_id")
        @Expose
        public Object fkAreasId;
        @SerializedName("fk_users_id_created_by")
        @Expose
        public int fkUsersIdCreatedBy;
        /**
         * is_read is a String here, so callers compare text rather than a boolean.
         */
        @SerializedName("is_read")
        @Expose
        public String isRead;
        @SerializedName("message")
        @Expose
        public String message;
        @SerializedName("receiver")
        @Expose
        public String receiver;
        @SerializedName("updated_at")
        @Expose
        public String updatedAt;
        @SerializedName("v_type")
        @Expose
        public String vType;

    }

    /**
     * Paging fields for the list: currentPage and lastPage show whether more pages follow, so page
     * 2 of 5 leaves three. nextPageUrl and prevPageUrl are Object, so a JSON null simply stays
     * null.
     */
    public class Notifications {

        @SerializedName("current_page")
        @Expose
        public int currentPage;
        @SerializedName("data")
        @Expose
        public ArrayList<Notification> data = null;
        @SerializedName("from")
        @Expose
        public int from;
        @SerializedName("last_page")
        @Expose
        public int lastPage;
        @SerializedName("next_page_url")
        @Expose
        public Object nextPageUrl;
        @SerializedName("path")
        @Expose
        public String path;
        @SerializedName("per_page")
        @Expose
        public int perPage;
        @SerializedName("prev_page_url")
        @Expose
        public Object prevPageUrl;
        @SerializedName("to")
        @Expose
        public int to;
        @SerializedName("total")
        @Expose
        public int total;

    }

}
