// Stand-in for com.facebook.widget.WebDialog of the Facebook Android SDK 3.x (not served by any
// registry here): the Facebook web dialog (e.g. "apprequests"). No Facebook user is signed in on
// this device to act in it, so show() ends the dialog unused, as when the user closes it: the
// listener gets no values and a FacebookOperationCanceledException, on the main thread.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final OnCompleteListener listener;

    private WebDialog(OnCompleteListener listener) {
        this.listener = listener;
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(null,
                new FacebookOperationCanceledException("Dialog canceled: no Facebook user is signed in on this device")));
    }

    public static class Builder {
        private OnCompleteListener listener;

        public Builder(Context context, Session session, String action, Bundle parameters) {
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(listener);
        }
    }
}
