/*
 * Wraps another validator and swaps VALID and INVALID in both its immediate result and its later
 * notifications.
 */
package com.renreria.bambooloop.validation;

public final class InvertingValidator extends WrappingValidator {

    public InvertingValidator(Validator inner, String name) {
        super(inner, name);
    }

    @Override
    public final ValidationState validate(Object obj) {
        return check((String) obj);
    }

    public final ValidationState check(String string) {
        return invert(getInner().validate(string));
    }

    @Override
    public final void onValidationStateChanged(ValidationState state, Validator validator) {
        if (getListener() != null) {
            // Passes on the validator that raised the change rather than getInner(), so the
            // listener reads that validator's current name.
            getListener().onValidationStateChanged(invert(state), validator);
        }
    }

    private static ValidationState invert(ValidationState state) {
        // ERROR stays ERROR; UNSURE and any other value become UNSURE.
        return state == ValidationState.INVALID
                ? ValidationState.VALID
                : state == ValidationState.VALID
                ? ValidationState.INVALID
                : state == ValidationState.ERROR
                ? ValidationState.ERROR
                : ValidationState.UNSURE;
    }
}
