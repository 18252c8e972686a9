/*
 * Registers the push token with the server by putting it in the URI rather than in the body.
 * setEndpoint builds the token value from the OS name and the token and expands it into the path
 * template. buildRequest then sends an empty, authorized request, and the listener receives the
 * full ResponseEntity.
 */
package com.renreria.bambooloop.network.rest;

import android.content.Context;

import com.google.gson.Gson;
import com.renreria.bambooloop.R;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.util.UriTemplate;

import java.util.HashMap;

public final class GcmTokenRequest extends BaseDataRequest<Boolean> {
    private final String gcmToken;

    public GcmTokenRequest(Context ctx, String gcmToken) {
        super(R.id.rest_send_gcm_token, ctx);
        this.gcmToken = gcmToken;
    }

    @Override
    public final void setEndpoint(String scheme, String host, int port, String pathPattern, HttpMethod httpMethod) {
        // Unlike the base setEndpoint, the pattern is a UriTemplate whose {token} variable is
        // filled here.
        UriTemplate builder = new UriTemplate(scheme + "://" + host + ":" + String.valueOf(port) + pathPattern);
        HashMap<String, String> params = new HashMap<>();
        String tokenRequestPattern = null;
        if(this.gcmToken != null) {
            HashMap<String, String> patternParams = new HashMap<>();
            patternParams.put("OS", "Android");
            patternParams.put("NOTIFICATION_TOKEN", this.gcmToken);
            // The pattern and the values OS=Android and NOTIFICATION_TOKEN go to fillTemplate, and
            // its result becomes the token variable.
            tokenRequestPattern = android.support.v4.app.LoopUtils.fillTemplate("{OS}|{NOTIFICATION_TOKEN}", patternParams);
        }
        // With no token, the variable is mapped to null.
        params.put("token", tokenRequestPattern);
        this.requestUri = builder.expand(params);
        this.httpMethod = httpMethod;
    }

    @Override
    public final void handleResponse(ResponseEntity<Boolean> responseEntity) {
        // Success means exactly status 200; 201 or 204 are reported as failure.
        notifyListener(responseEntity, responseEntity.getStatusCode() == HttpStatus.OK);
    }

    @Override
    protected final Class<Boolean> getResponseType() {
        return Boolean.class;
    }

    @Override
    protected final HttpEntity<?> buildRequest(Gson jsonCodec) {
        // Sends no body and no content type, only the User-Agent and the bearer token.
        return new HttpEntity<>(null, withAuthorization(newBuilder()));
    }

    @Override
    public final Object getPayload() {
        return this.gcmToken;
    }
}
