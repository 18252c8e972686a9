/*
 * Opens the style library by detaching its view through a StoreOverlayAnimator. A single animator
 * callback tells the listener the transition started, plays the store opening sound and reports
 * the end; the groupView argument is not used.
 */
package com.renreria.bambooloop.animation.transition;

import android.app.Activity;

import com.renreria.bambooloop.animation.StoreOverlayAnimator;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.sound.SoundPlayer;

/**
 * Represents the transition that opens the style library.
 */
public class StyleLibraryTransition2 extends BaseCardTransition {
    private static final String TAG = StyleLibraryTransition2.class.getSimpleName();

    /**
     * The constructor of the {@code StyleLibraryTransition2} class.
     *
     * @param overlay The {@code CardOverlay} that is used for the transition.
     */
    public StyleLibraryTransition2(CardOverlay overlay) {
        super(overlay);
    }

    @Override
    public final void play(final Activity activity, Object groupView) {
        AnimatorEndListenerAdapter callback = new AnimatorEndListenerAdapter() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {
                notifyStart(activity);
                // The sound player comes from the activity's system service lookup and starts
                // together with the animator, right after notifyStart.
                SoundPlayer soundPlayer = BaseTransition.getSoundManager(activity);
                soundPlayer.play(R.raw.store_open);
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {

                notifyEnd(activity);
            }
        };
        new StoreOverlayAnimator(activity, callback).
                detach(activity.findViewById(R.id.creation_mode_style_library));
    }
}
