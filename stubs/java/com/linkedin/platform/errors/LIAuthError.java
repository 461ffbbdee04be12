package com.linkedin.platform.errors;

/**
 * Stand-in for the LinkedIn Mobile SDK's sign-in error, which no registry serves.
 */
public class LIAuthError {

    private final String errorCode;
    private final String message;

    public LIAuthError(String errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public String toString() {
        return errorCode + ": " + message;
    }
}
