package com.linkedin.platform.errors;

/**
 * Stand-in for the LinkedIn Mobile SDK's API error, which no registry serves.
 */
public class LIApiError {

    private final int statusCode;
    private final String message;

    public LIApiError(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    @Override
    public String toString() {
        return statusCode + ": " + message;
    }
}
