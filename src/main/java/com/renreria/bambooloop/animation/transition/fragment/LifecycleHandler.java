/*
 * Replays a transition once the same activity resumes; a failed back transition subscribes it to
 * app lifecycle events. A resume or destroy message for that activity ends the subscription, and
 * only a resume replays the transition. Other lifecycle events leave the subscription in place.
 */
package com.renreria.bambooloop.animation.transition.fragment;

import android.app.Activity;
import android.os.Message;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.animation.transition.BaseTransition;
import com.renreria.bambooloop.dispatch.LoopDispatcher;
import com.renreria.bambooloop.dispatch.SubscriberHandler;

import java.lang.ref.WeakReference;

final class LifecycleHandler extends SubscriberHandler {

    /**
     * Weak, so the pending subscription does not keep the transition reachable; a collected
     * transition is simply not replayed.
     */
    private WeakReference<BaseTransition> transitionRef;
    /**
     * Identifies the activity by its hashCode alone, without holding a reference to it.
     */
    private int activityHash;

    public LifecycleHandler(int activityHash, BaseTransition transition) {
        super();

        this.activityHash = activityHash;
        this.transitionRef = new WeakReference<BaseTransition>(transition);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != R.id.loop_event_app_lifecycle) {
            return;
        }

        if (msg.obj == null) {
            return;
        }

        Activity activity = (Activity) msg.obj;
        LoopDispatcher dispatcher = (LoopDispatcher) activity.
                getSystemService("com.renreria.bambooloop.dispatch.LoopDispatcher!");

        // Messages for another activity are ignored, as are those arriving when no dispatcher is
        // available to unsubscribe from.
        if (activity.hashCode() != activityHash || dispatcher == null) {
            return;
        }

        switch(msg.arg1) {
            case R.id.loop_event_app_lifecycle_destroy:
                break;
            case R.id.loop_event_app_lifecycle_resume:
                BaseTransition transition = transitionRef.get();

                if (transition != null) {
                    // The replay passes null data, since the handler keeps no original payload.
                    transition.play(activity, null);
                }
                break;
            // Do nothing for all other events
            default:
                return;
        }

        unsubscribe(dispatcher, R.id.loop_event_app_lifecycle);
    }
}
