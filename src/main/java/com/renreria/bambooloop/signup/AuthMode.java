package com.renreria.bambooloop.signup;

/**
 * Used to indicate which authentication mode should be used
 */
enum AuthMode {
    /**
     * Set in onSignUpModeSelected and read in onTermsAgreed.
     */
    FACEBOOK,
    EMAIL
}
