/*
 * Two-string holder for a trip label and its amount, kept as text.
 */
package com.alravik.captain.model;

public class CaptainTrip {

    public String nameOrId;
    public String amount;
}
