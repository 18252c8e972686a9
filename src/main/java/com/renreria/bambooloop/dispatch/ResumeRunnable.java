/*
 * Deferred task that sends the resume lifecycle event for one activity through its
 * AppLifecycleListener once the decor view's queue runs it.
 */
package com.renreria.bambooloop.dispatch;

import android.app.Activity;

import com.renreria.bambooloop.R;

final class ResumeRunnable implements Runnable {

    private AppLifecycleListener owner;
    private Activity activity;

    ResumeRunnable(AppLifecycleListener owner, Activity activity) {
        super();
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void run() {
        owner.dispatchAppEvent(activity, R.id.loop_event_app_lifecycle_resume, null);
    }
}
