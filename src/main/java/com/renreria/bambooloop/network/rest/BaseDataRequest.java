package com.renreria.bambooloop.network.rest;

import android.content.Context;

/**
 * Requests whose body comes from buildRequest. setEndpoint must run before execute so that
 * requestUri and callback are set.
 */
public abstract class BaseDataRequest<T> extends BaseRequest<T> {
    public BaseDataRequest(int action, Context ctx) {
        super(action, ctx);
    }

    protected static b.a.c.c withDefaultContentType(b.a.c.c headerGroup) {
        headerGroup.a(b.a.c.k.i);
        return headerGroup;
    }

    @Override
    public void prepare() {
    }

    @Override
    public b.a.c.l<T> execute(b.a.e.a.a_2 executor, com.b.b.e jsonCodec) {
        // buildRequest runs on every execute, so the body is rebuilt each time.
        return executor.a(this.requestUri, this.callback, buildRequest(jsonCodec), getResponseType());
    }

    protected abstract b.a.c.b_2<?> buildRequest(com.b.b.e jsonCodec);

    protected abstract Class<T> getResponseType();
}
