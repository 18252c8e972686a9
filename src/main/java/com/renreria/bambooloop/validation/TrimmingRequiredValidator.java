/*
 * Requires non-empty input, and normalize trims it and turns runs of two or more whitespace
 * characters into one space.
 */
package com.renreria.bambooloop.validation;

public final class TrimmingRequiredValidator extends Validator {

    public TrimmingRequiredValidator(String message) {
        super(message);
    }



    @Override
    public final ValidationState validate(Object obj) {
        String s = (String) obj;
        return s != null && s.length() > 0 ? ValidationState.VALID : ValidationState.INVALID;
    }

    @Override
    public final String normalize(String s) {
        // For example, "  a \t b " becomes "a b", while the single tab in "a\tb" is kept.
        return s.trim().replaceAll("\\s{2,}", " ");
    }


}
