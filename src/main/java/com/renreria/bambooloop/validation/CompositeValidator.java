/*
 * Combines child validators. validate runs them in the order they were added and returns INVALID
 * at the first INVALID child, otherwise UNSURE if any child was UNSURE, otherwise VALID. normalize
 * passes the string through each child in turn. setListener makes the composite the listener of
 * every child so that later child changes are forwarded outward. Children must be added before
 * setListener, since only children present at that call are wired.
 */
package com.renreria.bambooloop.validation;

import com.renreria.bambooloop.views.TextInputView.ValidationStateChangedListener;

import java.util.ArrayList;
import java.util.List;

public final class CompositeValidator
        extends Validator
        implements ValidationStateChangedListener {

    private List<Validator> validators = new ArrayList<Validator>();

    /**
     * Result of the last validate that ran through all children; child notifications equal to it
     * are not forwarded.
     */
    private ValidationState lastState;

    /**
     * Shadows the base name so getName can report the message of the child that last failed or
     * changed.
     */
    private String name;

    public CompositeValidator(String name) {
        super(name);
        this.name = name;
    }

    public final void addValidator(Validator validator) {
        validators.add(validator);
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final ValidationState validate(Object obj) {
        String s = (String) obj;
        //return state of "worst" result
        ValidationState result = ValidationState.VALID;
        for (Validator validator : validators) {
            ValidationState state = validator.validate(s);
            //if one is invalid, then all are invalid.
            if (state == ValidationState.INVALID) {
                // Later children are not run. For example, with [required, maxLength] and "", the
                // composite takes required's name.
                this.name = validator.getName();
                result = ValidationState.INVALID;
                return result;
            }
            if (state == ValidationState.UNSURE) {
                result = ValidationState.UNSURE;
            }
        }

        lastState = result;
        return result;

    }

    @Override
    public final void setListener(ValidationStateChangedListener listener) {
        for (Validator validator : validators) {
            validator.setListener(this);
        }
        super.setListener(listener);
    }

    @Override
    public final void onValidationStateChanged(ValidationState state, Validator validator) {
        if (state != lastState) {
            name = validator.getName();
            getListener().onValidationStateChanged(state, validator);
        }
    }

    @Override
    public final String normalize(String s) {
        for (Validator validator : validators) {
            s = validator.normalize(s);
        }
        return s;
    }


}
