/*
 * Validation outcomes; fromBoolean maps true to VALID and false to INVALID.
 */
package com.renreria.bambooloop.validation;

public enum ValidationState {
    VALID, INVALID, UNSURE, ERROR;


    public static ValidationState fromBoolean(boolean val) {
        return val ? VALID : INVALID;
    }
}
