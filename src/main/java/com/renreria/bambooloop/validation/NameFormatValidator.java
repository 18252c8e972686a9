/*
 * Accepts one or more letters of any script, digits, '@', '-', '_', '.' or whitespace; an empty
 * string is INVALID.
 */
package com.renreria.bambooloop.validation;

public final class NameFormatValidator extends Validator {
    public NameFormatValidator(String name) {
        super(name);
    }


    @Override
    public final ValidationState validate(Object obj) {
        return ValidationState.fromBoolean(((String) obj).matches("[\\p{L}0-9@\\-_\\.\\s]+"));
    }
}
