/*
 * Stand-in for com.google.android.gcm.GCMBroadcastReceiver of the GCM client library (gcm.jar),
 * which no registry serves. As in the library, it hands every GCM intent (REGISTRATION and
 * RECEIVE) to the app's GCMBaseIntentService, whose class name the app may override.
 */
package com.google.android.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        GCMBaseIntentService.runIntentInService(context.getApplicationContext(), intent,
                getGCMIntentServiceClassName(context));
        if (isOrderedBroadcast()) {
            setResult(Activity.RESULT_OK, null, null);
        }
    }

    /**
     * The service that handles the GCM intents; the library's default is the package's
     * .GCMIntentService.
     */
    protected String getGCMIntentServiceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}
