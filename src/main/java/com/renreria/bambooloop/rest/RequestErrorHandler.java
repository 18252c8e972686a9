/*
 * Hook that RequestTask consults when a request fails: the overload matching the caught exception
 * is called, and true swallows the error while false makes RequestTask rethrow it.
 */
package com.renreria.bambooloop.rest;

import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestClientException;


public interface RequestErrorHandler {

    boolean handleError(final HttpClientErrorException exception,
                        final RestRequest<?> request);

    boolean handleError(final HttpServerErrorException exception,
                        final RestRequest<?> request);

    boolean handleError(final RestClientException exception,
                        final RestRequest<?> request);

}
