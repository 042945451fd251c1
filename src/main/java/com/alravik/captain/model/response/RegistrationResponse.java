package com.alravik.captain.model.response;

import com.alravik.captain.model.User;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of register, login, profile and the driver updates. The token comes beside the user, not
 * inside it.
 */
public class RegistrationResponse {

    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("status")
    @Expose
    public String status;
    @SerializedName("token")
    @Expose
    public String token;
    @SerializedName("user")
    @Expose
    public User user;

}
