/*
 * Mutable holder for the split pieces of an address, all plain strings.
 */
package com.alravik.captain.model;

public class AddressPart {
    public String name;
    public String area;
    public String road;
    public String city;
    public String zipCode;
    public String division;
}
