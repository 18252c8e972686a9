/*
 * Turns activity lifecycle callbacks into loop_event_app_lifecycle messages for the LoopDispatcher
 * each activity provides, with the event in arg1, the activity in obj and any saved-state bundle
 * as data. Create, pause, save-state and destroy are delivered at once through dispatchMessage.
 * Resume is deferred through ResumeRunnable, and after it the dispatcher replays pending messages.
 * Start and stop are ignored.
 */
package com.renreria.bambooloop.dispatch;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Message;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.util.Logger;

public class AppLifecycleListener implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = AppLifecycleListener.class.getSimpleName();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        dispatchAppEvent(activity, R.id.loop_event_app_lifecycle_create, null);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resume is dispatched later, through the decor view's message queue
        activity.getWindow().getDecorView().post(new ResumeRunnable(this, activity));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        dispatchAppEvent(activity, R.id.loop_event_app_lifecycle_pause, null);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        dispatchAppEvent(activity, R.id.loop_event_app_lifecycle_save_state, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        dispatchAppEvent(activity, R.id.loop_event_app_lifecycle_destroy, null);
    }

    final void dispatchAppEvent(Activity a, int i, Bundle b) {
        // The dispatcher is looked up through the activity's getSystemService under a custom name;
        // an activity that returns null only produces a log entry.
        LoopDispatcher dispatcher = (LoopDispatcher) a.getSystemService("com.renreria.bambooloop.dispatch.LoopDispatcher!");
        if (dispatcher != null) {
            Message message = new Message();
            message.what = R.id.loop_event_app_lifecycle;
            message.arg1 = i;
            message.obj = a;
            message.setData(b);
            dispatcher.dispatchMessage(message);
            // Replay comes after the resume message so that handlers which re-added their
            // subscriptions in response to it receive what was pended meanwhile.
            if (i == R.id.loop_event_app_lifecycle_resume) {
                dispatcher.redispatchPending();
            }
        } else {
            Logger.error(TAG, "dispatchAppEvent() NO DISPATCHER FOR  "+a);
        }
    }
}
