package com.renreria.bambooloop.rest;

import com.renreria.bambooloop.callbacks.Disposable;
import com.renreria.bambooloop.network.rest.RequestErrorHandler;
import com.renreria.bambooloop.network.rest.ResultListener;

/**
 * A request held while offline. RestRequestManager replays it when the connection returns, then
 * disposes it.
 */
final class PendingRequest implements Disposable {
    int type;
    Object payload;
    ResultListener callback;
    RequestErrorHandler filter;

    public PendingRequest(int type, Object payload, ResultListener callback, RequestErrorHandler filter) {
        this.type = type;
        this.payload = payload;
        this.callback = callback;
        this.filter = filter;
    }

    @Override
    public final void dispose() {
        payload = null;
        callback = null;
        filter = null;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof PendingRequest) {
            PendingRequest req = (PendingRequest) obj;
            return (type == req.type) && (((payload == null) && (req.payload == null)) || ((payload != null) && payload
                    .equals(req.payload)));
        }
        return super.equals(obj);
    }

}
