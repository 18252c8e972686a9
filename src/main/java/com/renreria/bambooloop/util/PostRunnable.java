package com.renreria.bambooloop.util;

/**
 * Wraps a task so that running it, even on a background thread, only posts the task to the
 * helper's handler.
 */
final class PostRunnable implements Runnable
{
    private FacebookHelper helper;
    private Runnable runnable;

    PostRunnable(FacebookHelper facebookHelper, Runnable runnable1)
    {
        helper = facebookHelper;
        runnable =runnable1;
    }

    @Override public final void run()
    {
        helper.handler.post(runnable);
    }
}
