/*
 * Stand-in for com.google.android.gcm.GCMRegistrar of the GCM client library (gcm.jar), which no
 * registry serves and whose registration service is retired. It takes the place of Google's
 * service too: register() makes a registration id for the app and hands it over the way GCM
 * does, as the REGISTRATION intent to the app's GCMBroadcastReceiver, which starts its
 * GCMBaseIntentService. Only the members the app calls are here.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;
import java.util.UUID;

public final class GCMRegistrar {

    static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
    static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /**
     * Throws IllegalStateException when the manifest declares no receiver in this package for
     * GCM's REGISTRATION intent.
     */
    public static void checkManifest(Context context) {
        Intent intent = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent,
                PackageManager.GET_RESOLVED_FILTER);
        if (receivers == null || receivers.isEmpty()) {
            throw new IllegalStateException("No receiver allowed to receive " + INTENT_FROM_GCM_REGISTRATION_CALLBACK);
        }
    }

    /**
     * Registers the app: a new registration id is made and delivered as the REGISTRATION intent.
     */
    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        Intent intent = newGcmIntent(context);
        intent.putExtra(EXTRA_REGISTRATION_ID, "APA91" + UUID.randomUUID().toString().replace("-", ""));
        deliver(context, intent);
    }

    /**
     * Unregisters the app: the id is cleared and GCM's "unregistered" answer is delivered.
     */
    public static void unregister(Context context) {
        clearRegistrationId(context);
        Intent intent = newGcmIntent(context);
        intent.putExtra(EXTRA_UNREGISTERED, context.getPackageName());
        deliver(context, intent);
    }

    /**
     * The current registration id, or "" when the app is not registered.
     */
    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    static void setRegistrationId(Context context, String regId) {
        getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    static void clearRegistrationId(Context context) {
        setRegistrationId(context, "");
    }

    private static Intent newGcmIntent(Context context) {
        Intent intent = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
        intent.setPackage(context.getPackageName());
        return intent;
    }

    private static void deliver(Context context, Intent intent) {
        context.sendBroadcast(intent);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
