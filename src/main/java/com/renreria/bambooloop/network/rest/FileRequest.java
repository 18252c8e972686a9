/*
 * Base for requests that download a file to a local path. setEndpoint puts the file name into the
 * URI template, and execute streams the body through FileResponseWriter to localPath, returning it
 * with the HTTP status. RestTemplate.execute with an extractor yields no status, so execute
 * temporarily wraps the template's error handler to record each status it sees. The previous
 * handler is restored afterwards. During the call, the swap changes the shared RestTemplate.
 */
package com.renreria.bambooloop.network.rest;

import android.content.Context;

import com.google.gson.Gson;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriTemplate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class FileRequest extends BaseRequest<File> {

    private String fileName;
    private String localPath;

    public FileRequest(int requestType, Context context, String localPath, String fileName) {
        super(requestType, context);
        this.localPath = localPath;
        this.fileName = fileName;
    }

    @Override
    public final void prepare() {
        // Checked only when assertions are enabled; setEndpoint repeats the file name check on
        // every call.
        assert localPath != null && fileName != null;
    }

    @Override
    public void setEndpoint(String scheme, String host, int port,
                            String servicePath, HttpMethod httpMethod) {
        UriTemplate urlBuilder = new UriTemplate(scheme + "://" + host + ":" + Integer.toString(port) + servicePath);
        // Fails before any URI is built; the file name fills the template's {file} variable.
        if (fileName == null) {
            throw new RuntimeException("Need a file name to get");
        }
        Map<String, String> parameters = new HashMap<>();
        parameters.put("file", fileName);
        requestUri = urlBuilder.expand(parameters);

        this.httpMethod = httpMethod;
    }

    @Override
    public ResponseEntity<File> execute(RestTemplate executor, Gson serializer) {
        // Temporarily wrap the error handler to capture the response status
        final ArrayList<HttpStatus> list = new ArrayList<HttpStatus>(2);
        // The previous handler still decides and handles errors; the wrapper only records each
        // status it is asked about.
        final ResponseErrorHandler previous = executor.getErrorHandler();
        executor.setErrorHandler(new ResponseErrorHandler() {

            @Override
            public boolean hasError(ClientHttpResponse responseBody) throws IOException {
                // RestTemplate asks hasError once per response, so the first entry is the status
                // of this call.
                list.add(responseBody.getStatusCode());
                return previous.hasError(responseBody);
            }

            @Override
            public void handleError(ClientHttpResponse responseBody) throws IOException {
                previous.handleError(responseBody);
            }
        });
        File raw;
        try {
            // The empty String entity carries no headers of its own, so RequestHeadersApplier only
            // sets Content-Length 0 when none is present.
            raw = executor.execute(requestUri, httpMethod, new RequestHeadersApplier(this, new HttpEntity<String>("")), new FileResponseWriter(localPath));
        } finally {
            // Restored in finally, so an exception from the call does not leave the wrapper on the
            // shared template.
            executor.setErrorHandler(previous);
        }

        // The body is the saved File, or null when the response had no body stream.
        return new ResponseEntity<File>(raw, list.get(0));
    }
}
