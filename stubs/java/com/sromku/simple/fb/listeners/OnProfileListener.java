package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

/**
 * Stand-in for Simple Facebook's profile callback, which no registry serves.
 */
public class OnProfileListener {

    public void onComplete(Profile response) {
    }
}
