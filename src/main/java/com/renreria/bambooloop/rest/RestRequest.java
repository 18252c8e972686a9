package com.renreria.bambooloop.rest;

import com.renreria.bambooloop.callbacks.Disposable;


/**
 * RequestTask calls prepare, then execute, then handleResponse only for a non-null result, then
 * dispose.
 */
public interface RestRequest<T> extends Disposable {

    int getActionId();

    b.a.c.l<T> execute(final b.a.e.a.a_2 httpClient, final com.b.b.e parser);


    void setEndpoint(final String scheme, final String host, final int port,
                     final String pathPrefix, final b.a.c.f method);

    void prepare();

    void handleResponse(final b.a.c.l<T> response);
}
