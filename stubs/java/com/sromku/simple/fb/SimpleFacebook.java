package com.sromku.simple.fb;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

/**
 * Stand-in for Simple Facebook (Facebook sign-in), which no registry serves. It stands in for a
 * Facebook that the user has not signed in to: every login ends in onFail, on the main thread, as
 * the library's answer after its sign-in screen; without a signed-in user there is no profile.
 */
public class SimpleFacebook {

    private static SimpleFacebook instance;

    public static synchronized SimpleFacebook getInstance(Activity activity) {
        if (instance == null) {
            instance = new SimpleFacebook();
        }
        return instance;
    }

    public void login(final OnLoginListener onLoginListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onLoginListener.onFail("The user is not signed in to Facebook");
            }
        });
    }

    public void getProfile(Profile.Properties properties, OnProfileListener onProfileListener) {
    }
}
