/*
 * Asks the server about an e-mail address, placing the lowercased address in the endpoint URI and
 * sending no body. handleResponse splits the Boolean reply three ways: null is an error, true
 * delivers the address as a result, and false notifies the listener with the address and false.
 * setEndpoint reads the stored address, so it comes from the two-argument constructor.
 */
package com.renreria.bambooloop.network.rest;

import android.content.Context;

import com.google.gson.Gson;
import com.renreria.bambooloop.R;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.util.UriTemplate;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class CheckMailRequest extends BaseDataRequest<Boolean> {

    private String email;

    public CheckMailRequest(Context context) {
        super(R.id.rest_checkMail, context);
    }

    public CheckMailRequest(Context context, String email) {
        this(context);
        // Lowercased with Locale.US, so results do not differ by device locale.
        // ContactsRequest uses Locale.US as well.
        this.email = email.toLowerCase(Locale.US);
    }

    @Override
    public void setEndpoint(String scheme, String host, int port,
                            String servicePath, HttpMethod httpMethod) {
        UriTemplate urlBuilder = new UriTemplate(scheme + "://" + host + ":" + Integer.toString(port) + servicePath);
        Map<String, String> parameters = new HashMap<>();
        parameters.put("email", email);

        // Both the URI and the method are set here and used later when the request executes.
        requestUri = urlBuilder.expand(parameters);
        this.httpMethod = httpMethod;
    }

    @Override
    public void handleResponse(ResponseEntity<Boolean> responseData) {
        if (responseData.getBody() == null) {
            deliverError();
        } else if (responseData.getBody()) {
            deliverResult(email);
        } else {
            notifyListener(email, false);
        }
    }

    @Override
    protected Class<Boolean> getResponseType() {
        return Boolean.class;
    }

    @Override
    protected HttpEntity<?> buildRequest(Gson jsonHelper) {
        // No body is built, because the address travels only in the URI.
        return null;
    }

    @Override
    public Object getPayload() {
        // The lowercased address is the payload, not the original input.
        return email;
    }
}
