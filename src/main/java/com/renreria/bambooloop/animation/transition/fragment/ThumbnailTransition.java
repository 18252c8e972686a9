/*
 * Delays the fragment exit until the store overlay has been reset. exit starts a
 * StoreOverlayAnimator reset and calls the inherited exit only from that animator's end callback.
 */
package com.renreria.bambooloop.animation.transition.fragment;

import android.animation.Animator;
import android.app.Activity;
import android.view.View;

import com.renreria.bambooloop.animation.StoreOverlayAnimator;
import com.renreria.bambooloop.animation.transition.ActivityTransitionCallback;
import com.renreria.bambooloop.animation.transition.AnimatorEndListenerAdapter;

public final class ThumbnailTransition extends ActivityTransition {
    public ThumbnailTransition(
            ActivityTransitionCallback listener, boolean reversed)
    {
        super(listener, false);
    }

    @Override
    public final void exit(final Activity activity, final View dismissView)
    {
        new StoreOverlayAnimator(
                activity, new AnimatorEndListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animator)
                    {
                        // Runs the inherited exit with the same activity and view once the reset
                        // animation ends.
                        ThumbnailTransition.super.exit(activity, dismissView);
                    }
                }
        ).reset();
    }
}
