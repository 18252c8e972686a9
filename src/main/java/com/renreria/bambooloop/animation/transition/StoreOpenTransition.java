/*
 * Plays the store-open transition by detaching the store overlay animator from the activity's
 * fragment container. The animator's start and end are reported through the inherited notifyStart
 * and notifyEnd, and the store-open sound plays when the animation starts.
 */
package com.renreria.bambooloop.animation.transition;

import android.animation.Animator;
import android.app.Activity;
import android.view.View;

import com.renreria.bambooloop.animation.StoreOverlayAnimator;
import com.renreria.bambooloop.R;

public class StoreOpenTransition extends BaseCardTransition {
    /** Debug tag */
    private static final String TAG = StoreOpenTransition.class.getSimpleName();

    public StoreOpenTransition( CardOverlay overlay ) {
        super( overlay );
    }

    @Override
    public final void play( final Activity activity, final Object action ) {
        View root = activity.findViewById( R.id.activity_fragment_container );
        // The sound is played in the same start callback as notifyStart, so it begins together
        // with the overlay animation rather than after it.
        new StoreOverlayAnimator( activity, new AnimatorEndListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                notifyStart( activity );
                BaseTransition.getSoundManager( activity ).play( R.raw.store_open );
            }
            
            @Override
            public void onAnimationEnd(Animator animation) {
                notifyEnd( activity );
            }
        }).detach( root );
    }
}
