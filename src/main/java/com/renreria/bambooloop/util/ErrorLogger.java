/*
 * Error listener for a login button: inserts the Facebook exception's message into the helper's
 * error template and logs it with the stack trace under the helper tag.
 */
package com.renreria.bambooloop.util;

import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.widget.LoginButton;

final class ErrorLogger implements LoginButton.OnErrorListener
{
    ErrorLogger()
    {

    }

    @Override
    public final void onError(FacebookException error)
    {
        String message = String.format(FacebookHelper.ERROR_LOG_MESSAGE_FORMAT, error.getMessage());
        Log.e(FacebookHelper.TAG, message, error);
    }
}
