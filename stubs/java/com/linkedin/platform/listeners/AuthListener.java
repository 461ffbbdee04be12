package com.linkedin.platform.listeners;

import com.linkedin.platform.errors.LIAuthError;

/**
 * Stand-in for the LinkedIn Mobile SDK's sign-in callback, which no registry serves.
 */
public interface AuthListener {

    void onAuthSuccess();

    void onAuthError(LIAuthError error);
}
