/*
 * Mutable holder for one place, giving its coordinates, place id, text forms, split pieces in an
 * AddressPart and flags for home, office or added entries.
 */
package com.alravik.captain.model;

public class Address {
    public String bookingHoursOrFamilyNo;
    public String futureRideDateTime;
    public Double latitude;
    public Double longitude;
    public String placeId;
    public String formatterAddress;
    public String fullAddress;
    public AddressPart addressPart;
    public boolean isAddedAddress;
    public boolean isOfficeAddress;
    public boolean isHomeAddress;
    public int iconImageId;
    public String addressTitle;
}
