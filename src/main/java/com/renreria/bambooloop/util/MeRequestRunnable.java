package com.renreria.bambooloop.util;

import com.facebook.Request;
import com.facebook.Session;

/**
 * Queued by runWhenLoggedIn when no user is cached. Issues a blocking /me request for the active
 * session; the result passes through MeRequestCallback and MeResultRunnable to
 * MeCompletionCallback.
 */
final class MeRequestRunnable implements Runnable
{
    final FacebookHelper helper;
    final Runnable runnable;
    MeRequestRunnable(FacebookHelper facebookHelper, Runnable runnable)
    {
        this.helper = facebookHelper;
        this.runnable = runnable;
    }

    @Override
    public final void run()
    {
        Request.GraphUserCallback userCallback = new MeRequestCallback(this);
        Request.newMeRequest(Session.getActiveSession(), userCallback).executeAndWait();
    }
}
