/*
 * Receives a request's outcome from BaseRequest.notifyListener as a result object and a success
 * flag.
 */
package com.renreria.bambooloop.network.rest;

public interface ResultListener {
    void onResult(Object obj, boolean z);
}
