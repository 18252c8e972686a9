/*
 * Accepts any non-null, non-empty string; a string of only spaces is VALID because nothing is
 * trimmed here.
 */
package com.renreria.bambooloop.validation;

public final class RequiredValidator extends Validator {
    public RequiredValidator(String message) {
        super(message);
    }

    @Override
    public final ValidationState validate(Object obj) {
        String s = (String) obj;
        return s != null && s.length() > 0 ? ValidationState.VALID : ValidationState.INVALID;
    }
}
