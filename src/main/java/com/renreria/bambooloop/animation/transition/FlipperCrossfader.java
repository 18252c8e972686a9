package com.renreria.bambooloop.animation.transition;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;
import android.widget.ViewFlipper;

/**
 * Listeners persist across calls. Each crossfade builds new animators and attaches whatever
 * listeners are set at that moment.
 */
public final class FlipperCrossfader {
    
    private Animator.AnimatorListener inListener;
    private Animator.AnimatorListener outListener;

    /**
     * Sets listener callback for the "in" animation.
     */
    public final void setInListener( Animator.AnimatorListener inListener ) {
        this.inListener = inListener;
    }
    
    /**
     * Sets the listener callback for the "out" animation.
     */
    public final void setOutListener( Animator.AnimatorListener outListener ) {
        this.outListener = outListener;
    }

    /**
     * This is the core method. The tag of {@code flipper} stored under {@code key} holds the index
     * of the destination view. The source view is, of course, the currently visible child.
     * @param flipper crossfade source view flipper
     * @param key which tag in {@code flipper} to check
     * @param inDuration time to fade in the destination view (show receiving card)
     * @param outDuration time to fade out this view (send card)
     * @param playTogether if true, then receiving card and sending card fades are played together
     * @param invisibleAfter upon completion, the flipper displays the destination view and the source view is made opaque again
     */
    public final void crossfade( final ViewFlipper flipper, int key, long inDuration, long outDuration, 
                                 boolean playTogether, final boolean invisibleAfter ) {
        // The tag must be an Integer within the flipper's child range. An index outside that range
        // gives a null destination.
        final int destChildIndex = (Integer) flipper.getTag( key );
        final View out = flipper.getCurrentView();
        final View in = flipper.getChildAt(destChildIndex);
        Animator flipperOut, flipperIn;
        flipperOut = AnimatorInflater.loadAnimator( flipper.getContext(), android.R.animator.fade_out );
        flipperOut.setDuration( outDuration );
        flipperOut.setTarget( out );
        flipperIn = AnimatorInflater.loadAnimator( flipper.getContext(), android.R.animator.fade_in );
        flipperIn.setDuration( inDuration );
        flipperIn.setTarget( in );
        flipperOut.addListener( new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart( Animator animation ) {
                // The destination is made transparent before it becomes visible. In sequential
                // mode it would otherwise show at full opacity during the whole fade-out.
                in.setAlpha( 0f );
                in.setVisibility( View.VISIBLE );
            }
            
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeListener( this );
            }
        });
        if( outListener != null ) {
            flipperOut.addListener( outListener );
        }
        // Without invisibleAfter, the flipper keeps displaying the source after both fades.
        if( invisibleAfter ) {
            flipperIn.addListener( new AnimatorListenerAdapter() {
    
                @Override
                public void onAnimationStart( Animator animation ) {}
    
                @Override
                public void onAnimationEnd( Animator animation ) {
                    // Switching first and then resetting the source's alpha leaves it opaque for
                    // the next time it is shown.
                    flipper.setDisplayedChild( destChildIndex );
                    out.setAlpha( 1f );
                }
            } );
        }
        if( inListener != null ) {
            flipperIn.addListener( inListener );
        }
        AnimatorSet aset = new AnimatorSet();
        // The caller's durations apply either way. Sequential total is outDuration + inDuration;
        // together it is the larger of the two.
        if( playTogether ) {
            aset.playTogether( flipperOut, flipperIn );
        } else {
            aset.playSequentially( flipperOut, flipperIn );
        }
        aset.start();        
    }
}
