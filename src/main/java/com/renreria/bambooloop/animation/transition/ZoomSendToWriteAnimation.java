/*
 * Moves from the sending screen to the writing screen: a card bitmap zooms in the overlay while
 * the sending card fades out and the writing view fades in. The zoom animation's start calls
 * notifyStart and starts the two fades, which play one after the other. The fade-in's end calls
 * notifyEnd, which hides the sending card, restores both alphas and switches the performance mode
 * to WRITING. The overlay is also told to hide once the sending thumbnail is drawn and, when the
 * zoom ends, to show once the GL view is drawn.
 */
package com.renreria.bambooloop.animation.transition;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ViewFlipper;

import com.renreria.bambooloop.PerformanceMode;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.dispatch.DrawnListenerOwner;
import com.renreria.bambooloop.resources.AnimationFactory;

public class ZoomSendToWriteAnimation extends BaseCardTransition {
    private static final String TAG = ZoomSendToWriteAnimation.class.getSimpleName();

    public ZoomSendToWriteAnimation(CardOverlay _cardOverlay){
        super(_cardOverlay);
    }

    @Override
    public final void play(final Activity context, Object input) {
        AnimationFactory factory = (AnimationFactory) context.getSystemService("loop_app_resources");
        Animation zoomAnimation = factory.getAnimation(R.anim.anim_zoom_send_to_write);

        Bitmap cardInput = null;
        // Only a Bitmap input is used; null or another type falls back to the default message
        // background.
        if (input != null && (input instanceof Bitmap)) {
            cardInput = (Bitmap)input;
        } else {
            cardInput =  this.getMessageThumbProvider(context).getDefaultMessageBackground();
        }

        int animationTime = (int) zoomAnimation.getDuration();

        final ViewFlipper wholeViewGroup = (ViewFlipper) context.findViewById(R.id.main_layout);
        // The child index of the sending card is kept as a view tag on the main ViewFlipper.
        final int sendingCardPos = (Integer) wholeViewGroup.getTag(R.id.sending_card);
        final View currentSendingCard = wholeViewGroup.getChildAt(sendingCardPos);

        final ViewGroup writingViewGroup = (ViewGroup) context.findViewById(R.id.creation_mode);
        // Made visible but fully transparent, so the fade-in starts from nothing; the GL view
        // inside is set GONE here.
        writingViewGroup.setVisibility(View.VISIBLE);
        writingViewGroup.setAlpha(0.0f);
        writingViewGroup.findViewById(R.id.openGlView).setVisibility(View.GONE);

        Animator fadeInWritingView = AnimatorInflater.loadAnimator(context, android.R.animator.fade_in);
        // Each fade takes half the zoom duration and they run in sequence, so together they fit in
        // the zoom; e.g. an 800 ms zoom gives 400 ms of fade-out and then 400 ms of fade-in.
        fadeInWritingView.setDuration(animationTime / 2);
        fadeInWritingView.setTarget(writingViewGroup);
        fadeInWritingView.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                notifyEnd(context);
                // Removed so that a later run of the same Animator does not call notifyEnd again.
                animation.removeListener(this);
                super.onAnimationEnd(animation);
            }
        });

        Animator fadeOutSendingView = AnimatorInflater.loadAnimator(context, android.R.animator.fade_out);
        fadeOutSendingView.setDuration(animationTime / 2);
        fadeOutSendingView.setTarget(currentSendingCard);

        final AnimatorSet fadesAnimationSet = new AnimatorSet();
        fadesAnimationSet.playSequentially(fadeOutSendingView, fadeInWritingView);

        zoomAnimation.setAnimationListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                notifyStart(context);
                // The fades start with the zoom rather than at the moment play is called.
                fadesAnimationSet.start();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The GL view must implement DrawnListenerOwner or this cast throws.
                getOverlay().showWhenDrawn((DrawnListenerOwner)writingViewGroup.findViewById(R.id.openGlView));
                animation.setAnimationListener(null);
            }
        });

        getOverlay().showCardNoAnimation(context, cardInput);
        getOverlay().playAnimation(zoomAnimation);

        getOverlay().hideWhenDrawn(currentSendingCard.findViewById(R.id.sending_card_thumbnail));
    }

    @Override
    protected final void notifyEnd(Activity activity) {
        ViewGroup writingViewGroup = (ViewGroup) activity.findViewById(R.id.creation_mode);
        ViewFlipper wholeViewGroup = (ViewFlipper) activity.findViewById(R.id.main_layout);
        int sendingCardPos = (Integer) wholeViewGroup.getTag(R.id.sending_card);
        View currentSendingCard = wholeViewGroup.getChildAt(sendingCardPos);
        // The sending card is hidden and then set back to full alpha, so it is opaque the next
        // time it is shown; the writing view is set to full alpha directly.
        currentSendingCard.setVisibility(View.GONE);
        currentSendingCard.setAlpha(1.0f);
        writingViewGroup.setAlpha(1.0f);

        super.notifyEnd(activity);

        // The mode changes only after the base class has reported the end.
        this.getPerformanceManager(activity).setMode(PerformanceMode.WRITING);
    }

}
