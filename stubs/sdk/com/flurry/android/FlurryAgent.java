// Stand-in for com.flurry.android.FlurryAgent (Flurry Analytics, not served by any registry here):
// each call is accepted and logged under the tag "FlurryAgent"; nothing is sent anywhere and no
// exception handler is installed.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void setLogEvents(boolean logEvents) {
        Log.d(TAG, "setLogEvents " + logEvents);
    }

    public static void setLogEnabled(boolean logEnabled) {
        Log.d(TAG, "setLogEnabled " + logEnabled);
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
        Log.d(TAG, "setCaptureUncaughtExceptions " + capture);
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "onStartSession " + context + " " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "onEndSession " + context);
    }

    public static void logEvent(String eventId) {
        Log.d(TAG, "logEvent " + eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.d(TAG, "logEvent " + eventId + " " + parameters);
    }
}
