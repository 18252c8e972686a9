/*
 * Deletes the current account. setEndpoint expands a template with no variables, buildRequest
 * sends only authorization headers, and handleResponse counts only a 204 No Content reply as
 * success, delivering the whole response entity. It carries no payload.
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

public final class DeleteAccountRequest extends BaseDataRequest<String> {

    public DeleteAccountRequest(Context context) {
        super(R.id.rest_delete_account_action, context);
    }

    @Override
    public void setEndpoint(String scheme, String host, int port,
                            String servicePath, HttpMethod httpMethod) {
        UriTemplate urlBuilder = new UriTemplate(scheme + "://" + host + ":" + Integer.toString(port) + servicePath);
        // No values are passed, so the service path has no template variables to fill.
        requestUri = urlBuilder.expand();

        this.httpMethod = httpMethod;
    }

    @Override
    protected HttpEntity<?> buildRequest(Gson jsonHelper) {

        // The body is null; only the authorization headers are sent.
        return new HttpEntity<String>(null, withAuthorization(newBuilder()));
    }

    @Override
    public void handleResponse(ResponseEntity<String> responseData) {

        // Any other status, including 200 OK, is reported as an error.
        if (responseData == null || responseData.getStatusCode() != HttpStatus.NO_CONTENT) {
            deliverError();
        } else {
            deliverResult(responseData);
        }
    }

    @Override
    protected Class<String> getResponseType() {
        return String.class;
    }

    @Override
    public Object getPayload() {
        return null;
    }
}
