/*
 * Receives the outcome of a signup as a SignupStatus through one callback.
 */
package com.renreria.bambooloop.callbacks;

import com.renreria.bambooloop.signup.dispatch.SignupStatus;

/**
 * Simple signup callback.
 */
public interface SignupListener {
    void onResult(SignupStatus status);
}
