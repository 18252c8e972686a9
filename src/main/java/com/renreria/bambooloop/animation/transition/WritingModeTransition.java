/*
 * Zooms the card from the style library into the writing mode. play chooses the thumbnail, hides
 * the OpenGL view and starts the overlay zoom. At zoom start the creation mode replaces the style
 * library child, and at zoom end the overlay's hiding is tied to the OpenGL view being drawn. The
 * notifyEnd override then switches the performance manager to writing mode after the listener is
 * told.
 */
package com.renreria.bambooloop.animation.transition;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ViewFlipper;

import com.renreria.bambooloop.animation.StoreOverlayAnimator;
import com.renreria.bambooloop.PerformanceMode;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.dispatch.DrawnListenerOwner;
import com.renreria.bambooloop.resources.AnimationFactory;

/**
 * Zoom animation from style library
 * to the writing mode
 */
public class WritingModeTransition extends BaseCardTransition {

    private static final String TAG = WritingModeTransition.class.getSimpleName();

    /**
     * The constructor of the {@code WritingModeTransition} class.
     *
     * @param overlay The {@code CardOverlay} that is used for the transition.
     */
    public WritingModeTransition(CardOverlay overlay) {
        super(overlay);
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void play(final Activity activity, final Object groupView) {
        AnimationFactory animationFactory = (AnimationFactory) activity.
                getSystemService("loop_app_resources");
        Bitmap contentThumb;
        // A Bitmap groupView is used as the zoomed card; anything else, null included, gets the
        // default message background.
        if(groupView != null && groupView instanceof Bitmap) {
            contentThumb = (Bitmap) groupView;
        } else {
            contentThumb = getMessageThumbProvider(activity).getDefaultMessageBackground();
        }
        ViewFlipper container = (ViewFlipper)activity.findViewById(R.id.main_layout);
        // The style library child's index is stored as an Integer in the flipper's tag under
        // creation_mode_style_library.
        final View currentView = container.getChildAt((Integer)container.getTag(
                R.id.creation_mode_style_library));
        final ViewGroup creationMode = (ViewGroup)activity.findViewById(R.id.creation_mode);
        View openGLView = creationMode.findViewById(R.id.openGlView);
        // Hidden before the zoom starts, so only the card is seen while the creation mode becomes
        // visible underneath.
        openGLView.setVisibility(View.INVISIBLE);

        // the zoom animation
        Animation animation = animationFactory.getAnimation(R.anim.anim_zoom_card);

        animation.setAnimationListener(new AnimationEndAdapter() {
            public void onAnimationStart(Animation animation) {
                notifyStart(activity);
                // The swap happens at the start of the zoom, behind the card, so the style library
                // is already gone when the overlay leaves.
                creationMode.setVisibility(View.VISIBLE);
                currentView.setVisibility(View.GONE);
            }

            public void onAnimationEnd(Animation animation) {
                animation.setAnimationListener(null);
                // The OpenGL view is passed as a DrawnListenerOwner, so that view must implement
                // that interface or the cast fails.
                getOverlay().showWhenDrawnThenHide((DrawnListenerOwner) creationMode.
                        findViewById(R.id.openGlView), 70);
                notifyEnd(activity);
            }
        });

        getOverlay().showCardNoAnimation(activity, contentThumb);
        getOverlay().playAnimation(animation);
        new StoreOverlayAnimator(activity).stop();
    }

    /**
     * The listener is told first, then the performance mode is switched to WRITING.
     */
    @Override
    protected final void notifyEnd(Activity activity) {
        super.notifyEnd(activity);
        getPerformanceManager(activity).setMode(PerformanceMode.WRITING);
    }
}
