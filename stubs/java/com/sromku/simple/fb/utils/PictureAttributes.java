package com.sromku.simple.fb.utils;

/**
 * Stand-in for Simple Facebook's picture attributes (size and type of the profile picture), which
 * no registry serves.
 */
public class PictureAttributes {

    public enum PictureType {
        NORMAL
    }

    public void setHeight(int height) {
    }

    public void setWidth(int width) {
    }

    public void setType(PictureType type) {
    }
}
