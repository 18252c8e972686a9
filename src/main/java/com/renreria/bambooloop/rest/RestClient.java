/*
 * Sends RestRequests through a single-thread executor, so they run one at a time in submission
 * order. The RestTemplate and Gson are built lazily on first use and shared by every task. Custom
 * Gson TypeAdapterFactory instances are collected in one CompositeTypeAdapterFactory registered
 * with that Gson. Before each request is queued, ServerEndpoints fills in its endpoint and the
 * current error handler is attached to its task.
 */
package com.renreria.bambooloop.rest;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.FieldNamingPolicy;
import com.renreria.bambooloop.PerformanceManager;

import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.ResourceHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.http.converter.xml.SourceHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class RestClient {
    private RestTemplate httpClient;

    private CompositeTypeAdapterFactory converters;

    private Gson gson;

    private Executor executor;

    private RequestErrorHandler errorHandler;

    public RestClient(final Context context) {
        final PerformanceManager taskManager =
                (PerformanceManager) context.getSystemService("com.renreria.bambooloop.PerformanceManager");
        final ThreadFactory threadFactory = taskManager.createThreadFactory(4);

        this.executor = Executors.newSingleThreadExecutor(threadFactory);
    }

    public final void addFactory(final TypeAdapterFactory factory) {
        // initialize runs first so that converters exists; the new factory joins the composite the
        // current Gson already holds, without a rebuild.
        this.initialize();
        converters.addFactory(factory);
    }

    /**
     * Requires converters to exist, that is, addFactory or execute has run before. Dropping
     * httpClient and gson forces the next initialize to rebuild both, while tasks already queued
     * keep the old instances.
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
            // The handler reference is captured when the task is created, so setErrorHandler
            // affects only requests executed afterwards.
            task.setErrorHandler(this.errorHandler);
            // The single null argument is ignored by doInBackground.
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
        if (this.httpClient == null) {
            this.httpClient = new RestTemplate(true);

            // converters is kept across rebuilds, so factories added before a removeFactory stay
            // registered.
            if (this.converters == null) {
                this.converters = new CompositeTypeAdapterFactory();
            }

            final GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapterFactory(converters);
            // Java fields map to capitalised JSON names, e.g. userName is read and written as
            // UserName.
            builder.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
            this.gson = builder.create();

            final GsonHttpMessageConverter gsonConverter = new GsonHttpMessageConverter(this.gson);
            final FormHttpMessageConverter formConverter = new FormHttpMessageConverter();

            // These converters serialise the individual parts of multipart form bodies, with
            // gsonConverter writing object parts as JSON; RestTemplate picks the first converter
            // that accepts a body, so the form converter placed first handles form bodies.
            final List partConverters = new ArrayList<>();
            partConverters.add(new ByteArrayHttpMessageConverter());
            final StringHttpMessageConverter stringConverter = new StringHttpMessageConverter();
            // Stops the string converter from adding an Accept-Charset header that lists every
            // available charset.
            stringConverter.setWriteAcceptCharset(false);
            partConverters.add(stringConverter);
            partConverters.add(new ResourceHttpMessageConverter());
            partConverters.add(new SourceHttpMessageConverter());
            partConverters.add(gsonConverter);
            formConverter.setPartConverters(partConverters);
            formConverter.setCharset(Charset.forName("utf-8"));
            // formConverter goes in at index 0, ahead of existing entries. gsonConverter is also
            // appended at the end.
            this.httpClient.getMessageConverters().add(0, formConverter);
            this.httpClient.getMessageConverters().add(gsonConverter);
        }
    }
}
