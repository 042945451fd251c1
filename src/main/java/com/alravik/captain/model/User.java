/*
 * Maps a driver's profile from JSON through Gson, including identity papers, vehicle link, flags,
 * location and token. A nested edit_rules object fills an EditRules instance and the papers array
 * fills a list of Paper entries; both stay null when their keys are absent. Each field's
 * @SerializedName gives its snake_case key and @Expose keeps it for an expose-only Gson.
 */
package com.alravik.captain.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class User {
    /**
     * Primitive id, left at 0 when the key is missing.
     */
    @SerializedName("drivers_id")
    @Expose
    public int driversId;
    @SerializedName("nid_or_passport_no")
    @Expose
    public String nidOrPassportNo;
    @SerializedName("nid_or_passport_photo")
    @Expose
    public String nidOrPassportPhoto;
    /**
     * Vehicle id is an int here, whereas Trip keeps fk_vehicles_id as a String.
     */
    @SerializedName("fk_vehicles_id")
    @Expose
    public int fkVehiclesId;
    @SerializedName("driving_license_no")
    @Expose
    public String drivingLicenseNo;
    @SerializedName("driving_license_photo")
    @Expose
    public String drivingLicensePhoto;
    @SerializedName("dako_v_type")
    @Expose
    public String dakoVType;
    @SerializedName("money_account")
    @Expose
    public String moneyAccount;
    @SerializedName("referral_code")
    @Expose
    public String referralCode;
    @SerializedName("priority_type")
    @Expose
    public String priorityType;
    @SerializedName("phone")
    @Expose
    public String phone;
    @SerializedName("email")
    @Expose
    public String email;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("gender")
    @Expose
    public String gender;
    @SerializedName("office_address")
    @Expose
    public String officeAddress;
    @SerializedName("home_address")
    @Expose
    public String homeAddress;
    @SerializedName("alert_phone")
    @Expose
    public String alertPhone;
    @SerializedName("driver_phone")
    @Expose
    public String driverPhone;
    @SerializedName("remarks")
    @Expose
    public String remarks;
    @SerializedName("v_type")
    @Expose
    public String vType;
    @SerializedName("verified_by")
    @Expose
    public String verifiedBy;
    /**
     * State flags are ints; a missing key leaves 0.
     */
    @SerializedName("is_online")
    @Expose
    public int isOnline;
    @SerializedName("is_on_trip")
    @Expose
    public int isOnTrip;
    @SerializedName("is_verified")
    @Expose
    public int isVerified;
    @SerializedName("is_disabled")
    @Expose
    public int isDisabled;
    @SerializedName("profile_photo")
    @Expose
    public String profilePhoto;
    @SerializedName("cm_id")
    @Expose
    public String cmId;
    /**
     * Field name differs from its key: Java code uses seeVideo while JSON reads and writes
     * seen_video.
     */
    @SerializedName("seen_video")
    @Expose
    public String seeVideo;
    /**
     * Held as plain text with the rest of the profile, so serializing a User writes it out too.
     */
    @SerializedName("token")
    @Expose
    public String token;
    @SerializedName("created_at")
    @Expose
    public String createdAt;
    @SerializedName("updated_at")
    @Expose
    public String updatedAt;
    @SerializedName("avg_rating")
    @Expose
    public double avgRating;
    /**
     * Coordinates are strings here, unlike Passenger's doubles, so callers parse them before any
     * math.
     */
    @SerializedName("lat")
    @Expose
    public String lat;
    @SerializedName("lng")
    @Expose
    public String lng;
    @SerializedName("city_name")
    @Expose
    public String cityName;
    @SerializedName("edit_rules")
    @Expose
    public EditRules editRules;
    /**
     * Starts null; Gson replaces it with a list when the array is present, an empty one for [].
     */
    @SerializedName("papers")
    @Expose
    public ArrayList<Paper> papers = null;


    /**
     * One int per profile key, mirroring User's editable fields by name; being a non-static inner
     * class, each instance made in Java code needs an enclosing User.
     */
    public class EditRules {

        @SerializedName("name")
        @Expose
        public int name;
        @SerializedName("phone")
        @Expose
        public int phone;
        @SerializedName("gender")
        @Expose
        public int gender;
        @SerializedName("home_address")
        @Expose
        public int homeAddress;
        @SerializedName("email")
        @Expose
        public int email;
        @SerializedName("office_address")
        @Expose
        public int officeAddress;
        @SerializedName("nid_or_passport_no")
        @Expose
        public int nidOrPassportNo;
        @SerializedName("driving_license_no")
        @Expose
        public int drivingLicenseNo;
        @SerializedName("money_account")
        @Expose
        public int moneyAccount;

    }
    
    /**
     * Static nested, so it is built without an enclosing User; each entry describes one required
     * paper with its file type and URLs.
     */
    public static class Paper {

        @SerializedName("vehicle_required_papers_id")
        @Expose
        public int vehicleRequiredPapersId;
        @SerializedName("file_type_name")
        @Expose
        public String fileTypeName;
        @SerializedName("photo_url")
        @Expose
        public String photoUrl;
        @SerializedName("paper_url")
        @Expose
        public String paperUrl;
        /**
         * Editable and enabled states are ints, 0 when absent.
         */
        @SerializedName("is_editable")
        @Expose
        public int isEditable;
        @SerializedName("is_enabled")
        @Expose
        public int isEnabled;
        @SerializedName("icon_image")
        @Expose
        public String iconImage;
        @SerializedName("created_at")
        @Expose
        public String createdAt;
        @SerializedName("updated_at")
        @Expose
        public String updatedAt;
        /**
         * Bound to the key is_static_img; when absent, it keeps false.
         */
        @SerializedName("is_static_img")
        @Expose
        public boolean isStaticImg = false;

    }
}
