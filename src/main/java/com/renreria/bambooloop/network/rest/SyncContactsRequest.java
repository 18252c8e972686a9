/*
 * Fetches contact changes since a given time. setEndpoint fills resultType "timestamped" and the
 * since value into the URI, createBody sends only authorization headers, and TypedRequest.execute
 * deserializes the reply as SyncContactsResponse. On success, the graph entries are dispatched
 * with the same message values the other contact requests use, and then the whole response is
 * delivered. dispose clears the dispatcher, so the response has to be handled first.
 */
package com.renreria.bambooloop.network.rest;

import android.content.Context;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.gson.SyncContactsResponse;
import com.renreria.bambooloop.dispatch.LoopDispatcher;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.util.UriTemplate;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SyncContactsRequest extends TypedRequest<SyncContactsResponse> {

    private LoopDispatcher handler;
    /**
     * Also returned as the payload.
     */
    private long since;

    public SyncContactsRequest(Context context, LoopDispatcher handler, long since) {
        super(R.id.rest_syncContacts, context);
        this.handler = handler;
        this.since = since;
    }

    @Override
    public void dispose() {
        handler = null;
        super.dispose();
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<SyncContactsResponse>(){}.getType();
    }

    @Override
    public void setEndpoint(String scheme, String host, int port,
                            String servicePath, HttpMethod httpMethod) {
        UriTemplate urlBuilder = new UriTemplate(scheme + "://" + host + ":" + Integer.toString(port) + servicePath);

        Map<String, String> parameters = new HashMap<>();
        parameters.put("resultType", "timestamped");
        // Sent as a decimal string; for example, since 1500 expands {since} to "1500" next to
        // resultType "timestamped".
        parameters.put("since", String.valueOf(since));
        requestUri = urlBuilder.expand(parameters);
        this.httpMethod = httpMethod;
    }

    @Override
    public Object getPayload() {
        return since;
    }

    @Override
    protected HttpEntity<?> createBody(Gson codec) {
        HttpHeaders headers = withAuthorization(newBuilder());
        // This entity holds headers only, so nothing is serialized as a body.
        return new HttpEntity<>(headers);
    }

    @Override
    public void handleResponse(ResponseEntity<SyncContactsResponse> response) {
        // A null response or missing body is an error, and nothing is dispatched in that case.
        if (response == null || !response.hasBody()) {
            deliverError();
            return;
        }

        SyncContactsResponse result = response.getBody();
        // Only the graph entries go to the dispatcher, while deliverResult receives the full
        // response.
        List<Contact> list = result.getGraphEntries();

        Message msg = new Message();
        msg.what = 17;
        msg.obj = list;
        msg.arg1 = R.id.contacts_addSuggested;
        // Dispatched with what 17 and arg1 contacts_addSuggested before the result is delivered.
        handler.dispatchMessage(msg);

        deliverResult(result);
    }
}
