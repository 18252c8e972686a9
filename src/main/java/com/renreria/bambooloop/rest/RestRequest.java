/*
 * Contract driven by RestClient and RequestTask, called in this order: setEndpoint from
 * ServerEndpoints, prepare when the task starts, execute on the worker thread, handleResponse with
 * a non-null response, then dispose after a completed run.
 */
package com.renreria.bambooloop.rest;

import com.google.gson.Gson;
import com.renreria.bambooloop.callbacks.Disposable;

import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;


public interface RestRequest<T> extends Disposable {

    int getActionId();

    ResponseEntity<T> execute(final RestTemplate httpClient, final Gson parser);


    void setEndpoint(final String scheme, final String host, final int port,
                     final String pathPrefix, final HttpMethod method);

    void prepare();

    void handleResponse(final ResponseEntity<T> response);
}
