/*
 * Returns the main flipper to the style library in two steps. It first shows the conversation
 * browser child, then on a later posted run switches to the style library child and starts the
 * store overlay animation. Both child indexes are read from integer tags stored on the flipper.
 */
package com.renreria.bambooloop.animation.transition;

import android.app.Activity;
import android.widget.ViewFlipper;

import com.renreria.bambooloop.animation.StoreOverlayAnimator;
import com.renreria.bambooloop.R;

/**
 * Displays the conversation browser, then on the next frame switches the main flipper
 * to the style library.
 *
 */
public final class BrowserReturnTransition extends BaseTransition {

    @Override
    public void play( final Activity activity, Object oldMode ) {
        final ViewFlipper stateFlipper = (ViewFlipper) activity.findViewById( R.id.main_layout );
        stateFlipper.setDisplayedChild( (Integer)stateFlipper.getTag( R.id.conversation_browser ) );
        // Posting delays the switch to the style library to a later run on the UI thread, so the
        // browser child is displayed first.
        stateFlipper.post( new Runnable() {
            
            @Override
            public void run() {
                stateFlipper.invalidate();
                stateFlipper.setDisplayedChild( (Integer)stateFlipper.getTag( R.id.creation_mode_style_library ) );
                new StoreOverlayAnimator( activity ).start();
            }
        }); 
    }

}
