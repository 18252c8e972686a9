/*
 * AuthRunnable posts this to the handler when authorization fails. If a session is open, it closes
 * it, wipes its token, and drops the cached user and response. It then clicks the login button to
 * start a fresh login.
 */
package com.renreria.bambooloop.util;

import com.facebook.Session;

final class ClearSessionRunnable implements Runnable
{
    private AuthRunnable authRunnable;

    ClearSessionRunnable(AuthRunnable authRunnable)
    {
        this.authRunnable = authRunnable;
    }
    @Override
    public final void run()
    {
        boolean active = FacebookHelper.isSessionOpen();
        if (active)
        {
            Session.getActiveSession().closeAndClearTokenInformation();
            authRunnable.helper.currentUser = null;
            authRunnable.helper.lastResponse = null;

        }

        authRunnable.button.performClick();
    }
}
