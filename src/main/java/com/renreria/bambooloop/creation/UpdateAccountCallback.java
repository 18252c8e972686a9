/*
 * Result listener for the profile update request: success clears the profile-update flags, and
 * failure re-subscribes the owning handler to the stroke recorder so its call method retries the
 * update later. Only a null host is checked, not a busy one.
 */
package com.renreria.bambooloop.creation;

import android.util.Log;

import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.network.rest.ResultListener;

final class UpdateAccountCallback implements ResultListener {
    UpdateAccountCallback(UserSessionHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(Object data, boolean ok) {
        LoopHost context = owner.getLoopContext();
        if (context == null) {
            Log.w("APPLIFECYCLE", "UpdateAccountCallback.onPerformed() context is null!!!");
        } else if (ok) {
            UserPreferences.getInstance(context.asContext()).clearProfileUpdateFlags();
        } else {
            context.getStrokeRecorder().addListener(owner);
        }
    }

    private UserSessionHandler owner;
}
