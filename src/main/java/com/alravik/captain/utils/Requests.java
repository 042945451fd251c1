package com.alravik.captain.utils;

/**
 * Request code of the image step in progress: 1001 camera, 1002 gallery (set when the pick
 * starts), 1004 once PhotoEditActivity has returned a cropped image.
 */
public class Requests {
    public static int currentRequest;
}
