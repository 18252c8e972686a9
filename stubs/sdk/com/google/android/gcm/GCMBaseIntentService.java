/*
 * Stand-in for com.google.android.gcm.GCMBaseIntentService of the GCM client library (gcm.jar),
 * which no registry serves. As in the library, the intents GCMBroadcastReceiver hands on are
 * handled here on the service's worker thread, with the application context: a registration id
 * is stored and reported to onRegistered, an "unregistered" answer to onUnregistered, and a push
 * message to onMessage.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    private static int counter = 0;

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + (senderIds.length > 0 ? senderIds[0] : "") + "-" + (++counter));
    }

    /** A push message arrived; its data are the intent's extras. */
    protected abstract void onMessage(Context context, Intent intent);

    /** The app was registered under the given id. */
    protected abstract void onRegistered(Context context, String registrationId);

    /** The app's registration was removed. */
    protected abstract void onUnregistered(Context context);

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (GCMRegistrar.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
            if (intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED) != null) {
                GCMRegistrar.clearRegistrationId(context);
                onUnregistered(context);
            } else {
                String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
                GCMRegistrar.setRegistrationId(context, regId);
                onRegistered(context, regId);
            }
        } else if (GCMRegistrar.INTENT_FROM_GCM_MESSAGE.equals(action)) {
            onMessage(context, intent);
        }
    }

    static void runIntentInService(Context context, Intent intent, String className) {
        intent.setClassName(context, className);
        context.startService(intent);
    }
}
