package com.renreria.bambooloop.persistence;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Static record of the activities whose state is being tracked. MainActivity leaves it when it
 * pauses and drops every reference to itself when it is disposed.
 */
public final class ActivityTracker {

    private static final List<Activity> tracked = new ArrayList<Activity>();

    private ActivityTracker() {
    }

    public static synchronized void unregister(Activity activity) {
        tracked.remove(activity);
    }

    public static synchronized void release(Activity activity) {
        tracked.removeAll(java.util.Collections.singleton(activity));
    }
}
