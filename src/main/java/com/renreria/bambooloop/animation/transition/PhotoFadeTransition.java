/*
 * Zooms a card thumbnail over the screen while the displayed ViewFlipper child cross-fades into
 * the photo creation child. play picks the thumbnail, makes the photo child visible but
 * transparent, and starts a fade-out followed by a fade-in when the zoom begins. When the zoom
 * ends it hides the overlay and calls notifyEnd, whose override restores alphas and visibility and
 * switches the flipper before the listener is told. play and notifyEnd both read the photo child's
 * index from the main layout's tag, so that tag must hold an Integer.
 */
package com.renreria.bambooloop.animation.transition;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ViewFlipper;

import com.renreria.bambooloop.animation.StoreOverlayAnimator;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.resources.AnimationFactory;

/**
 * Animation from the CreationMode to PhotoCreationMode
 */
public class PhotoFadeTransition extends BaseCardTransition {
    private static final String TAG = PhotoFadeTransition.class.getSimpleName();

    /**
     * The constructor of the {@code PhotoFadeTransition} class.
     *
     * @param overlay The {@code CardOverlay} that is used for the transition.
     */
    public PhotoFadeTransition(CardOverlay overlay) {
        super(overlay);
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void play(final Activity activity, Object groupView) {
        AnimationFactory animationFactory = (AnimationFactory) activity.
                getSystemService("loop_app_resources");
        Bitmap contentThumb;
        // Any other object, null included, falls back to the default message background from the
        // thumb provider service.
        if (groupView != null && groupView instanceof Bitmap) {
            contentThumb = (Bitmap) groupView;
        } else {
            contentThumb = getMessageThumbProvider(activity).getDefaultMessageBackground();
        }
        final ViewFlipper container = (ViewFlipper) activity.findViewById(R.id.main_layout);
        final View currentView = container.getChildAt(container.getDisplayedChild());
        // The tag under creation_mode_photo holds the photo child's index; unboxing it fails if
        // the tag was never set.
        final View photoView = container.getChildAt(
                (Integer) container.getTag(R.id.creation_mode_photo));
        View photoImageView = photoView.findViewById(R.id.photoImageView);
        photoImageView.setVisibility(View.GONE);
        // The photo child starts fully transparent but visible so the fade-in can reveal it; its
        // image view stays gone until notifyEnd.
        photoView.setAlpha(0f);
        photoView.setVisibility(View.VISIBLE);

        // the zoom animation
        Animation animation = animationFactory.getAnimation(R.anim.anim_zoom_card);
        // Each fade gets half the zoom time, so played one after the other they span the whole
        // zoom: a 600 ms zoom gives 300 ms out, then 300 ms in. The cast applies to getDuration
        // before the division.
        int crossfadeDuration = (int) animation.getDuration() / 2;

        final Animator fadeAnimator1 = AnimatorInflater.loadAnimator(activity, //NOSONAR
                android.R.animator.fade_out);
        fadeAnimator1.setDuration(crossfadeDuration);
        fadeAnimator1.setTarget(currentView);
        fadeAnimator1.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            // After fading out, the old child is taken out of the layout; its alpha is still 0
            // here and is reset in notifyEnd.
            public void onAnimationEnd(Animator animation) {
                animation.removeListener(this);
                currentView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        final Animator fadeAnimator = AnimatorInflater.loadAnimator(activity, //NOSONAR
                android.R.animator.fade_in);
        fadeAnimator.setDuration(crossfadeDuration);
        fadeAnimator.setTarget(photoView);

        final AnimatorSet fadeinout = new AnimatorSet();

        fadeinout.playSequentially(fadeAnimator1, fadeAnimator);

        animation.setAnimationListener(new AnimationEndAdapter() {
            // The cross-fade starts from the zoom's start callback, so it runs alongside the
            // overlay animation rather than before it.
            public void onAnimationStart(Animation animation) {
                notifyStart(activity);
                fadeinout.start();
            }

            public void onAnimationEnd(Animation animation) {
                // Detaches this listener so any later run of the same Animation object does not
                // fire these callbacks again.
                animation.setAnimationListener(null);
                getOverlay().hide();
                notifyEnd(activity);
            }
        });

        getOverlay().showCardNoAnimation(activity, contentThumb);
        getOverlay().playAnimation(animation);
        new StoreOverlayAnimator(activity).stop();
    }

    /**
     * Runs when the zoom ends. It resets both children to full alpha, shows the photo image again
     * and makes the photo child the displayed one, and only then forwards onTransitionOut, so the
     * listener sees the final state.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected final void notifyEnd(final Activity activity) {
        final ViewFlipper container = (ViewFlipper) activity.findViewById(R.id.main_layout);
        final View currentView = container.getChildAt(container.getDisplayedChild());
        final View photoView = container.getChildAt(
                (Integer) container.getTag(R.id.creation_mode_photo));
        // reset alphas and views
        View photoImageView = photoView.findViewById(R.id.photoImageView);
        currentView.setAlpha(1f);
        photoView.setAlpha(1f);
        photoImageView.setVisibility(View.VISIBLE);
        container.setDisplayedChild((Integer) container.getTag(R.id.creation_mode_photo));
        super.notifyEnd(activity);
    }
}
