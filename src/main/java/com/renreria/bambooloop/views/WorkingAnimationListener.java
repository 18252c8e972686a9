/*
 * Wraps an AnimationListener so that its end callback runs at most once per animation run, however
 * many times the end is reported. Start and repeat pass straight through. onAnimationStart clears
 * the flag that callEnd sets, so each new run can end once again.
 */
package com.renreria.bambooloop.views;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import com.renreria.bambooloop.callbacks.Decorator;
import com.renreria.bambooloop.callbacks.Disposable;

final class WorkingAnimationListener implements AnimationListener, Decorator<AnimationListener>, Disposable {

    /**
     * Unwrapping first means that wrapping an existing wrapper gives one layer around the
     * innermost listener, not a growing chain.
     */
    public static final WorkingAnimationListener wrap(AnimationListener listener) {
        return new WorkingAnimationListener(unwrap(listener));
    }

    private static final AnimationListener unwrap(AnimationListener listener) {
        AnimationListener wrapped = listener;
        // Follows any chain of Decorators down to the first listener that is not one.
        while (wrapped instanceof Decorator) {
            wrapped = ((Decorator<AnimationListener>) wrapped).getDecorated();
        }

        return wrapped;
    }

    private WorkingAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        this.endCalled = false;
        this.listener.onAnimationStart(animation);
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.callEnd(animation);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        this.listener.onAnimationRepeat(animation);
    }

    @Override
    public final AnimationListener getDecorated() {
        return listener;
    }

    private AnimationListener listener;

    @Override
    public final void dispose() {
    }

    private boolean endCalled;

    /**
     * SmartImageView.onAnimationEnd also calls this directly; the flag is set only after the
     * listener returns, so an exception thrown there leaves it unset.
     */
    public final void callEnd(Animation animation) {
        if (!endCalled) {
            listener.onAnimationEnd(animation);
            endCalled = true;
        }
    }
}
