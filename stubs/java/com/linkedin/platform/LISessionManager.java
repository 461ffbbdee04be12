package com.linkedin.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

/**
 * Stand-in for the LinkedIn Mobile SDK's session manager (LinkedIn sign-in), which no registry
 * serves. It stands in for a LinkedIn that the user has not signed in to: every sign-in ends in
 * onAuthError, on the main thread, as the SDK's answer after its sign-in screen.
 */
public class LISessionManager {

    private static LISessionManager instance;

    public static synchronized LISessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new LISessionManager();
        }
        return instance;
    }

    public void init(Activity activity, Scope scope, final AuthListener authListener, boolean walkthroughIfNoApp) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                authListener.onAuthError(new LIAuthError("USER_NOT_SIGNED_IN", "The user is not signed in to LinkedIn"));
            }
        });
    }
}
