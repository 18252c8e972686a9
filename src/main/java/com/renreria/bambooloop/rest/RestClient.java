package com.renreria.bambooloop.rest;

import android.content.Context;

import com.b.b.c_2;
import com.renreria.bambooloop.PerformanceManager;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class RestClient {
    private b.a.e.a.a_2 httpClient;

    private CompositeTypeAdapterFactory converters;

    private com.b.b.e gson;

    private Executor executor;

    private RequestErrorHandler errorHandler;

    public RestClient(final Context context) {
        final PerformanceManager taskManager =
                (PerformanceManager) context.getSystemService("com.renreria.bambooloop.PerformanceManager");
        final ThreadFactory threadFactory = taskManager.createThreadFactory(4);

        // A single-thread executor runs requests one at a time, in submission order.
        this.executor = Executors.newSingleThreadExecutor(threadFactory);
    }

    public final void addFactory(final com.b.b.u factory) {
        // Runs first so that converters exists before the factory is added.
        this.initialize();
        converters.addFactory(factory);
    }

    /**
     * Needs a prior addFactory or execute, because converters is created only in initialize.
     * Nulling httpClient makes the next initialize rebuild both client and parser; the factory
     * list is kept.
     */
    public final void removeFactory(final Class<?> factoryClass) {
        this.converters.removeFactory(factoryClass);
        this.httpClient = null;
        this.gson = null;
    }

    public final void execute(final RestRequest<?>... requests) {
        for (final RestRequest<?> operation : requests) {
            ServerEndpoints.prepareRequest(operation);

            this.initialize();

            final RequestTask<?> task = RequestTask.create(this.httpClient, operation, this.gson);
            // The handler is captured per task, so a later setErrorHandler does not reach tasks
            // already queued.
            task.setErrorHandler(this.errorHandler);
            task.executeOnExecutor(this.executor, new Void[]{ null });
        }
    }

    public final RequestErrorHandler getErrorHandler() {
        return this.errorHandler;
    }

    public final void setErrorHandler(final RequestErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    // Lazily builds the HTTP client and its JSON parser; dropped again when a factory is removed.
    private void initialize() {
        // The client and parser are always rebuilt together, keyed on httpClient alone.
        if (this.httpClient == null) {
            this.httpClient = new b.a.e.a.a_2(true);

            if (this.converters == null) {
                this.converters = new CompositeTypeAdapterFactory();
            }

            final com.b.b.g builder = new com.b.b.g();
            builder.a(converters);
            builder.a(c_2.UPPER_CAMEL_CASE);
            this.gson = builder.a();

            final b.a.c.b.b.a_2 binaryFactory = new b.a.c.b.b.a_2(this.gson);
            final b.a.c.b.c_2 marshlaller = new b.a.c.b.c_2();

            final List markhalling = new ArrayList<>();
            markhalling.add(new b.a.c.b.b_2());
            final b.a.c.b.j textHalling = new b.a.c.b.j();
            textHalling.a(false);
            markhalling.add(textHalling);
            markhalling.add(new b.a.c.b.i());
            markhalling.add(new b.a.c.b.c.c());
            markhalling.add(binaryFactory);
            marshlaller.a(markhalling);
            marshlaller.a(Charset.forName("utf-8"));
            // The marshaller goes in at index 0, ahead of existing entries. binaryFactory is also
            // appended at the end.
            this.httpClient.b().add(0, marshlaller);
            this.httpClient.b().add(binaryFactory);
        }
    }
}
