package com.sromku.simple.fb.utils;

/**
 * Stand-in for Simple Facebook's picture attributes (size and type of the profile picture), which
 * no registry serves.
 */
public class PictureAttributes {

    public enum PictureType {
        NORMAL
    }

    private int height;
    private int width;
    private PictureType type;

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setType(PictureType type) {
        this.type = type;
    }
}
