/*
 * Carries a finished account action's result Bundle back to SignUpActivity: call casts its
 * argument to a Bundle and runs onAccountSuccess on the UI thread, with the action given at
 * construction.
 */
package com.renreria.bambooloop.signup;

import android.os.Bundle;

import com.renreria.bambooloop.signup.auth.AccountAction;
import com.renreria.bambooloop.signup.auth.AccountCallback;

final class SuccessCallback extends AccountCallback {

    final SignUpActivity activity;

    public SuccessCallback(SignUpActivity activity, AccountAction action) {
        super(action);
        this.activity = activity;
    }

    @Override
    public final void call(final Object bundleObj) {
        final Bundle bundle = (Bundle) bundleObj;
        Runnable run = new Runnable() {
            @Override
            public void run() {
                activity.onAccountSuccess(action, bundle);
            }
        };
        activity.runOnUiThread(run);
    }
}
