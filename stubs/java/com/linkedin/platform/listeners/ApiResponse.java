package com.linkedin.platform.listeners;

import org.json.JSONObject;

/**
 * Stand-in for the LinkedIn Mobile SDK's API answer (status and JSON body), which no registry
 * serves.
 */
public class ApiResponse {

    private final int statusCode;
    private final JSONObject responseData;

    public ApiResponse(int statusCode, JSONObject responseData) {
        this.statusCode = statusCode;
        this.responseData = responseData;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public JSONObject getResponseDataAsJson() {
        return responseData;
    }

    @Override
    public String toString() {
        return statusCode + " " + responseData;
    }
}
