/*
 * Reports the opposite of an EmailValidator's verdict, passing ERROR and UNSURE through unchanged.
 * Notifications travel from the EmailValidator to the InvertingValidator, which inverts them, then
 * through this object to the outer listener. The EmailValidator stays named as their origin.
 */
package com.renreria.bambooloop.validation;

import android.content.Context;

import com.renreria.bambooloop.rest.RestClient;
import com.renreria.bambooloop.views.TextInputView.ValidationStateChangedListener;

public final class InvertedEmailValidator
        extends Validator
        implements ValidationStateChangedListener {

    private InvertingValidator inverted;

    public InvertedEmailValidator(
            Context context,
            String notRegisteredMessage,
            String validFormatMessage,
            RestClient requestManager) {
        super(notRegisteredMessage);
        inverted = new InvertingValidator(new EmailValidator(context, notRegisteredMessage, validFormatMessage, requestManager), notRegisteredMessage);
    }

    @Override
    public final ValidationState validate(Object obj) {
        String s = (String) obj;
        // check gives the inverted immediate answer, which is UNSURE for an address whose check is
        // still pending.
        return inverted.check(s);
    }

    @Override
    public final void setListener(ValidationStateChangedListener listener) {
        inverted.setListener(this);
        super.setListener(listener);
    }

    @Override
    public final void onValidationStateChanged(ValidationState state, Validator validator) {
        if (getListener() != null) {
            getListener().onValidationStateChanged(state, validator);
        }
    }

}
