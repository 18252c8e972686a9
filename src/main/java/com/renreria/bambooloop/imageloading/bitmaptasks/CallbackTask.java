package com.renreria.bambooloop.imageloading.bitmaptasks;

import com.renreria.bambooloop.imageloading.BitmapCache;

/**
 * Base class for background runnables that report their result to a callback.
 *  @param <T> generic typename
 * @param <R> generic typename
 */
public abstract class CallbackTask<T, R> implements Runnable {
    private ResultCallback<T, R> callback;
    protected BitmapCache host;

    public CallbackTask(BitmapCache host) {
        this.host = host;
    }

    public final void setCallback(ResultCallback<T, R> callback) {
        this.callback = callback;
    }

    /**
     * Reports the result, then clears references, so a task is single use; with no callback it
     * still clears.
     */
    protected final void notifyResult(T token, R result) {
        if (callback != null) {
            callback.onResult(token, result);
        }

        clear();
    }

    /**
     * Subclasses override to drop their own fields and call super first.
     */
    protected void clear() {
        callback = null;
        host = null;
    }

}
