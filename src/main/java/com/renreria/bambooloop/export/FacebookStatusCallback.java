/*
 * Watches Facebook session state changes during login; only a change that comes with an exception
 * is acted on, reporting result 2 to the waiter so exportToFacebook stops waiting.
 */
package com.renreria.bambooloop.export;

import com.facebook.Session;
import com.facebook.SessionState;

final class FacebookStatusCallback implements Session.StatusCallback {

    private FacebookAuthRunnable owner;

    FacebookStatusCallback(FacebookAuthRunnable owner) {
        this.owner = owner;
    }

    public final void call(Session session, SessionState sessionState, Exception exception) {
        if (exception != null) {
            owner.waiter.setResult(new Integer(2));
        }
    }
}
