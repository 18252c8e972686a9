/*
 * Sends the written card. The overlay shows the card and plays a shrink animator, and when that
 * animator starts, a sequential fade from creation mode to the sending-card child begins alongside
 * it. Both the fade sequence and the shrink must finish, in either order, before markStepDone
 * shows the overlay on the sending thumbnail and calls notifyEnd. notifyEnd switches the main
 * layout to the sending card and restores alphas. stepsDone tracks this progress and is reset on
 * each play.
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
import android.widget.ViewFlipper;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.resources.AnimationFactory;
import com.renreria.bambooloop.views.SmartImageView;

public class SendCardTransition extends BaseCardTransition {
    // bit 1: fade sequence finished, bit 2: shrink animation finished
    int stepsDone;

    /**
     * Sets the bit for each finished step and finishes only when both bits are set. Fade first
     * gives 1, then shrink gives 3; shrink first gives 2, then 3.
     */
    private void markStepDone(boolean fadeDone, boolean shrinkDone, Activity activity) {
        if (fadeDone) {
            stepsDone = stepsDone | 1;
        }

        if (shrinkDone) {
            stepsDone = stepsDone | 2;
        }

        if (stepsDone == 3) {
            ViewFlipper mainLayout = (ViewFlipper) activity.findViewById(R.id.main_layout);
            // The sending card's index comes from the main layout's sending_card tag, which must
            // hold an Integer.
            View sendingCard = mainLayout.getChildAt((Integer) mainLayout.getTag(R.id.sending_card));
            SmartImageView sendingCardThumbnail = (SmartImageView) sendingCard.findViewById(R.id.sending_card_thumbnail);
            getOverlay().showWhenDrawn(sendingCardThumbnail);
            notifyEnd(activity);
        }
    }

    public SendCardTransition(CardOverlay overlay) {
        super(overlay);
    }

    @Override
    public final void play(final Activity activity, Object param) {
        AnimationFactory factory = (AnimationFactory) activity.getSystemService("loop_app_resources");

        // Cloning puts the listeners added below on a copy, not on the animator the factory
        // returned.
        final Animator anim = factory.getAnimator(R.anim.anim_shrink_to_send).clone();
        Bitmap cardTexture;

        if (param != null && param instanceof Bitmap) {
            cardTexture = (Bitmap) param;
        } else {
            cardTexture = getMessageThumbProvider(activity).getDefaultMessageBackground();
        }

        // Each fade takes half the shrink duration, so 600 ms gives 300 and 300 and the fades end
        // about when the shrink does.
        final int halfDuration = (int) anim.getDuration() / 2;

        final ViewGroup creationMode = (ViewGroup) activity.findViewById(R.id.creation_mode);
        final ViewFlipper mainLayout = (ViewFlipper) activity.findViewById(R.id.main_layout);
        final View sendingCard = mainLayout.getChildAt((Integer) mainLayout.getTag(R.id.sending_card));
        sendingCard.setVisibility(View.VISIBLE);
        // The card is laid out but transparent, with its thumbnail hidden, so the fade-in reveals
        // it; the thumbnail appears only later through showWhenDrawn in markStepDone.
        sendingCard.findViewById(R.id.sending_card_thumbnail).setVisibility(View.INVISIBLE);

        sendingCard.setAlpha(0f);

        final Animator fadeOutAnim = AnimatorInflater.loadAnimator(activity, android.R.animator.fade_out);
        fadeOutAnim.setDuration(halfDuration);
        fadeOutAnim.setTarget(creationMode);

        final Animator fadeInAnim = AnimatorInflater.loadAnimator(activity, android.R.animator.fade_in);
        fadeInAnim.setDuration(halfDuration);
        fadeInAnim.setTarget(sendingCard);

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(fadeOutAnim, fadeInAnim);
        stepsDone = 0;

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeListener(this);
                markStepDone(true, false, activity);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // when card is loaded, play shrink animation
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The fades start only once the shrink is actually running, so both proceed
                // together.
                notifyStart(activity);
                animatorSet.start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                markStepDone(false, true, activity);

                animation.removeListener(this);
            }
        });

        getOverlay().showCard(activity, cardTexture, true);
        getOverlay().playAnimator(anim);
        // The overlay hides the GL view once the card has been drawn.
        getOverlay().hideWhenDrawn(creationMode.findViewById(R.id.openGlView));
    }

    /**
     * Runs the base notification first, then shows the sending-card child and restores full alpha
     * on it and on the creation-mode view, which is now GONE.
     */
    @Override
    protected final void notifyEnd(Activity activity) {
        super.notifyEnd(activity);
        ViewFlipper mainLayout = (ViewFlipper) activity.findViewById(R.id.main_layout);
        int childIndex = (Integer) mainLayout.getTag(R.id.sending_card);
        mainLayout.setDisplayedChild(childIndex);
        View sendingCard = mainLayout.getChildAt(childIndex);
        ViewGroup creationMode = (ViewGroup) activity.findViewById(R.id.creation_mode);

        creationMode.setAlpha(1f);
        creationMode.setVisibility(View.GONE);
        sendingCard.setAlpha(1f);
    }
}
