package com.renreria.bambooloop.animation.transition.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.ViewFlipper;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.animation.transition.ActivityTransitionCallback;

/**
 * Hears the enter and exit animators of the fragments a fragment transition moves and tells the
 * wrapped callback when the transition starts and ends.
 * The start of an entering fragment's animator runs reenter and its end runs enter; the start of
 * a leaving fragment's animator runs returnTo and its end runs exit. A reversed handler serves a
 * transition that brings a fragment in, so the entering fragment's animator starts and ends it; any
 * other handler serves a transition back, timed by the leaving fragment's animator.
 */
public class ActivityTransition implements ActivityTransitionCallback {

    private ActivityTransitionCallback callback;
    private boolean reversed;

    public ActivityTransition(ActivityTransitionCallback callback, boolean reversed) {
        this.callback = callback;
        this.reversed = reversed;
    }

    public final boolean isReversed() {
        return reversed;
    }

    public final void onEnterStart(Activity activity, View view) {
        reenter(activity, view);
    }

    public final void onEnterEnd(Activity activity, View view) {
        enter(activity, view);
    }

    public final void onExitStart(Activity activity, View view) {
        returnTo(activity, view);
    }

    public final void onExitEnd(Activity activity, View view) {
        exit(activity, view);
    }

    /**
     * The entering fragment's animator has ended.
     */
    public void enter(Activity activity, View dismissView) {
        if (reversed) {
            onTransitionOut(activity);
        }
    }

    /**
     * The entering fragment's animator starts.
     */
    public void reenter(Activity activity, View dismissView) {
        if (reversed) {
            onTransitionIn(activity);
        }
    }

    /**
     * The leaving fragment's animator starts.
     */
    public void returnTo(Activity activity, View dismissView) {
        if (!reversed) {
            onTransitionIn(activity);
        }
    }

    /**
     * The leaving fragment's animator has ended.
     */
    public void exit(Activity activity, View dismissView) {
        if (!reversed) {
            onTransitionOut(activity);
        }
    }

    @Override
    public void onTransitionIn(Activity activity) {
        callback.onTransitionIn(activity);
    }

    @Override
    public void onTransitionOut(Activity activity) {
        callback.onTransitionOut(activity);
    }

    /**
     * The id of the screen the main layout shows.
     */
    protected final int getDisplayedChildId(Activity activity) {
        return ((ViewFlipper) activity.findViewById(R.id.main_layout)).getCurrentView().getId();
    }

    /**
     * Shows or hides the screen the main layout shows.
     */
    protected final void setViewVisibility(Activity activity, int visibility) {
        ((ViewFlipper) activity.findViewById(R.id.main_layout)).getCurrentView().setVisibility(visibility);
    }
}
