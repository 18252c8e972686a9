/*
 * Session status listener that turns a session error into user feedback. It gets the shared
 * FacebookHelper through the application context's system services and classifies the exception,
 * optionally with the helper's last response. It shows a message dialog for connection and
 * authorization failures. Every error is logged; a call without an exception does nothing.
 */
package com.renreria.bambooloop.util;

import android.content.Context;
import android.util.Log;

import com.facebook.Session;
import com.facebook.SessionState;
import com.renreria.bambooloop.R;

final class SessionErrorCallback implements Session.StatusCallback
{
    private Context context;
    private boolean includeResponse;
    SessionErrorCallback(Context context, boolean includeResponse)
    {
        this.context = context;
        this.includeResponse = includeResponse;
    }
    @Override
    public void call(Session session, SessionState state, Exception exception)
    {
        if (exception != null)
        {
            // The cast assumes the application context serves a FacebookHelper under
            // FACEBOOK_HELPER_SERVICE; the helper is only dereferenced when includeResponse is
            // set.
            FacebookHelper helper = (FacebookHelper)context.getApplicationContext().getSystemService(FacebookHelper.FACEBOOK_HELPER_SERVICE);
            // With includeResponse false, the classification rests on the exception alone;
            // createStatusCallback always passes true.
            FacebookErrorType type = FacebookErrorType.fromException(exception, includeResponse ? helper.getLastResponse() : null);
            switch (type)
            {
                // Cancellations, permission refusals and UNKNOWN show nothing beyond the log line
                // below. A connection problem gets an extra log line of its own.
                case USER_CANCELLED_OPERATION:
                    break;
                case USER_REFUSED_TO_GRANT_PERMISSIONS:
                    break;
                case USER_DENIED_PERMISSIONS:
                    break;
                case BAD_INTERNET_CONNECTION:
                    Log.e(FacebookHelper.TAG, "Failed to authenticate/authorize due to- " + exception.getMessage(), exception);
                    FlingScroller.createMessageDialog(context, context.getString(R.string.notifications_error_no_connection)).show();
                    break;
                case AUTHORIZATION_FAILURE:
                    FlingScroller.createMessageDialog(context, context.getString(R.string.sign_up_with_facebook_login_failed)).show();
                    break;
                case UNKNOWN:
                    break;
            }

            if (exception != null)
            {
                Log.e(FacebookHelper.TAG, exception.getMessage(), exception);
            }
        }
    }
}
