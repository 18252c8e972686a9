/*
 * Zooms the card in and out on the overlay while the main flipper crossfades to the style library
 * child, and ends only after both finish. It uses the same two-bit state mask: the zoom's end sets
 * 2, the crossfade hide listener's end sets 1, and whichever sees 3 schedules the overlay hide and
 * calls notifyEnd. notifyStart runs from the crossfade's start. notifyEnd first resets a
 * StoreOverlayAnimator and calls the parent's notifyEnd only from that animator's end callback.
 */
package com.renreria.bambooloop.animation.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.widget.ViewFlipper;

import com.renreria.bambooloop.animation.StoreOverlayAnimator;
import com.renreria.bambooloop.PerformanceMode;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.resources.AnimationFactory;

public class ZoomInOutTransition extends CrossfadeTransition {

    @SuppressWarnings("unused")
    private static final String tag = ZoomInOutTransition.class.getSimpleName();

    /**
     * Reset on each play; 3 means both the zoom and the crossfade have ended.
     */
    int state = 0;

    public ZoomInOutTransition(CardOverlay overlay) {
        super(overlay);
    }

    @Override
    public final void play(final Activity activity, Object input) {
        getPerformanceManager(activity).setMode(PerformanceMode.ANIMATION);
        state = 0;
        AnimationFactory afactory = (AnimationFactory) activity.getSystemService("loop_app_resources");
        Animation zoomAnimation = afactory.getAnimation(R.anim.anim_zoom_in_and_out_card);
        ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.main_layout);

        final Bitmap cardImage = input != null && input instanceof Bitmap ? (Bitmap)input :
                getMessageThumbProvider(activity).getDefaultMessageBackground();

        // Half the zoom's duration is passed for both timing arguments of crossfade; a 500 ms zoom
        // gives 250 and 250.
        long duration = zoomAnimation.getDuration() / 2;

        zoomAnimation.setAnimationListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                animation.setAnimationListener(null);
                // zoom finished
                state = state | 2;

                // Only the second of the two end callbacks sees 3, so the hide and notifyEnd run
                // once.
                if (state == 3) {
                    getOverlay().hide();
                    notifyEnd(activity);
                }
            }

        });

        getOverlay().showCardNoAnimation(activity, cardImage);
        getOverlay().playAnimation(zoomAnimation);

        // Set before the crossfade starts so that its start callback can run notifyStart.
        setHideListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                notifyStart(activity);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removes itself and clears the hide listener, so the crossfade is counted only
                // once.
                animation.removeListener(this);
                setHideListener(null);
                // crossfade finished
                state = state | 1;

                if (state == 3) {
                    getOverlay().hide();
                    notifyEnd(activity);
                }
            }
        });

        crossfade(flipper, R.id.creation_mode_style_library, duration, duration);
    }

    @Override
    protected final void notifyEnd(final Activity activity) {

        // The parent's end handling waits until the store overlay animator's reset has ended.
        AnimatorEndListenerAdapter listener = new AnimatorEndListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ZoomInOutTransition.super.notifyEnd(activity);
            }
        };

        new StoreOverlayAnimator(activity, listener).reset();
    }
}
