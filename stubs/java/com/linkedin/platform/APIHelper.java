package com.linkedin.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.listeners.ApiListener;

/**
 * Stand-in for the LinkedIn Mobile SDK's API helper (LinkedIn's REST API), which no registry
 * serves. Without a signed-in session every request ends in onApiError, on the main thread.
 */
public class APIHelper {

    private static APIHelper instance;

    public static synchronized APIHelper getInstance(Context context) {
        if (instance == null) {
            instance = new APIHelper();
        }
        return instance;
    }

    public void getRequest(Context context, final String url, final ApiListener apiListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                apiListener.onApiError(new LIApiError(401, "No LinkedIn session for " + url));
            }
        });
    }
}
