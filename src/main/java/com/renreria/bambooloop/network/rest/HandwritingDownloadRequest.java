/*
 * Downloads a message's handwriting blob to the local path of the resolver's vector URI for that
 * message. On success it points the message's vector writing URI at that local URI and delivers
 * the message. setEndpoint first builds the base URI from the blob name, then replaces it with the
 * message's current vector writing URI.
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

public final class HandwritingDownloadRequest extends FileRequest {

    private FileUriResolver blobUrlResolver;

    public HandwritingDownloadRequest(Context context, Message message2, FileUriResolver fileUriResolver) {
        // The local target is the path of fileUriResolver.vectorUri(message2); the blob name fills
        // the base class's {file} variable.
        super(R.id.rest_fetchHandwriting, context, fileUriResolver.uriToPath(fileUriResolver.vectorUri(message2)), message2.getHandWritingBlobName());

        this.blobUrlResolver = fileUriResolver;
        this.message = message2;
    }

    private Message message;

    @Override
    public void setEndpoint(String scheme, String host, int port,
                            String servicePath, HttpMethod httpMethod) {
        // The super call still checks the blob name and sets httpMethod; its URI is then replaced.
        super.setEndpoint(scheme, host, port, servicePath, httpMethod);
        try {
            // If the URI is malformed, the stack trace is printed and the template URI from the
            // super call remains.
            requestUri = new URI(this.message.getVectorWritingUri().toString());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleResponse(ResponseEntity<File> response) {
        if (response == null || !response.hasBody()) {
            deliverError();
        } else {
            // This is set only after a body arrived, so on error the message keeps its previous
            // URI.
            message.setVectorWritingUri(blobUrlResolver.vectorUri(message));
            deliverResult(message);
        }
    }

    @Override
    public void dispose() {
        message = null;
        blobUrlResolver = null;
        super.dispose();
    }

    @Override
    public Object getPayload() {
        return message;

    }
}
