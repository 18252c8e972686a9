/*
 * Status listener the helper registers before any other: it logs every session change at error
 * level, with the session, its new state and any exception, attaching the stack trace when
 * present.
 */
package com.renreria.bambooloop.util;

import android.util.Log;

import com.facebook.Session;
import com.facebook.SessionState;

final class SessionLogger implements Session.StatusCallback
{
    @Override
    public final void call(Session session, SessionState state, Exception exception)
    {
        String message = "Facebook session call " + android.support.v4.app.LoopUtils.toLogString(session) + " with state "
                + android.support.v4.app.LoopUtils.toLogString(state) + " (has error " + android.support.v4.app.LoopUtils.toLogString(exception) + ")";
        Log.e(FacebookHelper.TAG, message, exception);
    }
}
