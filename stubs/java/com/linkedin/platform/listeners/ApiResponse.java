package com.linkedin.platform.listeners;

import org.json.JSONObject;

/**
 * Stand-in for the LinkedIn Mobile SDK's API answer (status and JSON body), which no registry
 * serves.
 */
public class ApiResponse {

    private int statusCode;
    private JSONObject responseData;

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
