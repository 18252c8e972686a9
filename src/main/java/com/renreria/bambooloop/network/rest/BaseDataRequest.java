/*
 * Base for requests that send a body: execute asks the subclass for an HttpEntity through
 * buildRequest and for the response class through getResponseType. It then performs one
 * RestTemplate exchange against the URI and method stored by setEndpoint.
 */
package com.renreria.bambooloop.network.rest;

import android.content.Context;

import com.google.gson.Gson;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Requests whose body comes from buildRequest. setEndpoint must run before execute so that
 * requestUri and httpMethod are set.
 */
public abstract class BaseDataRequest<T> extends BaseRequest<T> {
    public BaseDataRequest(int action, Context ctx) {
        super(action, ctx);
    }

    /**
     * Sets multipart/form-data on the given headers and returns the same object so calls can be
     * chained, as in withAuthorization(withDefaultContentType(newBuilder())).
     */
    protected static HttpHeaders withDefaultContentType(HttpHeaders headerGroup) {
        headerGroup.setContentType(MediaType.MULTIPART_FORM_DATA);
        return headerGroup;
    }

    @Override
    public void prepare() {
    }

    @Override
    public ResponseEntity<T> execute(RestTemplate executor, Gson jsonCodec) {
        // The body is rebuilt on each call, so a repeated execute sends the current state of the
        // request.
        return executor.exchange(this.requestUri, this.httpMethod, buildRequest(jsonCodec), getResponseType());
    }

    protected abstract HttpEntity<?> buildRequest(Gson jsonCodec);

    protected abstract Class<T> getResponseType();
}
