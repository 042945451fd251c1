package com.alravik.captain.utils;

public class Constant {
    /**
     * The server root, set by the system property captain.server. It must end in "/".
     */
    public static final String BASE_URL = System.getProperty("captain.server", "http://localhost:8089/");
    public static final String FILE_URL = BASE_URL + "files/";
    public static final String GOOGLE_BASE_URL = BASE_URL + "maps/api/";
    public static final String GOOGLE_API_KEY = "stand-in-key";
    public static final float MAP_ZOOM_LEVEL = 15f;
    public static final String SCREEN_IS_EARN_MORE = "screen_is_earn_more";
}
