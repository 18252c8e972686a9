/*
 * Holds one request that was parked while offline: its action id, payload, listener and error
 * handler. Two parked requests are equal when their action ids match and their payloads are both
 * null or equal. The queue uses this to drop duplicates, and dispose clears the references once
 * the request has been sent again.
 */
package com.renreria.bambooloop.rest;

import com.renreria.bambooloop.callbacks.Disposable;
import com.renreria.bambooloop.network.rest.RequestErrorHandler;
import com.renreria.bambooloop.network.rest.ResultListener;

final class PendingRequest implements Disposable {
    int actionId;
    Object payload;
    ResultListener listener;
    RequestErrorHandler errorHandler;

    public PendingRequest(int actionId, Object payload, ResultListener listener, RequestErrorHandler errorHandler) {
        this.actionId = actionId;
        this.payload = payload;
        this.listener = listener;
        this.errorHandler = errorHandler;
    }

    @Override
    public final void dispose() {
        payload = null;
        listener = null;
        errorHandler = null;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof PendingRequest) {
            PendingRequest req = (PendingRequest) obj;
            return (actionId == req.actionId) && (((payload == null) && (req.payload == null)) || ((payload != null) && payload
                    .equals(req.payload)));
        }
        return super.equals(obj);
    }

}
