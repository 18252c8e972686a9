package com.renreria.bambooloop.network.rest;

import android.content.Context;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.gson.LoopFeedback;
import com.renreria.bambooloop.data.gson.LoopMessage;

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
    public final void setEndpoint(String scheme, String host, int port, String pathPattern, b.a.c.f callback) {
        // The like id is created once and kept on the message, so later sends for the same message
        // reuse it.
        if (this.message.getLikeBLID() == null) {
            this.message.setLikeBlid(UUID.randomUUID().toString());
        }
        // This must run before the superclass call, since the URI key comes from getMessageKey,
        // which returns the like id.
        super.setEndpoint(scheme, host, port, pathPattern, callback);
    }

    @Override
    public final void handleResponse(b.a.c.l<String> responseEntity) {
        // The response must not be null here.
        b.a.c.i returnCode = responseEntity.d();
        // Only OK, NO_CONTENT and CREATED count as success. Every other code, redirects included,
        // is an error.
        if (returnCode == b.a.c.i.OK || returnCode == b.a.c.i.NO_CONTENT || returnCode == b.a.c.i.CREATED) {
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
    protected final b.a.c.b_2<?> buildRequest(com.b.b.e jsonCodec) {
        b.a.d.e multiPartBody = new b.a.d.e<>();
        LoopFeedback feedback = new LoopFeedback();
        // The feedback refers to the message by its BLID and uses the like id as its own id,
        // matching the URI key.
        feedback.messageReference = this.message.getBLID();
        feedback.id = this.message.getLikeBLID();
        feedback.setToType(LoopMessage.UserReferenceType.BLID);
        feedback.setReceiver(this.message.getContact().getBLID());
        feedback.setSender(getBlid());
        feedback.setCreationDateTime(new Date());
        multiPartBody.a("element", new b.a.c.b_2(jsonCodec.b(feedback, LoopMessage.class), withJsonContentType(new b.a.c.c())));
        b.a.c.c bodyHeaders = withDefaultContentType(newBuilder());
        return new b.a.c.b_2<>(multiPartBody, withAuthorization(bodyHeaders));
    }
}
