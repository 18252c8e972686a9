/*
 * Plays a reverse zoom of a card on the card overlay and ends with the main flipper showing the
 * style library child. When the zoom starts, it notifies start and runs two fades: the photo
 * creation child fades out, then the previously displayed child fades in. The end of the fade-out
 * step calls the overridden notifyEnd, which switches the flipper and restores alphas. The zoom's
 * own end hides the overlay.
 */
package com.renreria.bambooloop.animation.transition;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ViewFlipper;

import com.renreria.bambooloop.animation.StoreOverlayAnimator;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.resources.AnimationFactory;

public class ZoomCardTransition extends BaseCardTransition {
    /** Debug tag */
    private static final String TAG = ZoomCardTransition.class.getSimpleName();

    public ZoomCardTransition( CardOverlay overlay ) {
        super( overlay );
    }

    @Override
    public final void play( final Activity activity, Object contextBackground ) {
        AnimationFactory animFactory = (AnimationFactory)activity.getSystemService( "loop_app_resources" );
        Bitmap image;
        // The passed bitmap is used when one is given; null or any other type falls back to the
        // default message background.
        if( contextBackground != null && contextBackground instanceof Bitmap ) {
            image = (Bitmap) contextBackground;
        } else {
            image = getMessageThumbProvider( activity ).getDefaultMessageBackground();
        }
        ViewFlipper mainLayout = (ViewFlipper) activity.findViewById( R.id.main_layout );
        View previous = mainLayout.getChildAt( mainLayout.getDisplayedChild() );
        View toShow = mainLayout.getChildAt( (Integer)mainLayout.getTag( R.id.creation_mode_photo ) );
        // The photo child is made visible with alpha 0 and its photo image view hidden, so only
        // its remaining content takes part in the fades.
        toShow.findViewById( R.id.photoImageView ).setVisibility( View.GONE );
        toShow.setAlpha( 0f );
        toShow.setVisibility( View.VISIBLE );
        Animation anim = animFactory.getAnimation( R.anim.anim_zoom_card_reverse );
        // Each fade step lasts half the zoom animation, so the two sequential steps span its full
        // length. For example, 800 ms gives two 400 ms steps.
        int animMiddleDuration = (int) anim.getDuration() / 2;
        
        Animator fadeout = AnimatorInflater.loadAnimator( activity, android.R.animator.fade_out );
        fadeout.setDuration( animMiddleDuration );
        fadeout.setTarget( toShow );
        Animator fadein = AnimatorInflater.loadAnimator( activity, android.R.animator.fade_in );
        fadein.setDuration( animMiddleDuration );
        fadein.setTarget( previous );
        
        final AnimatorSet as = new AnimatorSet();
        as.playSequentially( fadeout, fadein );
        // notifyEnd runs when the fade-out step ends, about halfway through the zoom rather than
        // after the fade-in.
        fadeout.addListener( new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd( Animator animation ) {
                notifyEnd( activity );
                animation.removeListener( this );
                super.onAnimationEnd( animation );
            }
        } );
        
        anim.setAnimationListener( new AnimationEndAdapter() {
            
            @Override
            public void onAnimationStart( Animation animation ) {
                notifyStart( activity );
                // The fades start in the zoom animation's start callback, so both timelines begin
                // together.
                as.start();
            }
            
            @Override
            public void onAnimationEnd( Animation animation ) {
                animation.setAnimationListener( null );
                getOverlay().hide();        
            }
        });
        // The card is shown before its animation is played, so the zoom runs on the displayed
        // image.
        getOverlay().showCard( activity, image, true );
        getOverlay().playAnimation( anim );
        new StoreOverlayAnimator( activity ).reset();
    }

    @Override
    protected final void notifyEnd( Activity activity ) {
        ViewFlipper mainLayout = (ViewFlipper) activity.findViewById( R.id.main_layout );
        View cardMiddleMarker =  mainLayout.getChildAt( (Integer)mainLayout.getTag( R.id.creation_mode_photo ) );
        View previous = mainLayout.getChildAt( (Integer)mainLayout.getTag( R.id.creation_mode_style_library ) );
        cardMiddleMarker.findViewById( R.id.photoImageView ).setVisibility( View.GONE );
        mainLayout.setDisplayedChild( (Integer)mainLayout.getTag( R.id.creation_mode_style_library ) );
        previous.setAlpha( 1 );
        cardMiddleMarker.setAlpha( 1 );
        super.notifyEnd( activity );
    }

}
