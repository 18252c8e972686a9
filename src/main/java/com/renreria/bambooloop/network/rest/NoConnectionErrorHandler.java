/*
 * Shows a no-connection alert when a request fails with error code -1 and declines any other
 * error. Both paths clear the context, so each instance handles a single onError call.
 */
package com.renreria.bambooloop.network.rest;

import android.content.Context;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.dispatch.LoopDispatcher;
import com.renreria.bambooloop.popup.DialogHandler;

import org.springframework.http.HttpStatus;

public final class NoConnectionErrorHandler implements RequestErrorHandler {
    private Context mContext;

    public NoConnectionErrorHandler(Context context) {
        mContext = context;
    }

    @Override
    public final boolean onError(HttpStatus responseCode, int errorCode, Object req) {
        // Any code other than -1 is not handled here, and false is returned for it.
        if (errorCode != -1) {
            this.mContext = null;
            return false;
        }
        ((LoopDispatcher) this.mContext.getSystemService("com.renreria.bambooloop.dispatch.LoopDispatcher!")).dispatchMessage(DialogHandler.createSimpleAlertMessage(R.string.alert_ok_label, -1, R.string.notifications_error_no_connection, -1));
        this.mContext = null;
        return true;
    }
}
