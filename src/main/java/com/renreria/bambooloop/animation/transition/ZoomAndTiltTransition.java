/*
 * Zooms and tilts the card on the overlay while the main flipper crossfades to the sending card,
 * and finishes only when both are done. state is a two-bit mask reset on each play: the zoom's end
 * sets 2 and the crossfade's show listener sets 1. Whichever ends second sees 3 and runs the
 * finish: it shows the sending card thumbnail, snaps the flipper to the sending card, schedules
 * the overlay hide and calls the parent's notifyEnd. notifyStart runs when the zoom starts.
 */
package com.renreria.bambooloop.animation.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ViewFlipper;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.resources.AnimationFactory;

/**
 * Zooms and tilts the card overlay while crossfading to the sending card.
 */
public final class ZoomAndTiltTransition extends CrossfadeTransition {


    /**
     * Completion mask: 1 when the crossfade has ended, 2 when the zoom has, 3 when both have.
     */
    int state = 0;

    public ZoomAndTiltTransition(CardOverlay overlay) {
        super(overlay);
    }

    @Override
    public final void play(final Activity activity, Object input) {
        state = 0;
        AnimationFactory afactory = (AnimationFactory) activity.getSystemService("loop_app_resources");
        Animation zoomAnimation = afactory.getAnimation(R.anim.anim_zoom_and_tilt_card);
        ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.main_layout);
        flipper.getChildAt((Integer) flipper.getTag(R.id.sending_card));

        final Bitmap cardImage = input != null && input instanceof Bitmap ? (Bitmap)input :
                getMessageThumbProvider(activity).getDefaultMessageBackground();

        // Half the zoom's duration is passed for both timing arguments of the crossfade; a 600 ms
        // zoom gives 300 and 300.
        long duration = zoomAnimation.getDuration() / 2;

        zoomAnimation.setAnimationListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                notifyStart(activity);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // zoom finished
                state = state | 2;

                // If the crossfade ended first, state was 1 and is now 3, so the finish runs here;
                // if the zoom ends first, state is 2 and the crossfade listener finishes later.
                if (state == 3) {
                    ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.main_layout);
                    View sendingCard = flipper.getChildAt((Integer) flipper.getTag(R.id.sending_card));
                    View cardThumbnail = sendingCard.findViewById(R.id.sending_card_thumbnail);
                    cardThumbnail.setVisibility(View.VISIBLE);
                    snapToChild(flipper, R.id.sending_card);
                    getOverlay().hide();
                    // Calls the parent's notifyEnd directly, so this class's override is not
                    // involved.
                    ZoomAndTiltTransition.super.notifyEnd(activity);
                }
            }

        });

        getOverlay().showCardNoAnimation(activity, cardImage);
        getOverlay().playAnimation(zoomAnimation);

        // Removes itself from the animator and clears the show listener, so it counts only once
        // per play.
        setShowListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeListener(this);
                setShowListener(null);
                // crossfade finished
                state = state | 1;

                if (state == 3) {
                    ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.main_layout);
                    View sendingCard = flipper.getChildAt((Integer) flipper.getTag(R.id.sending_card));
                    View cardThumbnail = sendingCard.findViewById(R.id.sending_card_thumbnail);
                    cardThumbnail.setVisibility(View.VISIBLE);
                    snapToChild(flipper, R.id.sending_card);
                    getOverlay().hide();
                    ZoomAndTiltTransition.super.notifyEnd(activity);
                }
            }
        });

        crossfadeWithOptions(flipper, R.id.sending_card, duration, duration, false, false);
    }

    /**
     * Adds nothing to the parent's end handling.
     */
    @Override
    protected final void notifyEnd(Activity activity) {
        super.notifyEnd(activity);
    }
}
