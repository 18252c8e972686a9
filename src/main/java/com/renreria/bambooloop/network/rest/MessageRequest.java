/*
 * Base for requests addressed by a message. setEndpoint expands the {message} variable of the path
 * template with getMessageKey, which is the message BLID unless a subclass overrides it. The
 * message itself is the payload, so equality and hashCode follow it.
 */
package com.renreria.bambooloop.network.rest;

import android.content.Context;

import com.renreria.bambooloop.data.Message;

import org.springframework.http.HttpMethod;
import org.springframework.web.util.UriTemplate;

import java.util.HashMap;

public abstract class MessageRequest<T> extends BaseDataRequest<T> {
    protected Message message;

    public MessageRequest(int action, Message message, Context ctx) {
        super(action, ctx);
        this.message = message;
    }

    @Override
    public void setEndpoint(String scheme, String host, int port, String pathPattern, HttpMethod httpMethod) {
        UriTemplate builder = new UriTemplate(scheme + "://" + host + ":" + String.valueOf(port) + pathPattern);
        HashMap<String, String> params = new HashMap<>();
        // getMessageKey runs here, so anything it depends on must be set before setEndpoint.
        params.put("message", getMessageKey());
        this.requestUri = builder.expand(params);
        this.httpMethod = httpMethod;
    }

    protected String getMessageKey() {
        return this.message.getBLID();
    }

    @Override
    public final Object getPayload() {
        return this.message;
    }

    @Override
    public void dispose() {
        super.dispose();
        this.message = null;
    }
}
