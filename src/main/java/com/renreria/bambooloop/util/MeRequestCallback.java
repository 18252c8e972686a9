package com.renreria.bambooloop.util;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;

/**
 * Receives the /me result on the thread that ran the blocking request and reposts it to the
 * helper's handler, so user state changes there.
 */
final class MeRequestCallback implements Request.GraphUserCallback
{
    final MeRequestRunnable outer;

    MeRequestCallback(MeRequestRunnable me)
    {
        outer = me;
    }

    @Override
    public void onCompleted(GraphUser user, Response response)
    {
        outer.helper.handler.post(new MeResultRunnable(this, user, response));
    }
}
