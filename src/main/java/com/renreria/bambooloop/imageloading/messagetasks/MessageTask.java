/*
 * Callers configure a task through the setters, optionally add listeners, then call start. start
 * passes the message to the subclass's executeOn, which wraps it in a typed array for
 * executeOnExecutor. After doInBackground runs on the chosen executor, onPostExecute hands its
 * result to each listener in the order they were added. The UI executor is only stored here;
 * subclasses use it to run blocking bitmap work.
 */
package com.renreria.bambooloop.imageloading.messagetasks;

import android.os.AsyncTask;

import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.imageloading.BitmapCache;
import com.renreria.bambooloop.imageloading.FileUriResolver;
import com.renreria.bambooloop.writing.core.WritingEngine;

import java.util.ArrayList;
import java.util.concurrent.Executor;

/**
 * AsyncTask base that runs a message job against the painter, URI resolver and bitmap cache set
 * beforehand and reports to listeners.
 */
public abstract class MessageTask<T, M extends Message> extends AsyncTask<M, Void, T> {

    /**
     * These are protected so subclasses can read them in doInBackground; each must be set before
     * start for any subclass that uses it.
     */
    protected WritingEngine painter;
    protected FileUriResolver uriResolver;
    protected BitmapCache bitmapCache;

    /**
     * Created on the first addListener; while it is null, onPostExecute does nothing.
     */
    private ArrayList<Consumer<T>> listeners;
    private Executor executor;
    /**
     * Read by subclasses through getUiExecutor to build BooleanImageSaver and BitmapLoader
     * instances.
     */
    private Executor uiExecutor;

    public final void setPainter(WritingEngine painter) {
        this.painter = painter;
    }

    public final void setUriResolver(FileUriResolver uriResolver) {
        this.uriResolver = uriResolver;
    }

    public final void setBitmapCache(BitmapCache bitmapCache) {
        this.bitmapCache = bitmapCache;
    }

    public final void setExecutor(Executor executor) {
        this.executor = executor;
    }

    /**
     * The subclass picks the parameter array type; without an executor AsyncTask's serial
     * executor is used.
     */
    public final void start(M message) {
        if (executor != null) {
            executeOn(executor, message);
        } else {
            // An AsyncTask can be executed only once, so start must not be called twice on the
            // same instance.
            executeOn(AsyncTask.SERIAL_EXECUTOR, message);
        }
    }

    @Override
    protected void onPostExecute(T result) {
        if (listeners != null) {
            for (Consumer<T> listener : listeners) {
                // Called on the UI thread with whatever doInBackground returned, null included.
                listener.call(result);
            }
        }
    }

    public final void addListener(Consumer<T> listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        // Duplicates are not filtered, so a listener added twice is called twice.
        listeners.add(listener);
    }

    public final Executor getUiExecutor() {
        return uiExecutor;
    }

    public final void setUiExecutor(Executor uiExecutor) {
        this.uiExecutor = uiExecutor;
    }

    /**
     * Implementations must pass an array of the element type that their doInBackground casts to.
     */
    protected abstract void executeOn(Executor executor, M message);

}
