/*
 * Starts the store details fragment's own enter animation once the entering fragment's animator
 * has ended, right after the base class has told the callback, and only when reversed, that the
 * transition is over.
 */
package com.renreria.bambooloop.animation.transition.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.animation.transition.ActivityTransitionCallback;
import com.renreria.bambooloop.choosefriend.StoreDetailsFragment;

/**
 * Holds the store details' own card animation back until the details fragment has slid in.
 */
public final class DelayedTransition extends ActivityTransition {
    public DelayedTransition(ActivityTransitionCallback listener, boolean reversed) {
        super(listener, reversed);
    }

    @Override
    public final void enter(Activity activity, View dismissView) {
        super.enter(activity, dismissView);

        // Whatever fragment sits in the store container is checked; any other type, or none,
        // leaves only the base behaviour.
        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.store_fragment_container);
        if (fragment instanceof StoreDetailsFragment) {
            ((StoreDetailsFragment) fragment).startEnterAnimation();
        }
    }
}
