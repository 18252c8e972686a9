/*
 * Sends a message as a multipart upload together with its handwriting and image files. prepare and
 * dispose bracket the upload with start and end events on the dispatcher, both carrying the
 * message. buildRequest adds a JSON element part plus file parts named by blob name.
 * handleResponse maps the status to delivery of the message, to an ApiException for a permanent
 * redirect, or to a plain error.
 */
package com.renreria.bambooloop.network.rest;

import android.content.Context;

import com.google.gson.Gson;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.dispatch.LoopDispatcher;
import com.renreria.bambooloop.imageloading.UriPathResolver;
import com.renreria.bambooloop.rest.ApiException;

import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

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
        // Announces the start before anything is sent; dispose emits the matching end event.
        this.dispatcher.dispatchMessage(android.os.Message.obtain(null, R.id.loop_event_message_upload,
                R.id.loop_event_type_message_upload_start, 0, this.message));
        super.prepare();
    }

    @Override
    protected final HttpEntity<?> buildRequest(Gson jsonCodec) {
        MultiValueMap multiPartBody = new LinkedMultiValueMap<>();
        // The message object itself is the element part, sent with the JSON content type.
        multiPartBody.add("element", new HttpEntity(this.message, withJsonContentType(new HttpHeaders())));
        // The handwriting file is attached only when both its URI and its blob name exist, and the
        // blob name becomes the part name.
        if (!(this.message.getVectorWritingUri() == null || this.message.getHandWritingBlobName() == null)) {
            multiPartBody.add(this.message.getHandWritingBlobName(), new FileSystemResource(this.uriPathResolver.uriToPath(this.message.getVectorWritingUri())));
        }
        // The image is skipped when it is missing or when FLAG_SERVER_HAS_IMAGE is set on the message.
        if (!(this.message.getImage() == null || this.message.getImage().getImageUri() == null || this.message.getFlagValue(Message.FLAG_SERVER_HAS_IMAGE))) {
            multiPartBody.add(this.message.getImage().getBlobName(), new FileSystemResource(this.uriPathResolver.uriToPath(this.message.getImage().getImageUri())));
        }
        // The outer headers are multipart, with the User-Agent and the bearer token.
        HttpHeaders bodyHeaders = withDefaultContentType(newBuilder());
        return new HttpEntity<>(multiPartBody, withAuthorization(bodyHeaders));
    }

    @Override
    public final void handleResponse(ResponseEntity<String> responseEntity) {
        HttpStatus returnCode = responseEntity.getStatusCode();
        // 200, 201 and 204 all count as success and deliver the message.
        if (returnCode == HttpStatus.OK || returnCode == HttpStatus.NO_CONTENT || returnCode == HttpStatus.CREATED) {
            deliverResult(this.message);
        } else if (returnCode == HttpStatus.MOVED_PERMANENTLY) {
            // The exception carries the action id and the message as payload, and it is disposed
            // right after the listener returns.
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
        // The end event goes out before any field is cleared, while the dispatcher and the message
        // are still set; the superclass dispose clears the message afterwards.
        this.dispatcher.dispatchMessage(android.os.Message.obtain(null, R.id.loop_event_message_upload,
                R.id.loop_event_type_message_upload_end, 0, this.message));
        this.uriPathResolver = null;
        this.dispatcher = null;
        super.dispose();
    }
}
