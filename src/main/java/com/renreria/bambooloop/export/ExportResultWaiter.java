/*
 * Receives an Integer export result through the Consumer interface. It records the result, marks
 * itself done and wakes all threads waiting on the lock object passed to the constructor.
 * getResult returns 0 until a result arrives.
 */
package com.renreria.bambooloop.export;

import com.renreria.bambooloop.binding.Consumer;

public final class ExportResultWaiter implements Consumer {

    //
    //	data
    //
    private boolean done = false;
    private int result;
    private Object lock;

    //
    //	methods
    //
    @Override
    public final void call(Object argument) {
        // The argument must be an Integer; any other type fails the cast.
        setResult((Integer) argument);
    }

    public final void setResult(Integer result) {
        this.result = result;
        this.done = true;
        // notifyAll must be called while holding the lock's monitor, or Java throws
        // IllegalMonitorStateException.
        synchronized(lock) {
            lock.notifyAll();
        }
    }

    public final int getResult() {
        return result;
    }

    public final boolean isDone() {
        return done;
    }

    //
    //	constructor
    //
    public ExportResultWaiter(Object lock) {
        this.lock = lock;
    }

}
