/*
 * Writes an HTTP response body to a file at a fixed path, acting as the ResponseExtractor that
 * FileRequest hands to RestTemplate. It returns the saved File, returns null when the response has
 * no body stream, and turns open, copy or missing-file failures into RestClientException.
 */
package com.renreria.bambooloop.network.rest;

import org.springframework.web.client.RestClientException;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.client.ResponseExtractor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class FileResponseWriter implements ResponseExtractor<File> {

    private String path;

    @Override
    public File extractData(ClientHttpResponse response) throws IOException {
        return saveToFile(response);
    }

    public FileResponseWriter(String localPath) {
        super();
        path = localPath;
    }

    private File saveToFile(ClientHttpResponse responseBody) throws IOException {

        File result;
        // A null body stream means nothing is written and null is returned.
        if (responseBody.getBody() == null) {
            result = null;
        } else {
            FileOutputStream os;
            try {
                // Creates the file at path or overwrites an existing one.
                os = new FileOutputStream(path);
                InputStream bodyStream = responseBody.getBody();
                // A stream that is already buffered is reused instead of being wrapped a second
                // time.
                BufferedInputStream bis = bodyStream instanceof BufferedInputStream ? (BufferedInputStream) bodyStream : new BufferedInputStream(bodyStream);
                // Spring's FileCopyUtils.copy closes both streams when it finishes, so no explicit
                // close follows.
                FileCopyUtils.copy(bis, os);

                result = new File(path);
                // A file that is still missing after the copy is reported the same way as an I/O
                // failure.
                if (!result.exists()) {
                    throw new RestClientException("cannot save file : " + path, new FileNotFoundException(path));
                }

            } catch (IOException e) {
                // This also catches the FileNotFoundException from opening the output, so callers
                // only ever see RestClientException.
                throw new RestClientException("cannot save file : " + path, e);
            }
        }
        return result;
    }
}
