/*
 * Checks that input is a short ASCII alphanumeric string, and normalize removes all whitespace, so
 * "ab 12" becomes "ab12".
 */
package com.renreria.bambooloop.validation;

public final class AlphanumericValidator extends Validator {

    public AlphanumericValidator(String name) {
        super(name);
    }

    @Override
    public final ValidationState validate(Object obj) {
        String s = (String) obj;
        // The regex alone would accept "", so the length test narrows valid input to 1 to 12
        // characters.
        return s != null && s.length() > 0 && s.matches("[a-zA-Z0-9]{0,12}")
                ? ValidationState.VALID
                : ValidationState.INVALID;
    }

    @Override
    public final String normalize(String s) {
        return s.replaceAll("\\s", "");
    }

}
