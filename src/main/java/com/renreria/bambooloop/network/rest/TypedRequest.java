/*
 * Base for requests whose JSON reply Gson parses into T. execute builds the subclass's body,
 * exchanges it for a raw String, and deserializes that with the subclass's response Type. A null
 * exchange result yields null, and an absent body yields an entity with only the status. prepare
 * is final and empty, so subclasses cannot add a preparation step.
 */
package com.renreria.bambooloop.network.rest;

import android.content.Context;

import com.google.gson.Gson;

import org.springframework.http.HttpEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

import java.lang.reflect.Type;

public abstract class TypedRequest<T> extends BaseRequest<T> {

    public TypedRequest(int requestType, Context context) {
        super(requestType, context);
    }

    @Override
    public final void prepare() {
    }

    @Override
    public ResponseEntity<T> execute(RestTemplate executor, Gson serializer) {
        HttpEntity<?> body = createBody(serializer);
        // Reading the body as a String lets Gson map it with a full generic Type such as
        // List<Contact>.
        ResponseEntity<String> raw = executor.exchange(requestUri, httpMethod, body, String.class);
        Type responseType = getResponseType();
        ResponseEntity<T> result;
        if (raw == null) {
            result = null;
        } else if (raw.getBody() == null) {
            // A status-only entity, so handleResponse sees hasBody false.
            result = new ResponseEntity<T>(raw.getStatusCode());
        } else {
            T val = serializer.fromJson(raw.getBody(), responseType);
            result = new ResponseEntity<T>(val, raw.getStatusCode());
        }
        return result;
    }

    protected abstract Type getResponseType();

    protected abstract HttpEntity<?> createBody(Gson codec);
}
