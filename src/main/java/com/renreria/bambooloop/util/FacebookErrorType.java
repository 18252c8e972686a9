/*
 * Sorts a failed Facebook operation into a few error kinds so callers such as SessionErrorCallback
 * can choose what to show the user. fromException first reads the Graph error code from the
 * response, if one is given. When that code yields UNKNOWN, or no response exists, it falls back
 * to the exception's type and message. Only the exception path writes to the log.
 */
package com.renreria.bambooloop.util;

import android.util.Log;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Response;

import java.util.Locale;

/**
 * A collection of indicators for various errors that occur during facebook operations
 */
public enum FacebookErrorType
{
    USER_CANCELLED_OPERATION,
    USER_REFUSED_TO_GRANT_PERMISSIONS,
    USER_DENIED_PERMISSIONS,
    BAD_INTERNET_CONNECTION,
    AUTHORIZATION_FAILURE,
    UNKNOWN;

    /**
     * Mapping by code: 2500, 2, 4 and 17 give AUTHORIZATION_FAILURE; 10 and codes 200 to 299 give
     * USER_DENIED_PERMISSIONS. Any other code, or a response without an error, gives UNKNOWN and
     * defers to the exception. A null exception then also stays UNKNOWN, because instanceof is
     * false for null.
     */
    public static FacebookErrorType fromException(Exception exception, Response response)
    {
        FacebookErrorType type;
        if (response != null)
        {
            if (response!=null && (response.getError()!=null)){
                int errorCode = response.getError().getErrorCode();
                if (errorCode == 2500)
                {
                    // type is authentication challenge
                    type = AUTHORIZATION_FAILURE;
                }
                else
                {

                    switch (errorCode)
                    {
                        case 10:
                            // user denied permissions
                            type = USER_DENIED_PERMISSIONS;
                            break;

                        case 4:
                        case 17:
                            type  = AUTHORIZATION_FAILURE;
                            break;
                        case 2:
                            type = AUTHORIZATION_FAILURE;
                            break;
                        default:
                            // error code unknown
                            if (errorCode >= 200 && errorCode <  300 )
                            {
                                // permission error
                                type = USER_DENIED_PERMISSIONS;
                                break;
                            }
                             type = UNKNOWN;
                            break;
                    }
                }
            }
            else
            {
                type = UNKNOWN;
            }

            // The response code wins whenever it classifies the error. For example, code 10
            // together with a cancellation exception still yields USER_DENIED_PERMISSIONS.
            if (type == UNKNOWN)
            {
                type = classifyException(exception);
            }
        }
        else
        {
            // no response available => classify by the exception alone
            type = classifyException(exception);
        }
        return type;
    }

    /**
     * Classifies by exception type. An authorization exception is logged and always maps to
     * BAD_INTERNET_CONNECTION. A cancellation is judged by keywords in its lowercased message.
     * Every other type, and null, stays UNKNOWN.
     */
    private static FacebookErrorType classifyException(Exception exception)
    {
        FacebookErrorType type = FacebookErrorType.UNKNOWN;
        if (exception instanceof FacebookAuthorizationException)
        {
            // user disconnected from Facebook (ie. no internet connection)
            Log.e(FacebookHelper.TAG, "Failed to authenticate/authorize due to- " + exception.getMessage(), exception);
            type = FacebookErrorType.BAD_INTERNET_CONNECTION;
        }
        else if (exception instanceof FacebookOperationCanceledException)
        {
            // A cancellation exception without a message is treated as an empty message.
            String message = exception.getMessage() == null ? "" : exception.getMessage().toLowerCase(Locale.getDefault());
            // These are plain substring tests, so word order is ignored: "User denied the request"
            // sets denied, and "Login was canceled" sets cancelled.
            boolean cancelled = message.contains("canceled") && message.contains("login");
            boolean denied = message.contains("user") && message.contains("denied");
            boolean authChallenge = message.contains("change") &&
                    (message.contains("password") ||
                    message.contains("session") ||
                    (message.contains("valid") && message.contains("token")));
            // atleast one of the facebook URL's must not be reachable
            boolean badURL = message.contains("url");

            // The order of these checks settles overlaps: a message that matches both denied and
            // cancelled gives USER_REFUSED_TO_GRANT_PERMISSIONS. A cancellation matching none of
            // the four tests stays UNKNOWN.
            if (denied)
            {
                // user denied permissions
                type = FacebookErrorType.USER_REFUSED_TO_GRANT_PERMISSIONS;
            }
            else if (cancelled)
            {
                type = FacebookErrorType.USER_CANCELLED_OPERATION;
            }
            else if (authChallenge)
            {
                type = FacebookErrorType.AUTHORIZATION_FAILURE;
            }
            else if (badURL)
            {
                type = FacebookErrorType.BAD_INTERNET_CONNECTION;
            }
        }

        return type;
    }
}
