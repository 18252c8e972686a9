/*
 * Ignores its input and reports VALID only while ConnectivityMonitor says a network is available,
 * so the same value can give different results on different calls.
 */
package com.renreria.bambooloop.validation;

import android.content.Context;

import com.renreria.bambooloop.rest.ConnectivityMonitor;

public final class NetworkValidator extends Validator {

    private Context context;

    public NetworkValidator(Context context, String message) {
        super(message);
        this.context = context;
    }

    @Override
    public final ValidationState validate(Object obj) {
        return ValidationState.fromBoolean(ConnectivityMonitor.isNetworkAvailable(context));
    }

    public final boolean isNetworkAvailable() {
        return ConnectivityMonitor.isNetworkAvailable(context);
    }
}
