/*
 * Maps one passenger record from JSON through Gson: each field's @SerializedName gives its
 * snake_case key, and @Expose keeps it when the Gson instance is built to exclude fields without
 * that annotation. Fields are public and unchecked, so whatever the payload holds lands directly
 * in them.
 */
package com.alravik.captain.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Passenger {

    /**
     * A missing key or a JSON null leaves this primitive at 0.
     */
    @SerializedName("passengers_id")
    @Expose
    public int passengersId;
    /**
     * A String even though the passenger's own id is an int; Gson stores a JSON number here as its
     * text.
     */
    @SerializedName("fk_areas_id")
    @Expose
    public String fkAreasId;
    @SerializedName("phone")
    @Expose
    public String phone;
    @SerializedName("email")
    @Expose
    public String email;
    @SerializedName("nid_or_passport_number")
    @Expose
    public String nidOrPassportNumber;
    @SerializedName("nid_or_passport_photo")
    @Expose
    public String nidOrPassportPhoto;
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
    @SerializedName("remarks")
    @Expose
    public String remarks;
    @SerializedName("referral_code")
    @Expose
    public String referralCode;
    /**
     * Flag read as an int, not a boolean, so callers compare it against numbers.
     */
    @SerializedName("is_disabled")
    @Expose
    public int isDisabled;
    @SerializedName("is_verified")
    @Expose
    public int isVerified;
    @SerializedName("is_online")
    @Expose
    public int isOnline;
    @SerializedName("v_type")
    @Expose
    public String vType;
    @SerializedName("verified_by")
    @Expose
    public String verifiedBy;
    @SerializedName("profile_photo")
    @Expose
    public String profilePhoto;
    @SerializedName("cm_id")
    @Expose
    public String cmId;
    @SerializedName("alert_contact")
    @Expose
    public String alertContact;
    @SerializedName("created_at")
    @Expose
    public String createdAt;
    @SerializedName("updated_at")
    @Expose
    public String updatedAt;
    /**
     * Primitive doubles stay 0.0 when absent, so a zero rating or position can't be told from a
     * missing one.
     */
    @SerializedName("avg_rating")
    @Expose
    public double avgRating;
    @SerializedName("lat")
    @Expose
    public double lat;
    @SerializedName("lng")
    @Expose
    public double lng;
    @SerializedName("city_name")
    @Expose
    public String cityName;

}
