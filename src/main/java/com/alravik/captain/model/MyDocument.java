/*
 * Holds a document's name, an image name or link, and a boxed flag telling whether a photo was
 * picked; the constructor sets all three.
 */
package com.alravik.captain.model;

public class MyDocument {
    public String name;
    public String imageNameOrLink;
    public Boolean isPhotoChoosed;

    public MyDocument(String name, String imageNameOrLink, Boolean isPhotoChoosed) {
        this.name = name;
        this.imageNameOrLink = imageNameOrLink;
        this.isPhotoChoosed = isPhotoChoosed;
    }
}
