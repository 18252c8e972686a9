/*
 * Reports a Facebook login error as result 2 to the waiter, which ends the wait in
 * exportToFacebook; that call then returns 2.
 */
package com.renreria.bambooloop.export;

import com.facebook.FacebookException;
import com.facebook.widget.LoginButton;

final class FacebookErrorListener implements LoginButton.OnErrorListener {

    private FacebookAuthRunnable owner;

    FacebookErrorListener(FacebookAuthRunnable owner) {
        this.owner = owner;
    }

    public final void onError(FacebookException exception) {
        owner.waiter.setResult(new Integer(2));
    }
}
