/*
 * Plays the discard animation on the card and crossfades the main flipper to the conversation
 * browser. play shows the card without animation, then stops a StoreOverlayAnimator; from its end
 * callback the discard animation starts on the card and the crossfade begins, given the discard
 * animation's duration and start offset. notifyStart plays the cancel sound, and notifyEnd turns
 * property-change firing on the browser view model back on before the parent's end handling.
 */
package com.renreria.bambooloop.animation.transition;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.widget.ViewFlipper;

import com.renreria.bambooloop.animation.StoreOverlayAnimator;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.resources.AnimationFactory;
import com.renreria.bambooloop.viewmodels.browser.ConversationBrowserViewModel;

/**
 * Discards the card and crossfades back to the conversation browser.
 */
public class ConversationBrowserTransition extends CrossfadeTransition {

    @SuppressWarnings("unused")
    private static final String tag = ConversationBrowserTransition.class.getSimpleName();

    public ConversationBrowserTransition(CardOverlay overlay) {
        super(overlay );
    }

    @Override
    public final void play(final Activity activity, Object input) {
        AnimationFactory afactory = (AnimationFactory) activity.getSystemService("loop_app_resources");
        // Null or non-Bitmap input falls back to the default message background, so the card
        // always has an image.
        final Bitmap cardImage = input != null && input instanceof Bitmap ? (Bitmap) input
                : getMessageThumbProvider(activity).getDefaultMessageBackground();
        final Animation cancel = afactory.getAnimation(R.anim.anim_discard_card_from_style_lib);
        final ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.main_layout);

        // Read before playback so the crossfade gets the same duration and start offset as the
        // discard animation.
        final long delay = cancel.getStartOffset();
        final long duration = cancel.getDuration();
        // Start and end of the discard animation are reported through the listener from
        // createAnimationListener.
        cancel.setAnimationListener(createAnimationListener(activity));

        getOverlay().showCardNoAnimation(activity, cardImage);
        // The discard animation and the crossfade wait until the store overlay animator's stop has
        // finished.
        new StoreOverlayAnimator(activity,
                new AnimatorEndListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        getOverlay().playAnimation(cancel);
                        crossfade(flipper, R.id.conversation_browser, duration, delay);
                    }

                }).stop();

    }

    @Override
    protected final void notifyStart(Activity activity) {
        super.notifyStart(activity);
        getSoundManager(activity).play(R.raw.cancel_card);

    }

    @Override
    protected final void notifyEnd(Activity activity) {
        // Re-enabled before the parent's end handling runs.
        getViewModelsFactory(activity).getViewModel(ConversationBrowserViewModel.class.getName())
                .setFiringPropertyChangeEnabled(true);
        super.notifyEnd(activity);

    }
}
