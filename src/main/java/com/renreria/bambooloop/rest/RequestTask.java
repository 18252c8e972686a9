/*
 * Runs one RestRequest as an AsyncTask on the executor RestClient supplies. onPreExecute calls
 * prepare, doInBackground calls execute with the shared RestTemplate and Gson, and onPostExecute
 * passes a non-null response to handleResponse. Failures go through the optional
 * RequestErrorHandler, which has to be set before execution because the background thread reads
 * it. After onPostExecute the request is disposed and every reference is dropped, so each task
 * serves a single run.
 */
package com.renreria.bambooloop.rest;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;


final class RequestTask<T> extends AsyncTask<Void, Void, ResponseEntity<T>> {

    private RestTemplate httpClient;

    private Gson gson;

    private RestRequest<T> request;

    private RequestErrorHandler errorHandler;

    @Override
    protected final ResponseEntity<T> doInBackground(final Void... params) {
        return this.performRequest();
    }

    @Override
    protected final void onPostExecute(final ResponseEntity<T> result) {

        // A null result means an error was handled or a non-REST exception was logged;
        // handleResponse is then skipped, but the request is still disposed.
        if (result != null) {
            this.request.handleResponse(result);
        }

        this.request.dispose();
        this.request = null;
        this.gson = null;
        this.httpClient = null;
        this.errorHandler = null;
    }

    public static <RT> RequestTask<RT> create(final RestTemplate httpClient,
                                              final RestRequest<RT> request, final Gson gson) {
        return new RequestTask<>(httpClient, request, gson);
    }

    private RequestTask(final RestTemplate httpClient, final RestRequest<T> request,
                        final Gson gson) {
        this.httpClient = httpClient;
        this.request = request;
        this.gson = gson;
    }

    @Override
    protected final void onPreExecute() {
        this.request.prepare();
    }

    // Known request errors are rethrown unless the error handler takes care of them.
    private ResponseEntity<T> performRequest() {
        ResponseEntity<T> result = null;

        // The catch order matters: HttpClientErrorException and HttpServerErrorException are
        // Spring subclasses of RestClientException, so they must come before it, and all three
        // before Exception, or the broader catch would take them.
        try {

            result = this.request.execute(this.httpClient, this.gson);

        } catch (final HttpClientErrorException restException) {

            restException.printStackTrace();
            boolean handled = false;

            if (this.errorHandler != null) {
                handled = this.errorHandler.handleError(restException, this.request);
            }

            if (!handled) {
                // A rethrown exception leaves doInBackground, so onPostExecute does not run for
                // this task.
                throw restException;
            }

        } catch (final HttpServerErrorException cException) {

            cException.printStackTrace();
            boolean handled = false;

            if (this.errorHandler != null) {
                handled = this.errorHandler.handleError(cException, this.request);
            }

            if (!handled) {
                throw cException;
            }

        } catch (final RestClientException downloadException) {

            downloadException.printStackTrace();
            boolean handled = false;

            if (this.errorHandler != null) {
                handled = this.errorHandler.handleError(downloadException, this.request);
            }

            if (!handled) {
                throw downloadException;
            }

        } catch (final Exception other) {
            // Any other exception, including runtime errors from the request itself, is only
            // logged and yields a null result.
            other.printStackTrace();
            Log.e("rest", other.toString());
        }

        return result;
    }

    public final void setErrorHandler(final RequestErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }
}
