/*
 * Checks, off the main thread, that a Facebook session with the read permissions exists. It reuses
 * the active session or restores one from the stored token, then asks the server which permissions
 * were granted. On success it posts the caller's runnable to the helper's handler; otherwise it
 * posts a ClearSessionRunnable.
 */
package com.renreria.bambooloop.util;

import android.content.Context;

import com.facebook.widget.LoginButton;

final class AuthRunnable implements Runnable
{
    final FacebookHelper helper;

    private Context context;
    private Runnable postAuthRunnable;
    final LoginButton button;

    AuthRunnable(FacebookHelper facebookHelper, Context context,
                        Runnable postAuthRunnable, LoginButton button)
    {
        this.helper = facebookHelper;
        this.context = context;
        this.postAuthRunnable = postAuthRunnable;
        this.button = button;
    }

    @Override
    public final void run()
    {
        boolean success = FacebookHelper.isSessionOpen();
        if (!success)
        {
            success = helper.restoreSession(context);
        }
        boolean authorized = false;
        if (success)
        {
            // checkPermissions blocks on a network request, which is why authAndGetUserInfo runs
            // this on the background executor.
            authorized = helper.checkPermissions(FacebookHelper.readPermissions());
        }
        if (success && authorized){
            // All OK
            helper.handler.post(postAuthRunnable);
        }
        else
        {
            // clear session
            helper.handler.post(new ClearSessionRunnable(this));
        }
    }
}
