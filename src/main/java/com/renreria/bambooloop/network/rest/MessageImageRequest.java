/*
 * Downloads a message's image to a local file. The constructor gives the superclass the local path
 * and blob name that fileResolver derives for the image, and setEndpoint points the request at the
 * image's own URI. On success the message's image is switched to the local URI before the message
 * is delivered.
 */
package com.renreria.bambooloop.network.rest;

import android.content.Context;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.imageloading.FileUriResolver;

import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

public final class MessageImageRequest extends FileRequest {
    private FileUriResolver fileResolver;
    private Message message;

    @Override
    public final void setEndpoint(String host, String str2, int i, String str3, HttpMethod httpMethod) {
        super.setEndpoint(host, str2, i, str3, httpMethod);
        try {
            // Replaces whatever URI the super call built with the image's stored URI; if that
            // string fails to parse, the URI from the super call stays.
            this.requestUri = new URI(this.message.getImage().getImageUri().toString());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public MessageImageRequest(Context ctx, Message msg, FileUriResolver fileUriRes) {
        super(R.id.rest_fetchMessageImage, ctx, fileUriRes.uriToPath(fileUriRes.messagePictureUri(msg.getImage())), msg.getImage().getBlobName());
        this.fileResolver = fileUriRes;
        this.message = msg;
    }

    @Override
    public final void handleResponse(ResponseEntity<File> response) {
        if (response == null || !response.hasBody()) {
            deliverError();
            return;
        }
        // Points the image at the same local URI whose path was given to the superclass, so later
        // readers use the downloaded copy.
        this.message.getImage().setImageUri(this.fileResolver.messagePictureUri(this.message.getImage()));
        deliverResult(this.message);
    }

    @Override
    public final void dispose() {
        this.message = null;
        this.fileResolver = null;
        super.dispose();
    }

    @Override
    public final Object getPayload() {
        return this.message;
    }
}
