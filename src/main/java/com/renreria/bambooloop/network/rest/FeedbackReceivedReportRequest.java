/*
 * Reports to the server that feedback on a message was received, sending only authorization
 * headers and counting only 204 No Content as success. It reuses MessageRequest's handling but
 * overrides getMessageKey to return the message's like BLID.
 */
package com.renreria.bambooloop.network.rest;

import android.content.Context;

import com.google.gson.Gson;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.data.Message;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public final class FeedbackReceivedReportRequest extends MessageRequest<String> {

    public FeedbackReceivedReportRequest(Context context, Message message) {
        super(R.id.rest_feedbackReceivedReport, message, context);
    }

    @Override
    protected String getMessageKey() {
        // This value takes the place of the message key wherever the inherited code asks for it.
        return message.getLikeBLID();
    }

    @Override
    public void handleResponse(ResponseEntity<String> responseData) {
        // Statuses are compared by numeric value; for example, a 200 reply is an error here, and
        // only 204 delivers the response entity.
        if (responseData == null || !(responseData.getStatusCode().value() == HttpStatus.NO_CONTENT.value())) {
            deliverError();
        } else {
            deliverResult(responseData);
        }
    }

    @Override
    protected HttpEntity<?> buildRequest(Gson jsonHelper) {
        return new HttpEntity<String>(null, withAuthorization(newBuilder()));
    }

    @Override
    protected Class<String> getResponseType() {
        return String.class;
    }
}
