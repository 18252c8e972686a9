/*
 * Runs on the UI thread for exportToFacebook: asks the host's facebookHelper service to log in and
 * fetch user info, passing the share runnable as the action and two callbacks that report failure
 * to the waiter.
 */
package com.renreria.bambooloop.export;

import com.renreria.bambooloop.util.FacebookHelper;

final class FacebookAuthRunnable implements Runnable {

    private Runnable action;
    final ExportResultWaiter waiter;
    private ExportManager manager;

    FacebookAuthRunnable(ExportManager manager, Runnable action, ExportResultWaiter waiter) {
        this.manager = manager;
        this.action = action;
        this.waiter = waiter;
    }

    public final void run() {
        ((FacebookHelper) manager.activity.asContext().getSystemService("facebookHelper")).authAndGetUserInfo(manager.activity.asContext(), action, new FacebookErrorListener(this), new FacebookStatusCallback(this));
    }
}
