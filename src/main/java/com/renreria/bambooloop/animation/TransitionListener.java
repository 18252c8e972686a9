package com.renreria.bambooloop.animation;

import android.view.View;
import android.view.ViewGroup;

/**
 * Both callbacks are posted to the container, so they arrive on its UI thread after the set's own
 * event, in reverse order of registration.
 */
public interface TransitionListener {
    /**
     * <p>Notifies the start of a transition.</p>
     *
     * @param transition The layoutAnimator calling the listener.
     * @param container  The parent container.
     * @param view       The view having changing visibility.
     */
    void onAnimationStart(LayoutAnimator transition, ViewGroup container,
                          View view, int transitionType);

    /**
     * <p>Notifies the end of a transition.</p>
     *
     * @param transition The layoutAnimator calling the listener.
     * @param container  The parent container.
     * @param view       The view having changing visibility.
     */
    void onAnimationEnd(LayoutAnimator transition, ViewGroup container,
                        View view, int transitionType);
}
