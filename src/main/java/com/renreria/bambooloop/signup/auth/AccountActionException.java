package com.renreria.bambooloop.signup.auth;

/**
 * Wrapping exception that is passed to the error callback in case executing an
 * {@link AccountAction} fails.
 */
public final class AccountActionException extends Exception {

    // Member(s)
    private final int errorCode;

    /**
     * Default Constructor.
     * 
     * @param cause
     *            The exception thrown while executing an action.
     * @param action
     *            The action that was executed.
     * @param errorCode
     *            The exception's error code.
     * */
    public AccountActionException(final Exception cause, final AccountAction action, final int errorCode) {
        // The message dereferences both cause and action, so neither may be null.
        super("AccountActionException accoured when trying to " + action.toString() + " due to " + cause.getMessage(), cause);
        // AccountManager2 passes -1 for download failures and the server error code otherwise.
        this.errorCode = errorCode;
    }

    /**
     * Gets the Error code of the exception.
     * 
     * @return errorCode
     */
    public final int getErrorCode() {
        return this.errorCode;
    }
}
