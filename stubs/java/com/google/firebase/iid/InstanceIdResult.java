package com.google.firebase.iid;

/**
 * Stand-in for Firebase's InstanceIdResult (push service registration), which no registry serves
 * here: the registration's token.
 */
public interface InstanceIdResult {

    String getToken();
}
