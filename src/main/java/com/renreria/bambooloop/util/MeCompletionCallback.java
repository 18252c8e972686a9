package com.renreria.bambooloop.util;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;

/**
 * Final step of loading the logged-in user: stores the returned user as the helper's current user,
 * records the response and token, then runs the waiting runnable. Nulling the reference after
 * running means a repeat onCompleted on this instance runs nothing.
 */
final class MeCompletionCallback implements Request.GraphUserCallback
{
    private FacebookHelper helper;
    private Runnable postAuthRunnable;

    public MeCompletionCallback(FacebookHelper facebookHelper, Runnable runnable)
    {
        helper = facebookHelper;
        postAuthRunnable = runnable;
    }

    @Override
    public final void onCompleted(GraphUser user, Response response)
    {
        helper.currentUser = user;
        helper.rememberResponse(response);
        if (postAuthRunnable != null)
        {
            postAuthRunnable.run();
            postAuthRunnable = null;
        }
    }
}
