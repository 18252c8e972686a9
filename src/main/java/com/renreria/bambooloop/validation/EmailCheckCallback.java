/*
 * Receives the outcome of one email-check request for an EmailValidator. It stores the answer in
 * the validator's cache, sets the validator's name, notifies its listener and then unregisters the
 * request's error handler from the SignupDispatcher by request id.
 */
package com.renreria.bambooloop.validation;

import android.util.Log;

import com.renreria.bambooloop.network.rest.ResultListener;
import com.renreria.bambooloop.rest.RequestErrorHandler;
import com.renreria.bambooloop.signup.dispatch.SignupDispatcher;

import java.lang.ref.WeakReference;

final class EmailCheckCallback implements ResultListener {

    /**
     * Held weakly so a pending request does not keep the validator alive; once the validator is
     * collected, the result is only logged.
     */
    private WeakReference<EmailValidator> validatorRef;
    private int requestId;

    public EmailCheckCallback(EmailValidator validator, int requestId) {
        this.validatorRef = new WeakReference<EmailValidator>(validator);
        this.requestId = requestId;
    }

    @Override
    public final void onResult(Object result, boolean isSuccessful) {
        EmailValidator validator = validatorRef.get();

        if (validator == null) {
            Log.w("APPLIFECYCLE", "OnEmailCheckCompleteCallback-> validator is null ");
        } else {
            // A String result is taken as the checked address, and isSuccessful is cached for it,
            // so validate answers that address from the map next time. Exception results come from
            // the error handler EmailValidator registered. Other result types notify nobody but
            // still reach the cleanup below.
            if (result instanceof String) {
                String email = (String) result;
                validator.results.put(email, isSuccessful);
                validator.setName(validator.successName);
                validator.notifyListener(ValidationState.fromBoolean(isSuccessful));

            } else if (result instanceof Exception) {
                validator.setName(validator.errorName);
                validator.notifyListener(ValidationState.ERROR);
                ((Exception) result).printStackTrace();
            }

            RequestErrorHandler handler = validator.requestManager.getErrorHandler();
            if (handler instanceof SignupDispatcher) {
                ((SignupDispatcher) handler).removeListener(requestId);
            } else {
                Log.w(EmailValidator.TAG, "Failed to remove exception handling for 'email not registered' validator. This should not happen");
            }
        }
    }
}
