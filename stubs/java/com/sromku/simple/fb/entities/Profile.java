/*
 * Profile fields are never set here, so each getter gives null.
 */
package com.sromku.simple.fb.entities;

import com.sromku.simple.fb.utils.PictureAttributes;

/**
 * Stand-in for Simple Facebook's user profile, which no registry serves.
 */
public class Profile {

    private String id;
    private String firstName;
    private String lastName;
    private String email;
    private String picture;

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPicture() {
        return picture;
    }

    /** The profile fields a request asks for. */
    public static class Properties {

        public static final String ID = "id";
        public static final String FIRST_NAME = "first_name";
        public static final String LAST_NAME = "last_name";
        public static final String PICTURE = "picture";
        public static final String EMAIL = "email";

        public static class Builder {

            /**
             * Ignores the property, unlike Simple Facebook's builder, which collects the requested
             * fields.
             */
            public Builder add(String property) {
                return this;
            }

            public Builder add(String property, PictureAttributes attributes) {
                return this;
            }

            public Properties build() {
                return new Properties();
            }
        }
    }
}
