/*
 * Base class for the validators. validate checks a value, normalize rewrites it (returning it
 * unchanged by default), and a single listener receives state changes that arrive after validate
 * has returned. Subclasses change the name so the listener can read which message applies.
 */
package com.renreria.bambooloop.validation;

import com.renreria.bambooloop.views.TextInputView.ValidationStateChangedListener;

public abstract class Validator {

    private ValidationStateChangedListener listener;

    private String name;

    public Validator(String name) {
        setName(name);
    }

    public String getName() {
        return name;
    }

    public abstract ValidationState validate(Object obj);

    public String normalize(String s) {
        return s;
    }

    /**
     * Does nothing while no listener is set.
     */
    protected void notifyListener(ValidationState state) {
        if (getListener() != null) {
            getListener().onValidationStateChanged(state, this);
        }
    }

    protected void setName(String name) {
        this.name = name;
    }

    public ValidationStateChangedListener getListener() {
        return listener;
    }

    public void setListener(ValidationStateChangedListener listener) {
        this.listener = listener;
    }


}
