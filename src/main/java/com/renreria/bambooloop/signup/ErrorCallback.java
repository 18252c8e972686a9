/*
 * Reports a failed account action back to SignUpActivity: call casts its argument to an Exception,
 * then on the UI thread logs it under the activity's tag and passes it to onAccountFailure with
 * the action given at construction.
 */
package com.renreria.bambooloop.signup;

import android.util.Log;

import com.renreria.bambooloop.signup.auth.AccountAction;
import com.renreria.bambooloop.signup.auth.AccountCallback;

final class ErrorCallback extends AccountCallback {

    final SignUpActivity activity;

    public ErrorCallback(SignUpActivity activity, AccountAction action) {
        super(action);
        this.activity = activity;
    }

    @Override
    public final void call(final Object exceptionObj) {
        final Exception exception = (Exception) exceptionObj;
        Runnable run = new Runnable() {
            @Override
            public void run() {
                Log.e(SignUpActivity.TAG, exception.getMessage(), exception);
                activity.onAccountFailure(action, exception);
            }
        };
        activity.runOnUiThread(run);
    }

}
