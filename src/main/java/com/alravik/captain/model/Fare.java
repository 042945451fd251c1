/*
 * Holds a fare title and its amount, both kept as text strings.
 */
package com.alravik.captain.model;

public class Fare {

    public String title;
    public String amount;

}
