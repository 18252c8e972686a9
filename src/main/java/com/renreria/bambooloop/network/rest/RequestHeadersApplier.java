/*
 * Copies an entity's headers onto an outgoing request for RestTemplate.execute and makes sure a
 * Content-Length header exists. FileRequest uses it for its bodyless download request.
 */
package com.renreria.bambooloop.network.rest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.web.client.RequestCallback;

import java.io.IOException;

final class RequestHeadersApplier implements RequestCallback {

    private HttpEntity<?> body;

    public RequestHeadersApplier(FileRequest request, HttpEntity<?> rawBody) {
        this.body = rawBody;
    }

    @Override
    public void doWithRequest(ClientHttpRequest context) throws IOException {
        if (body != null) {
            HttpHeaders requestHeaders = context.getHeaders();
            HttpHeaders appendHeaders = body.getHeaders();
            if (!appendHeaders.isEmpty()) {
                // Headers are added only when the entity has some, and putAll replaces request
                // headers with the same name.
                requestHeaders.putAll(appendHeaders);
            }
            long contentLength = requestHeaders.getContentLength();
            // HttpHeaders reports -1 when Content-Length is absent; 0 is then set to match the
            // empty body.
            if (contentLength == -1) {
                requestHeaders.setContentLength(0);
            }
        }
    }

}
