package com.renreria.bambooloop.rest;

import android.os.AsyncTask;
import android.util.Log;


final class RequestTask<T> extends AsyncTask<Void, Void, b.a.c.l<T>> {

    private b.a.e.a.a_2 httpClient;

    private com.b.b.e gson;

    private RestRequest<T> request;

    private RequestErrorHandler errorHandler;

    @Override
    protected final b.a.c.l<T> doInBackground(final Void... params) {
        return this.performRequest();
    }

    @Override
    protected final void onPostExecute(final b.a.c.l<T> result) {

        // A null result means the error was handled or swallowed. The response callback is then
        // skipped, but the request is still disposed.
        if (result != null) {
            this.request.handleResponse(result);
        }

        this.request.dispose();
        this.request = null;
        this.gson = null;
        this.httpClient = null;
        this.errorHandler = null;
    }

    public static <RT> RequestTask<RT> create(final b.a.e.a.a_2 httpClient,
                                              final RestRequest<RT> request, final com.b.b.e gson) {
        return new RequestTask<>(httpClient, request, gson);
    }

    private RequestTask(final b.a.e.a.a_2 httpClient, final RestRequest<T> request,
                        final com.b.b.e gson) {
        this.httpClient = httpClient;
        this.request = request;
        this.gson = gson;
    }

    /**
     * This runs before doInBackground, so prepare always precedes execute.
     */
    @Override
    protected final void onPreExecute() {
        this.request.prepare();
    }

    // Known request errors are rethrown unless the error handler takes care of them.
    private b.a.c.l<T> performRequest() {
        b.a.c.l<T> result = null;

        try {

            result = this.request.execute(this.httpClient, this.gson);

        } catch (final b.a.e.a.b_2 restException) {

            restException.printStackTrace();
            boolean handled = false;

            if (this.errorHandler != null) {
                handled = this.errorHandler.handleError(restException, this.request);
            }

            // A rethrown error leaves doInBackground, so onPostExecute never runs and the request
            // is never disposed.
            if (!handled) {
                throw restException;
            }

        } catch (final b.a.e.a.d cException) {

            cException.printStackTrace();
            boolean handled = false;

            if (this.errorHandler != null) {
                handled = this.errorHandler.handleError(cException, this.request);
            }

            if (!handled) {
                throw cException;
            }

        } catch (final b.a.e.a.j downloadException) {

            downloadException.printStackTrace();
            boolean handled = false;

            if (this.errorHandler != null) {
                handled = this.errorHandler.handleError(downloadException, this.request);
            }

            if (!handled) {
                throw downloadException;
            }

        } catch (final Exception other) {
            other.printStackTrace();
            Log.e("rest", other.toString());
        }

        return result;
    }

    public final void setErrorHandler(final RequestErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }
}
