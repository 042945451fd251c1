/*
 * Pairs an area name with a boxed selected flag, which may be null.
 */
package com.alravik.captain.model;

public class Area {
    public String areaName;
    public Boolean isSelected;

    public Area(String areaName, Boolean isSelected) {
        this.areaName = areaName;
        this.isSelected = isSelected;
    }
}
