package com.renreria.bambooloop.persistence;

import android.app.Activity;

/**
 * Record of the activities whose state is being tracked. MainActivity leaves it when it pauses and
 * drops every reference to itself when it is disposed. Nothing in the app registers an activity
 * here, so there is nothing for either call to drop.
 */
public final class ActivityTracker {

    private ActivityTracker() {
    }

    public static void unregister(Activity activity) {
    }

    public static void release(Activity activity) {
    }
}
