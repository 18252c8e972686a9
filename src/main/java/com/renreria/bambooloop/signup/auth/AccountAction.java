package com.renreria.bambooloop.signup.auth;

/**
 * All account actions executed by {@link AccountManager2}.
 */
public enum AccountAction {
    /**
     * SIGN_UP is used for both email and Facebook sign-up.
     */
    SIGN_UP,

    SIGN_IN,

    /**
     * Only this action sends a SilentLoginRequest.
     */
    SILENT_SIGN_IN,

    UPDATE_PASSWORD_CHECK,

    DO_UPDATE_PASSWORD
}
