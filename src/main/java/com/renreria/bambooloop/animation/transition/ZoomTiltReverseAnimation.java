/*
 * Reverses the zoom-and-tilt: a card bitmap plays the reverse animation in the overlay while the
 * main ViewFlipper crossfades to the style library. crossfade gets half the tilt duration for both
 * of its time arguments. The animation's start reports the start and hides the sending card's
 * thumbnail. Its end hides the overlay and calls notifyEnd, which re-enables property-change
 * firing on the conversation browser view model.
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
import com.renreria.bambooloop.viewmodels.browser.ConversationBrowserViewModel;

public final class ZoomTiltReverseAnimation extends CrossfadeTransition {
    public ZoomTiltReverseAnimation(CardOverlay _cardOverlay) {
        super(_cardOverlay);
    }

    @Override
    public final void play(final Activity context, Object input) {
        final AnimationFactory animationFactory = (AnimationFactory) context.getSystemService("loop_app_resources");

        Bitmap cardInput = null;
        // Only a Bitmap input is used; null or another type falls back to the default message
        // background.
        if (input != null && (input instanceof Bitmap)) {
            cardInput = (Bitmap)input;
        } else {
            cardInput =  this.getMessageThumbProvider(context).getDefaultMessageBackground();
        }

        ViewFlipper viewFlipper = (ViewFlipper) context.findViewById(R.id.main_layout);
        // The sending card's child index is kept as a view tag on the flipper.
        int id = (Integer) viewFlipper.getTag(R.id.sending_card);
        final View currentSendingCard = viewFlipper.getChildAt(id);

        Animation animation = animationFactory.getAnimation(R.anim.anim_zoom_and_tilt_card_reverse);

        // Integer division; e.g. a 700 ms animation gives 350 for each of the two crossfade times.
        long halfTiltTime = animation.getDuration() / 2;

        animation.setAnimationListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                notifyStart(context);
                View thumbnail = currentSendingCard.findViewById(R.id.sending_card_thumbnail);
                thumbnail.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The overlay is hidden before notifyEnd, so it is already gone when the end is
                // reported.
                ZoomTiltReverseAnimation.this.getOverlay().hide();
                ZoomTiltReverseAnimation.this.notifyEnd(context);
            }
        });

        getOverlay().showCardNoAnimation(context, cardInput);
        getOverlay().playAnimation(animation);

        new StoreOverlayAnimator(context).reset();

        crossfade(viewFlipper, R.id.creation_mode_style_library, halfTiltTime, halfTiltTime);
    }

    @Override
    protected final void notifyEnd(Activity activity) {
        getViewModelsFactory(activity).getViewModel(ConversationBrowserViewModel.class.getName())
                .setFiringPropertyChangeEnabled(true);

        super.notifyEnd(activity);
    }

}
