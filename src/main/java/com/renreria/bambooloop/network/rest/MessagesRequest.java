/*
 * Fetches the messages waiting for the user, optionally starting from a given value. setEndpoint
 * either expands {startWith} into the path template or drops the query part so the plain path is
 * used. The request carries no body, and handleResponse delivers the received list after logging
 * login analytics on the first fetch ever made.
 */
package com.renreria.bambooloop.network.rest;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.analytics.Analytics;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.data.gson.LoopMessage;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.util.UriTemplate;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class MessagesRequest extends TypedRequest<List<LoopMessage>> {
    private boolean firstFetch;
    private String startWith;

    public MessagesRequest(Context ctx) {
        this(ctx, null);
    }

    public MessagesRequest(Context ctx, String startWithTimestamp) {
        super(R.id.rest_getWhatsToreceive, ctx);
        this.startWith = startWithTimestamp;
        // Like the contact-suggestion flag, this one is consumed at construction, so only the
        // first MessagesRequest ever built is treated as the first fetch.
        this.firstFetch = !UserPreferences.getPreferencesFlag(ctx, "com.renreria.bambooloop.flurry.getmessages");
        if (this.firstFetch) {
            UserPreferences.setPreferencesFlag(ctx, "com.renreria.bambooloop.flurry.getmessages", true);
        }
    }

    @Override
    public final void setEndpoint(String scheme, String host, int port, String pathPattern, HttpMethod httpMethod) {
        // With a start value the template is expanded here, and the superclass setEndpoint is
        // bypassed.
        if (this.startWith != null) {
            UriTemplate builder = new UriTemplate(scheme + "://" + host + ":" + String.valueOf(port) + pathPattern);
            HashMap<String, String> params = new HashMap<>();
            params.put("startWith", this.startWith);
            this.requestUri = builder.expand(params);
            this.httpMethod = httpMethod;
            return;
        }
        // Without a start value, everything from the first "?" is cut, so a pattern such as
        // /messages?from={startWith} becomes /messages and the template query is not sent.
        int idx = pathPattern.indexOf("?");
        if (idx != -1) {
            pathPattern = pathPattern.substring(0, pathPattern.indexOf("?"));
        }
        super.setEndpoint(scheme, host, port, pathPattern, httpMethod);
    }

    @Override
    protected final HttpEntity<?> createBody(Gson codec) {
        // Nothing is sent in the body; the headers set only the JSON type, the User-Agent and the
        // bearer token.
        return new HttpEntity(null, withAuthorization(withJsonContentType(newBuilder())));
    }

    @Override
    public final void handleResponse(ResponseEntity<List<LoopMessage>> responseEntity) {
        if (responseEntity == null || responseEntity.getBody() == null) {
            deliverError();
            return;
        }
        List<LoopMessage> messages = responseEntity.getBody();
        if (this.firstFetch) {
            Iterator<LoopMessage> it = messages.iterator();
            while (it.hasNext()) {
                // Logs one event for each message that is not FTE, so a first fetch with three
                // such messages logs three times.
                if (!it.next().isFTE()) {
                    Analytics.logReceivedCardUponLogin();
                }
            }
        }
        deliverResult(messages);
    }

    @Override
    protected final Type getResponseType() {
        // A TypeToken keeps the List<LoopMessage> element type, which a Class object would lose.
        return new TypeToken<List<LoopMessage>>() {
        }.getType();
    }

    @Override
    public final void dispose() {
        this.startWith = null;
        super.dispose();
    }

    @Override
    public final Object getPayload() {
        // Null when no start value is given, so such requests hash to their action id alone.
        return this.startWith;
    }
}
