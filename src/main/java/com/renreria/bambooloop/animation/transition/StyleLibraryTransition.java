/*
 * Builds the animated move from the browser to the style library. Four copies of one card
 * animation, with staggered start offsets, drive the four image views of a CardOverlay2 at shifted
 * positions and shrinking sizes, while the style library fades in behind them. The first card's
 * end cross-fades its image to the scroller's current preview. The last card's start and end
 * report to the callback, and its end also disposes the overlay and resets the store overlay.
 */
package com.renreria.bambooloop.animation.transition;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.renreria.bambooloop.animation.StoreOverlayAnimator;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.binding.BiConsumer;
import com.renreria.bambooloop.resources.AnimationFactory;
import com.renreria.bambooloop.sound.SoundPlayer;
import com.renreria.bambooloop.views.SmartImageView;
import com.renreria.bambooloop.views.adapter.MessageThumbProvider;
import com.renreria.bambooloop.views.creationmode.StyleScroller;

public class StyleLibraryTransition {
    /** Debug tag */
    private static final String TAG = StyleLibraryTransition.class.getSimpleName(); 
    
    /**
     * Assigned at the end of start, and disposed when the last staggered card animation, as4,
     * ends.
     */
    CardOverlay2 overlay;
    /**
     * Receives forwarded callbacks of the first card's animation, and is set to null when that
     * animation ends.
     */
    Animation.AnimationListener endListener;
    /**
     * May be null; it gets onTransitionIn when the last card starts and onTransitionOut when that
     * card ends.
     */
    ActivityTransitionCallback callback;
    
    public StyleLibraryTransition( ActivityTransitionCallback callback, Animation.AnimationListener endListener ) {
        this.callback = callback;
        this.endListener = endListener;
    }

    public final void start( final Activity activity ) {
        AnimationFactory factory = (AnimationFactory) activity.getSystemService( "loop_app_resources" );
        Resources res = activity.getResources();
        // This value is the stagger between consecutive cards, so as2, as3 and as4 start at one,
        // two and three offsets. It also sets the length of the library fade-in and of the preview
        // cross-fade.
        long offset = res.getInteger( R.integer.browser_to_style_lib_animation_offset );
        
        AnimationSet as1 = (AnimationSet) factory.createAnimation( R.anim.anim_browser_to_styles );
        as1.setFillAfter( true );
        AnimationSet as2 = (AnimationSet) factory.createAnimation( R.anim.anim_browser_to_styles );
        as2.setStartOffset( offset );
        as2.setFillAfter( true );
        Animation tmpAnim =  factory.createAnimation( R.anim.anim_browser_to_styles_fade_out );        
        // Each added fade-out lasts two fifths of the card animation; for example, 1000 ms gives
        // 400 ms.
        long mainAnimDuration = as1.getDuration() * 2 / 5;
        AnimationSet as3 = (AnimationSet) factory.createAnimation( R.anim.anim_browser_to_styles );
        as3.setStartOffset( offset * 2 );
        Animation fadeout2 = factory.createAnimation( R.anim.anim_browser_to_styles_fade_out );
        // The fade-out starts three fifths of the way from time zero to this card's end, converted
        // to a delay within as3. For example, with offset 100 and duration 1000, as3 starts at
        // 200, and (200 + 1000) * 3 / 5 - 200 gives 520 ms into as3.
        fadeout2.setStartOffset( ( as3.getStartOffset() + as1.getDuration() ) * 3 / 5 - as3.getStartOffset() );
        fadeout2.setDuration( mainAnimDuration );
        as3.setFillAfter( true );
        as3.addAnimation( fadeout2 );

        
        AnimationSet as4 = (AnimationSet) factory.createAnimation( R.anim.anim_browser_to_styles );
        as4.setStartOffset( offset * 3 );
        Animation fadeout3 = factory.createAnimation( R.anim.anim_browser_to_styles_fade_out );
        // This uses the same rule as the third card. With offset 100 and duration 1000, as4 starts
        // at 300, and (300 + 1000) * 3 / 5 - 300 gives 480 ms into as4.
        fadeout3.setStartOffset( ( as4.getStartOffset() + as1.getDuration() ) * 3 / 5 - as4.getStartOffset() );
        fadeout3.setDuration( mainAnimDuration );
        as4.setFillAfter( true );
        as4.addAnimation( fadeout3 );

        int coveredCardWidth = factory.getDimen( R.id.dimen_sl_covered_card_width );
        int coveredCardVOffset = factory.getDimen( R.id.dimen_sl_covered_card_v_inset );
        // Centers a full card horizontally: (screen width - card width) / 2, so 1080 and 600 give
        // 240.
        int coveredCardHOffset = (factory.getDimen( R.id.dimen_screen_width ) -  factory.getDimen( R.id.dimen_sl_card_width ) ) / 2;
        int coveredCardTopReference = factory.getDimen( R.id.dimen_sl_card_top );
        Point topLeftBackCard = new Point( coveredCardHOffset, coveredCardTopReference );
        // Each deeper overlay moves right by three covered-card widths and down by one vertical
        // inset per step, as computed in offsetPoint.
        Point overlayPos1 = offsetPoint(topLeftBackCard, coveredCardWidth, coveredCardVOffset, 1 );
        Point overlayPos2 = offsetPoint(topLeftBackCard, coveredCardWidth, coveredCardVOffset, 2 );
        Point overlayPos3 = offsetPoint(topLeftBackCard, coveredCardWidth, coveredCardVOffset, 3 );
        int cardImageWidth = factory.getDimen( R.id.dimen_sl_card_width );
        int cardImageHeight = factory.getDimen( R.id.dimen_sl_card_height );
        Point imgOverlayDim = new Point( cardImageWidth , cardImageHeight );
        Point[] overlayDims = new Point[ 4 ];
        for( int i = 0; i < overlayDims.length; i++ ) {
            // Overlay i is narrower by 2*i covered widths and shorter by 2*i insets. For example,
            // width 600 with covered width 20 gives widths 600, 560, 520 and 480.
            overlayDims[i] = new Point( imgOverlayDim.x - i * coveredCardWidth  * 2, imgOverlayDim.y - i * coveredCardVOffset * 2 );
        }
        final ViewFlipper flipper = (ViewFlipper)activity.findViewById( R.id.main_layout );
        View scroller = flipper.findViewById( R.id.creation_mode_style_library );
        scroller.setVisibility( View.VISIBLE );
        Animation transparencyAnimation = new AlphaAnimation( 0f, 1f );
        transparencyAnimation.setDuration( offset );
        transparencyAnimation.setFillAfter( true );
        // The library fades in over one offset, starting once the first card's animation and one
        // offset have passed. With offset 100 and duration 1000, it runs from 1100 ms to 1200 ms.
        transparencyAnimation.setStartOffset( offset + as1.getDuration() );        
        scroller.startAnimation( transparencyAnimation );
        // as4 has the largest start offset, so its listener marks the start and end of the whole
        // card sequence.
        as4.setAnimationListener( new AnimationEndAdapter() {
            @Override
            public void onAnimationStart( Animation animation ) {
                if( callback != null ) {
                    callback.onTransitionIn( activity );
                }
                ((SoundPlayer) activity.getSystemService( "loop_app_sound_man" )).play( R.raw.create_card );
            }
            
            @Override
            public void onAnimationEnd( Animation animation ) {
                // The listener is detached before the end work runs, so a later end callback on
                // this animation does nothing.
                animation.setAnimationListener( null );
                if( callback != null ) {
                    callback.onTransitionOut( activity );
                }
                // Disposing clears the overlay's images and animations, removes its views and
                // hides its container; the store overlay is then reset.
                overlay.dispose();
                new StoreOverlayAnimator( activity, new AnimatorEndListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                }).reset();
            }
        } );
        // This listener forwards every callback of the first card's animation to endListener, then
        // swaps that card's image when it ends.
        as1.setAnimationListener( new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart( Animation animation ) {
                if( endListener != null ) {
                    endListener.onAnimationStart( animation );
                }
            }
            
            @Override
            public void onAnimationRepeat( Animation animation ) {
                if( endListener != null ) {
                    endListener.onAnimationRepeat( animation );
                }
            }
            
            @Override
            public void onAnimationEnd( Animation animation ) {
                if( endListener != null ) {
                    endListener.onAnimationEnd( animation );
                }
                // Set to null so the forwarded listener is not called again by later runs of this
                // listener.
                endListener = null;
                // findFirstCard returns the view with the first overlay id, which is the one
                // running as1.
                SmartImageView view = (SmartImageView) CardOverlay2.findFirstCard( 0, activity );                        
                StyleScroller scroller = (StyleScroller) activity.findViewById( R.id.styleScroller );
                Bitmap originalTexture = view.getImageBitmap();
                
                BitmapDrawable styleScrollerDrawable = new BitmapDrawable( activity.getResources(), scroller.getCurrentPreview() );
                styleScrollerDrawable.setAlpha( 0 );
                BitmapDrawable styleScrollerDrawable2 = new BitmapDrawable( activity.getResources(), originalTexture );
                
                // The preview layer sits above the original card image at alpha 0. Animating it to
                // 255 cross-fades the card to the scroller's preview while the original bitmap
                // stays underneath.
                LayerDrawable layerDraw = new LayerDrawable( new Drawable[] { styleScrollerDrawable2, styleScrollerDrawable } );
                
                Animator transparency = ObjectAnimator.ofInt( styleScrollerDrawable, "alpha", 0, 255 );
                
                transparency.setDuration( activity.getResources().getInteger( R.integer.browser_to_style_lib_animation_offset ) );
                view.setImageDrawable( layerDraw );
                transparency.start();
            }
        } );
        StyleScroller view = (StyleScroller) scroller.findViewById( R.id.styleScroller );
        MessageThumbProvider thumbProvider = (MessageThumbProvider)activity.getSystemService( "bm_loop_msg_thumb_provider" );
        final Bitmap background = thumbProvider.getDefaultMessageBackground();
        // This ratio of the background bitmap's width to the second overlay's width scales the
        // shadow inset into the bitmap's units. For example, a 1120-pixel bitmap on a 560-pixel
        // overlay gives 2.
        float scaleY = background.getWidth() / (float)overlayDims[1].x;
        final BitmapDrawable shadowDrawable2 = new BitmapDrawable( activity.getResources(), view.getShadowRight() );
        // The left inset pushes the right-edge shadow toward the card's right side. With overlay
        // width 560, covered width 20 and ratio 2, the inset is (560 - 20) * 2 = 1080.
        final InsetDrawable shadowDrawable = new InsetDrawable( shadowDrawable2, (int)((overlayDims[1].x - coveredCardWidth) * scaleY), 0, 0, 0 );
        shadowDrawable.setAlpha( 0 );
        final BitmapDrawable cardDrawable = new BitmapDrawable( activity.getResources(), background );
        final LayerDrawable layers =  new LayerDrawable( new Drawable[] { cardDrawable, shadowDrawable } );
        Animator colorFade = ObjectAnimator.ofInt( shadowDrawable, "alpha", 0, 255 );
        // The shadow fades in over 9/20 of the card animation, starting when the first card's
        // animation ends. For 1000 ms, it runs from 1000 to 1450 ms.
        colorFade.setDuration( (long) (as1.getDuration() * 9f / 20f) );
        colorFade.setStartDelay( as1.getDuration() );
        colorFade.setTarget( shadowDrawable );
        colorFade.start();
        // Creating the overlay starts all four card animations, so it comes after every animation
        // and listener is configured. Index 0 is drawn topmost, at the unshifted point and full
        // size.
        overlay = CardOverlay2.createOverlay( activity, new Point[] { topLeftBackCard, overlayPos1, overlayPos2, overlayPos3 }, 
                                                            overlayDims, new Animation[] { as1, as2, as3, as4 }, 
                                                            background, new BiConsumer<ImageView, Integer>() {
                    
                    @Override
                    public void call( ImageView target, Integer index ) {
                        // Only the second overlay gets the background-plus-shadow layers; the
                        // others keep the plain background that createOverlay set before calling
                        // this binder.
                        if( index == 1 ) {
                            target.setImageDrawable( layers );
                        }
                    }
                } );
    }

    /**
     * Given the top-left coordinates of the back card, the covered card width and covered card y offset
     * and the overlay number (i.e. - 1 for front, 3 for back), compute the overlay's 
     * position.
     * @param originalPoint top-left coordinates of back card
     * @param coveredCardWidth visible width of covered card
     * @param coveredCardVOffset vertical distance between two covered cards
     * @param overlayNumber the overlay index (higher means it is towards the back)
     * @return top-left coordinates of a card overlay
     */
    private static Point offsetPoint( Point originalPoint, int coveredCardWidth, int coveredCardVOffset, int overlayNumber ) {
        // For example, point (240, 100) with covered width 20, inset 10 and overlay 2 gives (240 +
        // 3*2*20, 100 + 2*10) = (360, 120).
        return new Point( originalPoint.x + 3 * overlayNumber * coveredCardWidth, originalPoint.y + overlayNumber * coveredCardVOffset );
    }
}
