package com.renreria.bambooloop.signup.auth;

import com.renreria.bambooloop.binding.Consumer;

/**
 * Abstract {@link Consumer} that carries the {@link AccountAction} it belongs to.
 * 
 * @param <T>
 *            The type of argument {@link Consumer#call(Object)} will take.
 */
public abstract class AccountCallback<T> implements Consumer<T> {

    // Member(s)
    public AccountAction action;

    /**
     * Default Constructor.
     * 
     * @param action
     *            The action.
     */
    public AccountCallback(final AccountAction action) {
        // The action is kept in a public, mutable field, so any consumer can read which
        // AccountAction this callback serves.
        this.action = action;
    }
}
