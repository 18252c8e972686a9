/*
 * Plays the transition that leaves sending mode without sending and returns to the conversation
 * browser, either throwing the card away or sliding the header back. When discardCard is set, the
 * card overlay shows the card bitmap and plays the discard animation while a crossfade runs on the
 * main ViewFlipper. Otherwise a 400 ms animator set fades the header stroke and moves the header,
 * and then the flipper switches child with 500 ms fades. Start and end go through notifyStart and
 * notifyEnd, which add the cancel sound and re-enable property-change firing on the conversation
 * browser view model.
 */
package com.renreria.bambooloop.animation.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.resources.AnimationFactory;
import com.renreria.bambooloop.viewmodels.browser.ConversationBrowserViewModel;

public class CancelSendAnimation extends CrossfadeTransition {
    private static final String TAG = CancelSendAnimation.class.getSimpleName();

    /**
     * Fixed at construction; it picks which of the two paths play takes and whether notifyStart
     * plays the cancel sound.
     */
    private boolean discardCard;

    public CancelSendAnimation(CardOverlay _cardOverlay, boolean _discardcard) {
        super(_cardOverlay);
        discardCard = _discardcard;
    }

    @Override
    public final void play(final Activity context, Object input) {
        // Input is used as the card image only if it is a Bitmap; null or any other type falls
        // back to the default message background, and the overlay shows this image in the discard
        // path.
        Bitmap cardUsed = null;
        if (input != null && (input instanceof Bitmap)) {
            cardUsed = (Bitmap)input;
        } else {
            cardUsed = this.getMessageThumbProvider(context).getDefaultMessageBackground();
        }
        if (discardCard) {
            AnimationFactory animFactory = (AnimationFactory) context.getSystemService("loop_app_resources");
            Animation animationDiscard = animFactory.getAnimation(R.anim.anim_discard_card_from_sending);

            ViewFlipper flipper = (ViewFlipper) context.findViewById(R.id.main_layout);

            // The total run time includes the start offset, so the difference passed to crossfade
            // below equals that offset; e.g. a 600 ms duration with a 200 ms offset gives fadeTime
            // 600 and a remainder of 200.
            long animationTime = animationDiscard.getDuration() + animationDiscard.getStartOffset();
            long fadeTime = animationDiscard.getDuration();

            animationDiscard.setAnimationListener(createAnimationListener(context));

            // The card is put into the overlay before the discard animation plays, so the
            // animation has the bitmap to move.
            getOverlay().showCardNoAnimation(context, cardUsed);
            getOverlay().playAnimation(animationDiscard);
            crossfade(flipper, R.id.conversation_browser, fadeTime, animationTime - fadeTime);
        } else {
            ObjectAnimator alphaBlackStroke = new ObjectAnimator();
            alphaBlackStroke.setPropertyName("alpha");
            // Integer values because the target is a Drawable, whose alpha runs from 0 to 255.
            alphaBlackStroke.setIntValues(255, 0);
            final Drawable cardBlackStroke = context.findViewById(R.id.sending_header_title_view).getBackground();
            alphaBlackStroke.setTarget(cardBlackStroke);

            ObjectAnimator panMoveAnimation  = new ObjectAnimator();
            panMoveAnimation.setPropertyName("y");
            final View sendingHeaderViewGroup = context.findViewById(R.id.sending_header_view_group);
            final AnimationFactory animationFactory = (AnimationFactory) context.getSystemService("loop_app_resources");
            // The target y is the contact browser's top minus the sending-mode title padding, so
            // the header ends just above the contact list.
            int movementDiffY = context.findViewById(R.id.contact_browser).getTop() -
                    context.getResources().getDimensionPixelOffset(R.dimen.sending_mode_contact_title_vertical_padding);
            panMoveAnimation.setFloatValues(sendingHeaderViewGroup.getTop(), movementDiffY);
            panMoveAnimation.setTarget(sendingHeaderViewGroup);

            final ViewFlipper flipper = (ViewFlipper) context.findViewById(R.id.main_layout);

            AnimatorSet as = new AnimatorSet();
            as.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    notifyStart(context);
                    // The flipper keeps child indexes as view tags, and the sending card's
                    // thumbnail is hidden as soon as the set starts.
                    View sendingCardView = flipper.getChildAt((Integer)flipper.getTag(R.id.sending_card));
                    sendingCardView.findViewById(R.id.sending_card_thumbnail).setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Switching the displayed child here is what runs the 500 ms fade-out and
                    // fade-in installed below, so this path takes about 900 ms from start to
                    // notifyEnd.
                    flipper.setDisplayedChild((Integer)flipper.getTag(R.id.conversation_browser));
                }
            });
            as.playTogether(alphaBlackStroke, panMoveAnimation);
            as.setDuration(400L);

            Animation outAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
            Animation inAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            outAnimation.setDuration(500L);
            inAnimation.setDuration(500L);
            // Installed before as.start, so they are already in place when onAnimationEnd switches
            // the child.
            flipper.setOutAnimation(outAnimation);
            flipper.setInAnimation(inAnimation);

            outAnimation.setAnimationListener(new AnimationEndAdapter() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });

            inAnimation.setAnimationListener(new AnimationEndAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Undoes the move and the stroke fade once the switch is done, so the header
                    // is back in place and opaque the next time the sending screen is shown.
                    sendingHeaderViewGroup.setY(animationFactory.getDimen(R.id.dimen_sm_header_marginTop));
                    cardBlackStroke.setAlpha(255);
                    // Cleared so that later setDisplayedChild calls on the same flipper switch
                    // without these fades.
                    flipper.setInAnimation(null);
                    flipper.setOutAnimation(null);
                    notifyEnd(context);
                }
            });

            as.start();
        }
    }

    @Override
    protected final void notifyStart(Activity activity) {
        if (discardCard) {
            // Only the discard path gets the cancel sound.
            getSoundManager(activity).play(R.raw.cancel_card);
        }
        super.notifyStart(activity);
    }

    @Override
    protected final void notifyEnd(Activity activity) {
        // Re-enables property-change firing on the conversation browser view model before the base
        // class reports the end.
        getViewModelsFactory(activity).getViewModel(ConversationBrowserViewModel.class.getName())
                .setFiringPropertyChangeEnabled(true);

        super.notifyEnd(activity);
    }

}
