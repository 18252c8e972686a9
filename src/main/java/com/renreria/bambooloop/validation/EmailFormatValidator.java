package com.renreria.bambooloop.validation;

import android.util.Patterns;

/**
 * Synchronous check that the text has the form of an e-mail address. Whether the address is
 * known to the server is EmailValidator's concern.
 */
public final class EmailFormatValidator extends Validator {

    public EmailFormatValidator(String name) {
        super(name);
    }

    @Override
    public final ValidationState validate(Object obj) {
        String s = (String) obj;
        return ValidationState.fromBoolean(s != null && Patterns.EMAIL_ADDRESS.matcher(s).matches());
    }
}
