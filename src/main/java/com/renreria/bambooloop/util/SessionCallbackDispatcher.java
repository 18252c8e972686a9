package com.renreria.bambooloop.util;

import com.facebook.Session;
import com.facebook.SessionState;

import java.util.ArrayList;

/**
 * Fans one session status callback out to an ordered list of listeners, so the helper can give the
 * session a single object and swap listeners through clearCallbacks and addCallback. Null entries
 * are accepted and skipped on dispatch, and a listener added twice is called twice.
 */
public final class SessionCallbackDispatcher implements Session.StatusCallback
{
    private ArrayList<Session.StatusCallback> callbacks = new ArrayList<Session.StatusCallback>();

    public final void clearCallbacks(){
        callbacks.clear();
    }

    public final void addCallback(Session.StatusCallback callback)
    {
        callbacks.add(callback);
    }
    @Override
    public final void call(Session session, SessionState state, Exception exception)
    {
        for (Session.StatusCallback callback : callbacks)
        {
            if (callback!=null)
                callback.call(session, state, exception);
        }
    }
}
