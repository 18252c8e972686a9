/*
 * Base for validators that delegate to an inner validator and sit between it and the outer
 * listener. setListener makes the wrapper the inner validator's listener, and by default
 * notifications are forwarded outward with the inner validator as their origin.
 */
package com.renreria.bambooloop.validation;

import com.renreria.bambooloop.views.TextInputView.ValidationStateChangedListener;

public abstract class WrappingValidator
        extends Validator
        implements ValidationStateChangedListener {
    private Validator inner;

    public WrappingValidator(Validator inner, String name) {
        super(name);
        this.inner = inner;
    }

    public final Validator getInner() {
        return inner;
    }

    @Override
    public final void setListener(ValidationStateChangedListener listener) {
        inner.setListener(this);
        super.setListener(listener);
    }

    @Override
    public void onValidationStateChanged(ValidationState state, Validator validator) {
        if (getListener() != null) {
            getListener().onValidationStateChanged(state, inner);
        }
    }
}
