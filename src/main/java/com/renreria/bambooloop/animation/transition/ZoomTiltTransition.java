/*
 * Zooms and tilts a card thumbnail on the overlay while the main ViewFlipper cross-fades to the
 * sending card child, using half the zoom length for both crossfade timings. The sending card's
 * own thumbnail is hidden during the zoom. It is shown again when the zoom ends, just before the
 * overlay is hidden and the listener is told the transition ended.
 */
package com.renreria.bambooloop.animation.transition;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ViewFlipper;

import com.renreria.bambooloop.animation.StoreOverlayAnimator;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.resources.AnimationFactory;

/**
 * Represents the zoom and tilt transition to the sending card.
 */
public final class ZoomTiltTransition extends CrossfadeTransition {

    /**
     * Constructs a new {@code ZoomTiltTransition} instance.
     *
     * @param overlay The view where card will be zoomed.
     */
    public ZoomTiltTransition(CardOverlay overlay) {
        super(overlay);
    }

    @Override
    public final void play(final Activity activity, Object groupView) {
        AnimationFactory animationFactory = (AnimationFactory) activity.
                getSystemService("loop_app_resources");
        Bitmap contentThumb;
        // A Bitmap groupView becomes the zoomed image; anything else, null included, uses the
        // default message background.
        if (groupView != null && groupView instanceof Bitmap) {
            contentThumb = (Bitmap) groupView;
        } else {
            contentThumb = getMessageThumbProvider(activity).getDefaultMessageBackground();
        }
        ViewFlipper container = (ViewFlipper) activity.findViewById(R.id.main_layout);
        // The sending card's child index comes from the flipper's tag under sending_card and must
        // be an Integer.
        final View sendingCard = container.getChildAt(
                (Integer) container.getTag(R.id.sending_card));
        View thumbnail = sendingCard.findViewById(R.id.sending_card_thumbnail);
        // Hidden so the zooming card on the overlay is the only copy seen; it is made visible
        // again in onAnimationEnd.
        thumbnail.setVisibility(View.INVISIBLE);


        // the zoom animation
        Animation animation = animationFactory.getAnimation(R.anim.anim_zoom_and_tilt_card);
        // Half the zoom duration is passed as both timing arguments of crossfade.
        // For example, an 800 ms zoom gives 400 and 400.
        long crossfadeDuration = animation.getDuration() / 2;
        animation.setAnimationListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                notifyStart(activity);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The thumbnail is looked up again from the captured sendingCard, since the local
                // from play is not captured.
                View thumbnail = sendingCard.findViewById(R.id.sending_card_thumbnail);
                thumbnail.setVisibility(View.VISIBLE);
                getOverlay().hide();
                notifyEnd(activity);
            }
        });

        getOverlay().showCardNoAnimation(activity, contentThumb);
        getOverlay().playAnimation(animation);
        // The crossfade starts directly here, after the animation has been handed to the overlay,
        // not from the start callback.
        crossfade((ViewFlipper) container, R.id.sending_card,
                crossfadeDuration, crossfadeDuration);
        new StoreOverlayAnimator(activity).stop();
    }
}
