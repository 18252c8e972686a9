/*
 * Discards the card being written. The card overlay shows the given bitmap or the default
 * background, and a two-step fade runs from the creation-mode view back to the main layout while
 * the overlay plays the discard Animation. The start of the fade-out triggers notifyStart and the
 * overlay animation. The start of the fade-in restores the browser child and hides creation mode.
 * The end of the overlay animation hides the overlay and calls notifyEnd, so the transition
 * finishes when that view Animation ends, not when the fades do.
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

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.resources.AnimationFactory;
import com.renreria.bambooloop.viewmodels.browser.ConversationBrowserViewModel;

public class DiscardCardTransition extends BaseCardTransition {
    public DiscardCardTransition(CardOverlay overlay) {
        super(overlay);
    }

    @Override
    public final void play(final Activity activity, Object param) {
        AnimationFactory factory = (AnimationFactory) activity.getSystemService("loop_app_resources");

        final Animation anim = factory.getAnimation(R.anim.anim_discard_card_from_writing);
        Bitmap cardTexture;

        if (param != null && param instanceof Bitmap) {
            cardTexture = (Bitmap) param;
        } else {
            cardTexture = getMessageThumbProvider(activity).getDefaultMessageBackground();
        }

        // The view Animation's duration is split one third to the fade-out and the rest to the
        // fade-in; 900 ms gives 300 and 600.
        final int fadeOutDuration = (int) anim.getDuration() / 3;
        final int fadeInDuration = (int) anim.getDuration() - fadeOutDuration;

        final ViewGroup creationModeView = (ViewGroup) activity.findViewById(R.id.creation_mode);
        final ViewFlipper mainLayout = (ViewFlipper) activity.findViewById(R.id.main_layout);
        // The main layout's conversation_browser tag must hold the browser child's index as an
        // Integer; a missing tag fails on unboxing.
        final int displayedChild = (Integer) mainLayout.getTag(R.id.conversation_browser);
        final View child1 = mainLayout.getChildAt(displayedChild);

        final Animator fadeOutAnim = AnimatorInflater.loadAnimator(activity, android.R.animator.fade_out);
        fadeOutAnim.setDuration(fadeOutDuration);
        fadeOutAnim.setTarget(creationModeView);

        final Animator fadeInAnim = AnimatorInflater.loadAnimator(activity, android.R.animator.fade_in);
        fadeInAnim.setDuration(fadeInDuration);
        fadeInAnim.setTarget(mainLayout);

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(fadeOutAnim, fadeInAnim);

        getOverlay().showCard(activity, cardTexture, true);

        fadeOutAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                notifyStart(activity);
                // The main layout starts transparent, so the later fade-in reveals it from 0.
                mainLayout.setAlpha(0f);
                getOverlay().playAnimation(anim);
            }
        });

        fadeInAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Switches to the browser child only if another child is shown; otherwise it just
                // makes sure that child is visible.
                if (mainLayout.getDisplayedChild() != displayedChild) {
                    mainLayout.setDisplayedChild(displayedChild);
                } else {
                    child1.setVisibility(View.VISIBLE);
                }

                creationModeView.setVisibility(View.GONE);
                // Alpha is restored after hiding, so creation mode is opaque the next time it is
                // shown.
                creationModeView.setAlpha(1f);
            }
        });

        anim.setAnimationListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                creationModeView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        creationModeView.findViewById(R.id.openGlView).setVisibility(View.GONE);
                    }
                }, 5); // hides the GL render surface shortly after the animation starts
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                getOverlay().hide();
                notifyEnd(activity);
            }
        });

        animatorSet.start();
    }

    /**
     * Plays the cancel sound before the base start notification.
     */
    @Override
    protected final void notifyStart(Activity activity) {
        getSoundManager(activity).play(R.raw.cancel_card);
        super.notifyStart(activity);
    }

    /**
     * Re-enables property change events on the conversation browser view model before the base end
     * notification.
     */
    @Override
    protected final void notifyEnd(Activity activity) {
        getViewModelsFactory(activity).getViewModel(ConversationBrowserViewModel.class.getName()).setFiringPropertyChangeEnabled(true);
        super.notifyEnd(activity);
    }
}
