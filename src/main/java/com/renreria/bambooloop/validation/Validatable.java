/*
 * Anything that can report whether its current state is valid.
 */
package com.renreria.bambooloop.validation;

public interface Validatable {
    boolean stateIsValid();
}
