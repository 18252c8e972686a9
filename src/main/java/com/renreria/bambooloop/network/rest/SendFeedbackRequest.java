/*
 * Sends a like for a received message. setEndpoint first gives the message a like id if it has
 * none and uses that id as the {message} key of the URI. buildRequest then sends a feedback
 * element that references the message and carries the same id, addressed from the current user to
 * the message's contact.
 */
package com.renreria.bambooloop.network.rest;

import android.content.Context;

import com.google.gson.Gson;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.gson.LoopFeedback;
import com.renreria.bambooloop.data.gson.LoopMessage;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;

import java.util.Date;
import java.util.UUID;

/**
 * Api action for sending a like for the card recipient
 */
public final class SendFeedbackRequest extends MessageRequest<String> {

    public SendFeedbackRequest(Message messageModel, Context ctx) {
        super(R.id.rest_sendFeedback, messageModel, ctx);
    }

    @Override
    public final void setEndpoint(String scheme, String host, int port, String pathPattern, HttpMethod httpMethod) {
        // A random UUID is created only once and stored on the message, so later requests for the
        // same message object reuse that id.
        if (this.message.getLikeBLID() == null) {
            this.message.setLikeBlid(UUID.randomUUID().toString());
        }
        super.setEndpoint(scheme, host, port, pathPattern, httpMethod);
    }

    @Override
    public final void handleResponse(ResponseEntity<String> responseEntity) {
        HttpStatus returnCode = responseEntity.getStatusCode();
        // 200, 201 and 204 deliver the message; every other status is an error.
        if (returnCode == HttpStatus.OK || returnCode == HttpStatus.NO_CONTENT || returnCode == HttpStatus.CREATED) {
            deliverResult(this.message);
        } else {
            deliverError();
        }
    }

    @Override
    protected final Class<String> getResponseType() {
        return String.class;
    }

    @Override
    protected final String getMessageKey() {
        return this.message.getLikeBLID();
    }

    @Override
    protected final HttpEntity<?> buildRequest(Gson jsonCodec) {
        LinkedMultiValueMap multiPartBody = new LinkedMultiValueMap<>();
        LoopFeedback feedback = new LoopFeedback();
        feedback.messageReference = this.message.getBLID();
        // Relies on setEndpoint having run first, because that is where a missing like id is
        // assigned.
        feedback.id = this.message.getLikeBLID();
        feedback.setToType(LoopMessage.UserReferenceType.BLID);
        feedback.setReceiver(this.message.getContact().getBLID());
        feedback.setSender(getBlid());
        feedback.setCreationDateTime(new Date());
        // Serialized with LoopMessage as the declared type and wrapped as a JSON part named
        // element.
        multiPartBody.add("element", new HttpEntity(jsonCodec.toJson(feedback, LoopMessage.class), withJsonContentType(new HttpHeaders())));
        // The outer request is multipart, with the User-Agent and the bearer token.
        HttpHeaders bodyHeaders = withDefaultContentType(newBuilder());
        return new HttpEntity<>(multiPartBody, withAuthorization(bodyHeaders));
    }
}
