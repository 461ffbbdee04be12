package com.linkedin.platform.utils;

/**
 * Stand-in for the LinkedIn Mobile SDK's permission scope, which no registry serves: the
 * permissions a sign-in asks for.
 */
public class Scope {

    public static final LIPermission R_BASICPROFILE = new LIPermission("r_basicprofile");
    public static final LIPermission R_EMAILADDRESS = new LIPermission("r_emailaddress");

    public static Scope build(LIPermission... permissions) {
        return new Scope();
    }

    public static class LIPermission {

        public LIPermission(String name) {
        }
    }
}
