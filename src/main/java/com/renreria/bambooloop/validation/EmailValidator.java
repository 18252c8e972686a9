/*
 * Validates an email address through a remote check and caches each address's answer. validate
 * answers cached addresses at once. For a new address it sends a CheckMailRequest, registers an
 * error handler on the SignupDispatcher under the request's action id, and returns UNSURE; the
 * final VALID, INVALID or ERROR arrives later through EmailCheckCallback and notifyListener.
 * Without a network it notifies ERROR right away.
 */
package com.renreria.bambooloop.validation;

import android.content.Context;
import android.util.Log;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.network.rest.CheckMailRequest;
import com.renreria.bambooloop.rest.ConnectivityMonitor;
import com.renreria.bambooloop.rest.RequestErrorHandler;
import com.renreria.bambooloop.rest.RestClient;
import com.renreria.bambooloop.rest.RestRequest;
import com.renreria.bambooloop.signup.dispatch.SignupDispatcher;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestClientException;

import java.util.HashMap;

public class EmailValidator extends Validator {

    protected static final String TAG = EmailValidator.class.getSimpleName();

    /**
     * Name used after a completed check; the callback restores it after an error or no-connection
     * message has replaced it.
     */
    final String successName;
    /**
     * Name set when the request ends with an exception.
     */
    final String errorName;
    private Context context;
    /**
     * Check results by address, filled by EmailCheckCallback; an address with an entry is answered
     * here without a new request.
     */
    HashMap<String, Boolean> results = new HashMap<String, Boolean>();
    RestClient requestManager;

    public EmailValidator(
            Context context,
            String successName,
            String errorName,
            RestClient requestManager) {
        super(successName);
        this.successName = successName;
        this.errorName = errorName;
        this.context = context;
        this.requestManager = requestManager;
    }

    @Override
    public final ValidationState validate(final Object obj) {
        String s = (String) obj;
        ValidationState resultValue;
        // Only completed answers are cached, so validating again while a request is pending sends
        // another request.
        if (results.containsKey(s)) {
            resultValue = ValidationState.fromBoolean(results.get(s));
        } else if (ConnectivityMonitor.isNetworkAvailable(context)) {
            final CheckMailRequest request = new CheckMailRequest(context, s);
            // The callback and the error handler share the action id, so the callback can
            // unregister the handler whichever path ends the request.
            final EmailCheckCallback callback = new EmailCheckCallback(this, request.getActionId());
            request.setListener(callback);

            RequestErrorHandler handler = requestManager.getErrorHandler();
            if (handler instanceof SignupDispatcher) {
                SignupDispatcher dispatcher = (SignupDispatcher) handler;
                //report a failed request to the callback
                dispatcher.addListener(
                        new RequestErrorHandler() {
                            @Override
                            public final boolean handleError(HttpServerErrorException exception, RestRequest<?> restRequest) {
                                reportFailure(callback, exception);
                                return true;
                            }

                            private void reportFailure(EmailCheckCallback callback, Exception exception) {
                                callback.onResult(exception, false);
                                Log.e(TAG, "Email validations failed!");
                                Log.e(TAG, exception.getMessage(), exception);
                            }

                            @Override
                            public final boolean handleError(RestClientException e, RestRequest<?> restRequest) {
                                reportFailure(callback, e);
                                return true;
                            }

                            @Override
                            public final boolean handleError(HttpClientErrorException e, RestRequest<?> restRequest) {
                                reportFailure(callback, e);
                                return true;
                            }
                        }, request.getActionId());
            } else {
                Log.w(TAG, "Warning: Global exception handler is not a composite one, is probably replaced! This validator will not be notified if there is an error with the request!");
            }
            requestManager.execute(request);
            // UNSURE means the answer is pending; the listener receives the real state when the
            // callback runs.
            resultValue = ValidationState.UNSURE;
        } else {
            //no connection: report an error
            setName(context.getResources().getString(R.string.notifications_error_no_connection));
            notifyListener(ValidationState.ERROR);
            resultValue = ValidationState.UNSURE;
        }
        return resultValue;
    }
}
