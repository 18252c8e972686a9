// Stand-in for com.facebook.widget.LoginButton of the Facebook Android SDK 3.x (not served by any
// registry here). A click logs in as the SDK's button does: unless the active session is open, it
// opens one for read (a new active session when there is none or it is closed) from the button's
// activity. No Facebook user is signed in on this device, so that login ends in a failure (see
// Session), which the button hands to its OnErrorListener.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.Collections;
import java.util.List;

public class LoginButton extends Button {
    public interface OnErrorListener {
        void onError(FacebookException error);
    }

    private OnErrorListener onErrorListener;
    private List<String> readPermissions = Collections.emptyList();

    public LoginButton(Context context) {
        super(context);
        super.setOnClickListener(view -> logIn());
    }

    public void setOnErrorListener(OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    public void setReadPermissions(List<String> permissions) {
        this.readPermissions = permissions;
    }

    private void logIn() {
        Session session = Session.getActiveSession();
        if (session == null || session.getState().isClosed()) {
            session = new Session(getContext());
            Session.setActiveSession(session);
        }
        // Like the SDK's button, it can start a login only from an activity.
        if (!session.isOpened() && getContext() instanceof Activity) {
            session.openForRead(new Session.OpenRequest((Activity) getContext())
                    .setPermissions(readPermissions)
                    .setCallback((s, state, exception) -> {
                        // The stand-in's sessions fail only with FacebookExceptions.
                        if (exception != null && onErrorListener != null) {
                            onErrorListener.onError((FacebookException) exception);
                        }
                    }));
        }
    }
}
