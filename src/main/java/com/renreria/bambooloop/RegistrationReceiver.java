/*
 * Receives the local GCM registration-result broadcast and forwards the registration id to the
 * LoopDispatcher, using the message that GcmRegistrar builds.
 */
package com.renreria.bambooloop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renreria.bambooloop.dispatch.LoopDispatcher;

final class RegistrationReceiver extends BroadcastReceiver {
    RegistrationReceiver(GcmRegistrar registrar) {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String regIdLocal = intent.getStringExtra("com.renreria.bambooloop.GCMRegistrationResult.regId");
        // The dispatcher is looked up by its custom service name on the receiving context. A
        // missing extra is forwarded as a null id.
        LoopDispatcher dispatcher = (LoopDispatcher) context.getSystemService("com.renreria.bambooloop.dispatch.LoopDispatcher!");
        dispatcher.dispatchMessage(GcmRegistrar.buildRegistrationMessage(regIdLocal));
    }
}
