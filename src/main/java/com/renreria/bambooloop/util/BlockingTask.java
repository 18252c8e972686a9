package com.renreria.bambooloop.util;

import java.util.concurrent.Executor;

/**
 * Runs doInBackground on a given Executor while the calling thread blocks until it finishes, then
 * hands back its result. execute stores the parameter, submits the task itself as the Runnable and
 * waits on a fresh lock object; run computes the result, sets done and notifies. Parameter, result
 * and lock are instance fields cleared at the end of execute, so overlapping execute calls on one
 * instance would share them.
 */
public abstract class BlockingTask<P, R> implements Runnable
{
    private boolean done = false;
    private Object lock;
    private P param;
    private R result;
    //--------------------------------------------------------------------------
    public final R execute(Executor executor, P par)
    {
        done = false;
        param = par;
        lock = new Object();
        // If the executor runs the task on the calling thread, done is already true afterwards and
        // the wait loop is skipped.
        executor.execute(this);
        try
        {
            // check the flag under the lock so a notify sent before waiting is not lost
            synchronized (lock)
            {
                while (!done)
                {
                    lock.wait();
                }
            }
        }
        catch (InterruptedException e)
        {
            // On interruption the wait is abandoned and the stored fields are left as they are.
            throw new RuntimeException(e);
        }
        R res = result;
        // Clearing the fields releases the parameter and result and readies the instance for the
        // next execute.
        result = null;
        param = null;
        lock = null;
        return res;
    }
    //--------------------------------------------------------------------------
    @Override
    public final void run()
    {
        result = doInBackground(param);
        done = true;
        synchronized (lock)
        {
            lock.notify();
        }
    }

    protected abstract R doInBackground(P param);
}
