/*
 * Turns a CallbackTask into a synchronous call. runAndWait registers itself as the task's
 * callback, submits the task to the executor and blocks the calling thread until onResult stores
 * the result and sets done. The waiting flag is read and written only under the lazily created
 * monitor, so onResult knows whether a thread needs a notify.
 */
package com.renreria.bambooloop.imageloading.bitmaptasks;

import com.renreria.bambooloop.callbacks.Disposable;

import java.util.concurrent.Executor;

/**
 * Allows waiting on the task finish.
 *  @param <Token> generic arg
 * @param <ResultType> generic arg
 */
abstract class BlockingTask<Token, ResultType> implements Disposable, ResultCallback<Token, ResultType> {
    private volatile boolean done;
    private boolean waiting;
    private Executor executor;
    private Object monitorLock;
    private ResultType result;

    public BlockingTask(Executor executor) {
        this.executor = executor;
    }

    /**
     * Synchronized on this, so two threads that race to create the monitor still get the same
     * object.
     */
    private synchronized Object getMonitor() {
        if (monitorLock == null) {
            monitorLock = new Object();
        }

        return monitorLock;
    }

    protected final ResultType runAndWait(CallbackTask<Token, ResultType> task) {
        // Reset on every call so one instance can run tasks one after another; calls must not
        // overlap, because result and done are single fields.
        done = false;
        waiting = false;

        task.setCallback(this);
        executor.execute(task);

        try {
            // If the executor ran the task inline, done is already true and the monitor is skipped
            // entirely.
            if (!done) {
                synchronized (getMonitor()) {
                    // Rechecked under the monitor that onResult also takes, so a result posted
                    // after the first check is seen here rather than missed by a wait that gets no
                    // notify.
                    while (!done) {
                        waiting = true;
                        getMonitor().wait();
                    }
                }
            }

        } catch (InterruptedException e) {
            // An interrupt is rethrown unchecked, so the caller gets no result.
            throw new RuntimeException(e);
        }

        return result;
    }

    @Override
    public final void onResult(Token arg, ResultType result) {
        synchronized (getMonitor()) {
            this.result = result;
            this.done = true;

            // waiting is true only while a thread is inside the wait loop, so no notify is sent
            // when the result arrived first.
            if (waiting) {
                waiting = false;
                getMonitor().notify();
            }
        }
    }

    @Override
    public void dispose() {
        // Drops the executor and the monitor; getMonitor creates a new monitor if one is needed
        // later.
        executor = null;
        monitorLock = null;
    }
}
