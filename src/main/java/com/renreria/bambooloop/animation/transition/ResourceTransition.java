/*
 * Runs StoreOverlayAnimator.setAttached on the view with resourceId. The listener it passes
 * reports the transition's start and end, and when param is Boolean.TRUE it also dispatches a
 * follow-up transition message at the end.
 */
package com.renreria.bambooloop.animation.transition;

import android.animation.Animator;
import android.app.Activity;

import com.renreria.bambooloop.animation.StoreOverlayAnimator;
import com.renreria.bambooloop.TransitionController;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.dispatch.LoopDispatcher;

/**
 * Shows or hides the view with resourceId through StoreOverlayAnimator and plays the store open
 * sound on start.
 */
public class ResourceTransition extends BaseTransition {
    private final int resourceId;

    public ResourceTransition(int resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public final void play(final Activity activity, Object param) {
        // Only Boolean.TRUE counts as visible; null or any other object gives false.
        final boolean visible = Boolean.TRUE.equals(param);

        new StoreOverlayAnimator(activity, new AnimatorEndListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                notifyStart(activity);
                BaseTransition.getSoundManager(activity).play(R.raw.store_open);
            }

            // The listener is passed to the animator's constructor, so it is told only about this
            // one animation.
            @Override
            public void onAnimationEnd(Animator animation) {
                notifyEnd(activity);

                if (visible) {
                    // The dispatcher comes from the activity's system services, and the message is
                    // skipped when none is found.
                    LoopDispatcher dispatcher = (LoopDispatcher) activity.getSystemService("com.renreria.bambooloop.dispatch.LoopDispatcher!");
                    if (dispatcher != null) {
                        dispatcher.dispatchMessage(TransitionController.createTransitionMessage(305, activity));
                    }
                }
            }
        }).setAttached(activity.findViewById(resourceId), visible);
    }
}
