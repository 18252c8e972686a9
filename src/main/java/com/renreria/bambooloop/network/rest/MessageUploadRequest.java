package com.renreria.bambooloop.network.rest;

import android.content.Context;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.dispatch.LoopDispatcher;
import com.renreria.bambooloop.imageloading.UriPathResolver;
import com.renreria.bambooloop.rest.ApiException;

/**
 * Uploads a message with its writing and image files, and announces start and end through the
 * dispatcher.
 */
public final class MessageUploadRequest extends MessageRequest<String> {
    private LoopDispatcher dispatcher;
    private UriPathResolver uriPathResolver;

    public MessageUploadRequest(Message msg, Context ctx, UriPathResolver uriPathResolver, LoopDispatcher dispatcher) {
        super(R.id.rest_sendMessage, msg, ctx);
        this.uriPathResolver = uriPathResolver;
        this.dispatcher = dispatcher;
    }

    @Override
    public final void prepare() {
        // The start event is sent before the superclass prepare.
        this.dispatcher.dispatchMessage(android.support.v4.app.u.a(R.id.loop_event_message_upload,
                R.id.loop_event_type_message_upload_start, this.message));
        super.prepare();
    }

    @Override
    protected final b.a.c.b_2<?> buildRequest(com.b.b.e jsonCodec) {
        b.a.d.f multiPartBody = new b.a.d.e<>();
        multiPartBody.a("element", new b.a.c.b_2(this.message, withJsonContentType(new b.a.c.c())));
        // The handwriting part is added only when both URI and blob name exist. The part is named
        // by the blob name.
        if (!(this.message.getVectorWritingUri() == null || this.message.getHandWritingBlobName() == null)) {
            multiPartBody.a(this.message.getHandWritingBlobName(), new b.a.b.a.c(this.uriPathResolver.uriToPath(this.message.getVectorWritingUri())));
        }
        // The image is skipped when it is missing or when flag 128 is set on the message.
        if (!(this.message.getImage() == null || this.message.getImage().getImageUri() == null || this.message.getFlagValue(128))) {
            multiPartBody.a(this.message.getImage().getBlobName(), new b.a.b.a.c(this.uriPathResolver.uriToPath(this.message.getImage().getImageUri())));
        }
        b.a.c.c bodyHeaders = withDefaultContentType(newBuilder());
        return new b.a.c.b_2<>(multiPartBody, withAuthorization(bodyHeaders));
    }

    @Override
    public final void handleResponse(b.a.c.l<String> responseEntity) {
        b.a.c.i returnCode = responseEntity.d();
        if (returnCode == b.a.c.i.OK || returnCode == b.a.c.i.NO_CONTENT || returnCode == b.a.c.i.CREATED) {
            deliverResult(this.message);
        } else if (returnCode == b.a.c.i.MOVED_PERMANENTLY) {
            ApiException exception = new ApiException(3, this.requestType, getPayload());
            super.notifyListener(exception, false);
            exception.dispose();
        } else {
            deliverError();
        }
    }

    @Override
    protected final void notifyListener(Object result, boolean success) {
        super.notifyListener(result, success);
    }

    @Override
    protected final Class<String> getResponseType() {
        return String.class;
    }

    @Override
    public final void dispose() {
        // The end event still carries the message, because super.dispose clears it afterwards.
        // dispose must run only once, since dispatcher is null after it.
        this.dispatcher.dispatchMessage(android.support.v4.app.u.a(R.id.loop_event_message_upload,
                R.id.loop_event_type_message_upload_end, this.message));
        this.uriPathResolver = null;
        this.dispatcher = null;
        super.dispose();
    }
}
