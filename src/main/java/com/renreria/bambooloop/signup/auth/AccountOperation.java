package com.renreria.bambooloop.signup.auth;

/**
 * Marker interface for account operations.
 */

public interface AccountOperation {

}
