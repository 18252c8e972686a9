/*
 * Accepts non-null strings of at least six characters; the minimum is fixed, not passed in, so
 * "abcde" is INVALID.
 */
package com.renreria.bambooloop.validation;

public final class MinLengthValidator extends Validator {
    public MinLengthValidator(String message) {
        super(message);
    }

    @Override
    public final ValidationState validate(Object obj) {
        String s = (String) obj;
        return ValidationState.fromBoolean(s != null && s.length() >= 6);
    }

    @Override
    public final String normalize(String s) {
        return s;
    }
}
