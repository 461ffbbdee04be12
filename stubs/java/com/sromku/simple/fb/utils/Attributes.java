package com.sromku.simple.fb.utils;

/**
 * Stand-in for Simple Facebook's request attributes, which no registry serves.
 */
public class Attributes {

    public static PictureAttributes createPictureAttributes() {
        return new PictureAttributes();
    }
}
