/*
 * Callback for failed requests: gets the HTTP status, an error code and an object, and returns
 * whether it handled the error.
 */
package com.renreria.bambooloop.network.rest;

import org.springframework.http.HttpStatus;

public interface RequestErrorHandler {
    boolean onError(HttpStatus responseCode, int i, Object obj);
}
