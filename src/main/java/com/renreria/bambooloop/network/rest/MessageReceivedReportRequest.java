/*
 * Tells the server a message was received, sending an empty request with only authorization
 * headers through the inherited execute. Only a 204 No Content reply counts as success; any other
 * status, or a null response, is delivered as an error.
 */
package com.renreria.bambooloop.network.rest;

import android.content.Context;

import com.google.gson.Gson;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.data.Message;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public final class MessageReceivedReportRequest extends MessageRequest<String> {

    public MessageReceivedReportRequest(Context context, Message message) {
        super(R.id.rest_messageReceivedReport, message, context);
    }

    @Override
    public void handleResponse(ResponseEntity<String> responseData) {
        // Statuses are compared by numeric value; for example, a 200 reply with a body still
        // counts as an error.
        if (responseData == null || !(responseData.getStatusCode().value() == HttpStatus.NO_CONTENT.value())) {
            deliverError();
        } else {
            deliverResult(responseData);
        }
    }

    @Override
    public ResponseEntity<String> execute(RestTemplate executor, Gson serializer) {
        // Adds nothing to the inherited execute.
        return super.execute(executor, serializer);
    }

    @Override
    protected HttpEntity<?> buildRequest(Gson jsonHelper) {
        // The body is null; only authorization headers go out.
        return new HttpEntity<String>(null, withAuthorization(newBuilder()));
    }

    @Override
    protected Class<String> getResponseType() {
        return String.class;
    }
}
