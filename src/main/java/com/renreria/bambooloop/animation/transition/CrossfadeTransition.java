package com.renreria.bambooloop.animation.transition;

import android.animation.Animator;
import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ViewFlipper;

import com.renreria.bambooloop.R;

/**
 * Base class for cross-fader animation classes. The currently displayed child of a view flipper
 * fades out, then the destination child fades in, achieving the "cross-fade" effect.
 *
 */
public abstract class CrossfadeTransition extends BaseCardTransition {

    /**
     * One crossfader is kept for the life of the transition, so listeners set through the two
     * setters stay attached to every later crossfade until they are replaced.
     */
    private FlipperCrossfader crossfader;
    
    public CrossfadeTransition( CardOverlay overlay ) {
        super( overlay );
        crossfader = new FlipperCrossfader();
    }

    /**
     * Sets the listener attached to the fade-in animation of the destination child.
     */
    protected final void setShowListener( Animator.AnimatorListener listener ) {
        crossfader.setInListener( listener );
    }

    /**
     * Sets the listener attached to the fade-out animation of the currently displayed child.
     */
    protected final void setHideListener( Animator.AnimatorListener listener ) {
        crossfader.setOutListener( listener );
    }

    /**
     * This is the core method. The tag of {@code flipper} stored under {@code destChild} holds the index
     * of the destination view. The source view is, of course, the currently visible child.
     * <br/>&nbsp;<br/>
     * After animations end, the view flipper displays the destination child and the source view
     * is made opaque again.
     * @param flipper crossfade source view flipper
     * @param destChild tag key whose value is the index of the child to display
     * @param inDuration time to fade in the destination view (show receiving card)
     * @param outDuration time to fade out this view (send card)
     */
    protected final void crossfade( ViewFlipper flipper, int destChild, long inDuration, long outDuration ) {
        // Sequential play: the source fades out fully before the destination starts fading in.
        // With invisibleAfter true, the flipper switches to the destination when the fade-in ends
        // and the source's alpha is reset to 1.
        crossfader.crossfade( flipper, destChild, inDuration, outDuration, false, true );
    }

    /**
     * Cross-fades sequentially to the child that the R.id.sending_card tag points to, without
     * switching the displayed child of the flipper afterwards.
     * @param flipper the view flipper instance
     * @param destChild not used
     * @param inDuration time to fade in the destination view (show receiving card)
     * @param outDuration time to fade out this view (send card)
     * @param playTogether not used
     * @param invisibleAfter not used
     */
    protected final void crossfadeWithOptions( ViewFlipper flipper, int destChild, long inDuration, long outDuration, 
                                               boolean playTogether, boolean invisibleAfter ) {
        // The key is fixed to R.id.sending_card. Because invisibleAfter is false, the displayed
        // child is not switched and the source keeps the alpha the fade-out left on it.
        crossfader.crossfade( flipper, R.id.sending_card, inDuration, outDuration, false, false );
    }
    
    /**
     * Displays the child that the R.id.sending_card tag points to right away and makes the
     * previously displayed child opaque again on the next frame.
     * @param destChild not used
     */
    protected final void snapToChild( ViewFlipper flipper, int destChild ) {
        // The tag must hold an Integer. A missing tag makes the unboxing throw.
        final int dest = (Integer) flipper.getTag( R.id.sending_card );
        // This is captured before the switch, because afterwards getCurrentView returns the
        // destination.
        final View in = flipper.getCurrentView();
        flipper.setDisplayedChild( dest );
        // Alpha is restored only after the displayed child has changed, so the source is not drawn
        // opaque in its old place.
        flipper.post( new Runnable() {
            @Override
            public void run() {
                in.setAlpha( 1f );
            }
        });
    }

    protected final Animation.AnimationListener createAnimationListener( final Activity activity ) {
        return new AnimationEndAdapter() {

            @Override
            public void onAnimationStart( Animation animation ) {
                notifyStart( activity );
            }

            @Override
            public void onAnimationEnd( Animation animation ) {
                // The overlay is hidden before listeners are told the transition ended.
                getOverlay().hide();
                notifyEnd( activity );
            }
        };
    }
}
