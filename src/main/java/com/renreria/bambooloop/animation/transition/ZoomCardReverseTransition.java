/*
 * Plays the reverse card zoom on the overlay, sized with the cm dimensions, while the main flipper
 * shows the style library child. When the card animation starts, notifyStart runs, the child is
 * shown at zero alpha and the openGlView inside creation mode is made invisible 5 ms later. When
 * the card animation ends, a 50 ms fade-in brings the child up; the fade's end hides creation
 * mode, schedules the overlay hide and calls notifyEnd. A StoreOverlayAnimator is reset after the
 * card animation starts.
 */
package com.renreria.bambooloop.animation.transition;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ViewFlipper;

import com.renreria.bambooloop.animation.StoreOverlayAnimator;
import com.renreria.bambooloop.PerformanceMode;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.resources.AnimationFactory;

public class ZoomCardReverseTransition extends BaseCardTransition {

    private static final String tag = ZoomCardReverseTransition.class.getSimpleName();

    public ZoomCardReverseTransition(CardOverlay overlay) {
        super(overlay);
    }

    @Override
    public final void play(final Activity activity, Object input) {
        getPerformanceManager(activity).setMode(PerformanceMode.ANIMATION);

        AnimationFactory afactory = (AnimationFactory) activity.getSystemService("loop_app_resources");
        final Bitmap cardImage = input != null && input instanceof Bitmap ? (Bitmap)input :
                getMessageThumbProvider(activity).getDefaultMessageBackground();

        final ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.main_layout);
        // The flipper's tag under the style library id holds that child's index.
        int displayedChild = (Integer) flipper.getTag(R.id.creation_mode_style_library);
        final View child = flipper.getChildAt(displayedChild);

        Animation cardAnimation = afactory.getAnimation(R.anim.anim_zoom_card_reverse);
        final ViewGroup creationMode = (ViewGroup) activity.findViewById(R.id.creation_mode);
        // Platform fade-in shortened to 50 ms and aimed at the style library child; it starts only
        // when the card animation ends.
        final Animator fade = AnimatorInflater.loadAnimator(activity, android.R.animator.fade_in);
        fade.setDuration(50L);
        fade.setTarget(child);
        fade.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removes itself so a later run of the fade does not repeat the finish.
                animation.removeListener(this);
                creationMode.setVisibility(View.GONE);
                getOverlay().hide();
                notifyEnd(activity);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        cardAnimation.setAnimationListener(new AnimationEndAdapter() {
            @Override
            public final void onAnimationStart(Animation animation) {
                notifyStart(activity);
                // A change of displayed child shows the child; if it is already displayed, it is
                // made visible directly. Either way its alpha drops to zero so the fade-in can
                // raise it.
                if (flipper.getDisplayedChild() != displayedChild){
                    flipper.setDisplayedChild(displayedChild);
                }
                else {
                    child.setVisibility(View.VISIBLE);
                }
                child.setAlpha(0f);
                // The openGlView is hidden 5 ms after the animation starts rather than at once.
                creationMode.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        creationMode.findViewById(R.id.openGlView).setVisibility(View.INVISIBLE);
                    }
                }, 5);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animation.setAnimationListener(null);
                fade.start();
            }
        });

        // True selects the cm dimensions in showCard.
        getOverlay().showCard(activity, cardImage, true);
        getOverlay().playAnimation(cardAnimation);

        new StoreOverlayAnimator(activity).reset();

    }
}
