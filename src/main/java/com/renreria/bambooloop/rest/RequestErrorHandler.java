package com.renreria.bambooloop.rest;


/**
 * Return true if the error was dealt with; false makes RequestTask rethrow it.
 */
public interface RequestErrorHandler {

    boolean handleError(final b.a.e.a.b_2 exception,
                        final RestRequest<?> request);

    boolean handleError(final b.a.e.a.d exception,
                        final RestRequest<?> request);

    boolean handleError(final b.a.e.a.j exception,
                        final RestRequest<?> request);

}
