/*
 * Persists the driver session in one private SharedPreferences file named "captain". Flags and
 * plain strings are stored directly, and objects go through saveObject and getObject as Gson JSON.
 * Reading or saving the user also passes it through withVehicle, so both calls update
 * DakoApplication.selectedVehicle. Writes use apply, which makes the new value visible to later
 * reads in the process at once while the disk write finishes in the background.
 */
package com.alravik.captain.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alravik.captain.DakoApplication;
import com.alravik.captain.model.User;
import com.alravik.captain.model.response.AreaResponse;
import com.alravik.captain.model.response.ConfigResponse;
import com.google.gson.Gson;

/**
 * Keeps the session in SharedPreferences: objects as Gson JSON, so every get returns a fresh copy.
 * Saving null removes the entry.
 */
public class DataManager {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("captain", Context.MODE_PRIVATE);
    }

    private static void saveString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    private static void saveObject(Context context, String key, Object value) {
        saveString(context, key, value == null ? null : new Gson().toJson(value));
    }

    private static <T> T getObject(Context context, String key, Class<T> type) {
        // With no entry, getString gives null and Gson's fromJson returns null for null input, so
        // a missing object reads as null rather than failing.
        return new Gson().fromJson(preferences(context).getString(key, null), type);
    }

    public static User getUser(Context context) {
        return withVehicle(getObject(context, "user", User.class));
    }

    public static void saveUser(Context context, User user) {
        // The vehicle is set before the user is stored, so the app's vehicle follows the newest
        // saved user even before anything reads it back.
        saveObject(context, "user", withVehicle(user));
    }

    /**
     * Sets DakoApplication.selectedVehicle from the user's vType: "car" (case ignored) is a car,
     * any other type a bike. Without a user or a type it stays as it was.
     */
    private static User withVehicle(User user) {
        if (user != null && user.vType != null) {
            // For example, vType "Car" or "CAR" gives CAR, while "bike", "truck" or "" all give
            // BIKE.
            DakoApplication.selectedVehicle = user.vType.equalsIgnoreCase("car")
                    ? Utils.VehicleType.CAR : Utils.VehicleType.BIKE;
        }
        return user;
    }

    public static boolean isUserLoggedIn(Context context) {
        // False when the key was never written, so a fresh install counts as logged out; the
        // online flag below defaults the same way.
        return preferences(context).getBoolean("logged_in", false);
    }

    public static void setUserLoggedIn(Context context, boolean isLoggedIn) {
        preferences(context).edit().putBoolean("logged_in", isLoggedIn).apply();
    }

    public static boolean isUserOnline(Context context) {
        return preferences(context).getBoolean("online", false);
    }

    public static void setUserOnline(Context context, boolean isOnline) {
        preferences(context).edit().putBoolean("online", isOnline).apply();
    }

    /**
     * "en" until a locale is saved.
     */
    public static String getUserLocale(Context context) {
        return preferences(context).getString("locale", "en");
    }

    public static void saveUserLocale(Context context, String locale) {
        saveString(context, "locale", locale);
    }

    public static ConfigResponse getConfigResponse(Context context) {
        return getObject(context, "config", ConfigResponse.class);
    }

    public static void saveConfig(Context context, ConfigResponse config) {
        saveObject(context, "config", config);
    }

    /**
     * The JSON of a TripNotificationResponse, as saveCurrentTrip stored it.
     */
    public static String getCurrentTripResponse(Context context) {
        // Unlike the object getters, this returns the raw string for the caller to parse, and null
        // until something has been saved.
        return preferences(context).getString("current_trip", null);
    }

    public static void saveCurrentTrip(Context context, String tripJson) {
        saveString(context, "current_trip", tripJson);
    }

    public static AreaResponse getAreaResponse(Context context) {
        return getObject(context, "area", AreaResponse.class);
    }

    public static void saveAreaResponse(Context context, AreaResponse areaResponse) {
        saveObject(context, "area", areaResponse);
    }
}
