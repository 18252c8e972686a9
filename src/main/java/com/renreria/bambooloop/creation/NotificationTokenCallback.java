/*
 * Result listener for the request that sends the push notification token: on success it clears the
 * token-update-requested preference through the application context; on failure, or when the
 * weakly held host is gone or busy, nothing changes.
 */
package com.renreria.bambooloop.creation;

import android.content.Context;
import android.util.Log;

import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.network.rest.ResultListener;

import java.lang.ref.WeakReference;

final class NotificationTokenCallback implements ResultListener {
    NotificationTokenCallback(LoopHost context) {
        contextRef = new WeakReference<LoopHost>(context);
    }

    @Override
    public final void onResult(Object data, boolean ok) {
        LoopHost context = contextRef.get();
        if ((context == null) || (context.isBusy())) {
            Log.w("APPLIFECYCLE", "UpdateNotificationTokenCallback.onPerformed() - context is null!!!");
        } else if (ok) {
            Context app = context.asContext().getApplicationContext();
            // registerNotificationToken in UserSessionHandler only sends a token while this flag
            // is false.
            UserPreferences.setPreferencesFlag(app, PREF_NOTIFICATION_TOKEN_UPDATE_REQUESTED, false);
        }
    }

    private WeakReference<LoopHost> contextRef;

    /**
     * Must equal the key UserSessionHandler reads and writes, or the two would track different
     * flags.
     */
    private static final String PREF_NOTIFICATION_TOKEN_UPDATE_REQUESTED = "com.renreria.bambooloop.useraction.notificationtokenupdaterequested";
}
