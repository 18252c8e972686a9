/*
 * Accepts non-null strings of at most maxLength characters; the bound is inclusive, so with 10 a
 * ten-character string is VALID.
 */
package com.renreria.bambooloop.validation;

public final class MaxLengthValidator extends Validator {
    private int maxLength;

    public MaxLengthValidator(String message, int maxLength) {
        super(message);
        this.maxLength = maxLength;
    }

    @Override
    public final ValidationState validate(Object obj) {
        String s = (String) obj;
        return ValidationState.fromBoolean(s != null && s.length() <= maxLength);
    }

}
