package com.renreria.bambooloop.util;

import com.facebook.Response;
import com.facebook.model.GraphUser;

/**
 * Runs on the helper's handler with the user and response captured by MeRequestCallback. It
 * reaches back through that callback's MeRequestRunnable for the helper and the runnable to
 * resume, then completes the lookup with a new MeCompletionCallback.
 */
final class MeResultRunnable implements Runnable
{
    private MeRequestCallback outer;
    private GraphUser user;
    private Response response;

    MeResultRunnable(MeRequestCallback meRequestCallback, GraphUser user, Response response)
    {
        this.outer = meRequestCallback;
        this.user = user;
        this.response = response;
    }

    @Override
    public final void run()
    {
        MeCompletionCallback meCompletion = new MeCompletionCallback(outer.outer.helper, outer.outer.runnable);
        meCompletion.onCompleted(user, response);
    }
}
