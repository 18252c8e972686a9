/*
 * Checked exception recording which action failed and an arbitrary payload. retries starts at 3
 * and nothing here changes it. dispose drops the payload, so getPayload returns null afterwards.
 */
package com.renreria.bambooloop.rest;

import com.renreria.bambooloop.callbacks.Disposable;

public final class ApiException extends Exception implements Disposable {

    private int actionId;

    private int retries = 3;

    public ApiException(final int code, final int actionId, final Object payload) {

        this.actionId = actionId;
        this.payload = payload;
    }

    public final int getRetries() {
        return this.retries;
    }

    public final int getActionId() {
        return this.actionId;
    }

    public final Object getPayload() {
        return this.payload;
    }

    private Object payload;

    @Override
    public final void dispose() {
        this.payload = null;
    }
}
