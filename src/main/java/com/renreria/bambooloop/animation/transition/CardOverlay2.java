package com.renreria.bambooloop.animation.transition;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.binding.BiConsumer;
import com.renreria.bambooloop.callbacks.Disposable;
import com.renreria.bambooloop.views.SmartImageView;

/**
 * Four image views inside card_overlay_container. Any that are missing are created on demand.
 */
public final class CardOverlay2 extends CardOverlayUtil implements Disposable {

    private Activity hostActivity;

    /**
     * The main factory method. This object contains 4 image views and is agnostic of animation curves/splines 
     * or anything more complex than translate transformations. Thus, for the animation data, it expects to receive it
     * as an array of Animation objects (one per ImageView) and just call startAnimation.
     * @param activity the instance of the activity
     * @param positions array of 4 coordinate pairs, one per overlay in this class, used as the
     * left and top margins of each image view
     * @param sizes width and height of each imageview
     * @param animations the animation objects, one per overlay in this class
     * @param baseImage default image
     * @param uniqueBinds callback invoked once per image view with its overlay index
     */
    public static CardOverlay2 createOverlay( Activity activity, Point[] positions, Point[] sizes, 
                                              Animation[] animations, Bitmap baseImage, BiConsumer<ImageView, Integer> uniqueBinds ) {
        // Order matters: the views are hidden and stacked in the constructor, then shown and given
        // the base image. Then uniqueBinds runs so a drawable set there replaces that image.
        // Layout and animations come last.
        CardOverlay2 result = new CardOverlay2( activity );
        result.applyVisibility( FrameLayout.VISIBLE );
        result.setImages( baseImage );
        int counter = 0; 
        // Indices are passed 0 to 3 in the order imgview, imgview1, imgview2, imgview3, front to
        // back.
        if( uniqueBinds != null ) {
            uniqueBinds.call( result.findCardView( R.id.card_overlay_imgview ), counter++ );
            uniqueBinds.call( result.findCardView( R.id.card_overlay_imgview1 ), counter++ );
            uniqueBinds.call( result.findCardView( R.id.card_overlay_imgview2 ), counter++ );
            uniqueBinds.call( result.findCardView( R.id.card_overlay_imgview3 ), counter++ );
        }
        // positions, sizes and animations each need at least four entries. Fewer throws
        // ArrayIndexOutOfBoundsException.
        result.findCardView( R.id.card_overlay_imgview ).setLayoutParams( buildLayoutParams( positions[0], sizes[0].x, sizes[0].y ) );
        result.findCardView( R.id.card_overlay_imgview1 ).setLayoutParams( buildLayoutParams( positions[1], sizes[1].x, sizes[1].y ) );
        result.findCardView( R.id.card_overlay_imgview2 ).setLayoutParams( buildLayoutParams( positions[2], sizes[2].x, sizes[2].y ) );
        result.findCardView( R.id.card_overlay_imgview3 ).setLayoutParams( buildLayoutParams( positions[3], sizes[3].x, sizes[3].y ) );

        result.findCardView( R.id.card_overlay_imgview ).startAnimation( animations[0] );
        result.findCardView( R.id.card_overlay_imgview1 ).startAnimation( animations[1] );
        result.findCardView( R.id.card_overlay_imgview2 ).startAnimation( animations[2] );
        result.findCardView( R.id.card_overlay_imgview3 ).startAnimation( animations[3] );
        return result;
    }

    private CardOverlay2( Activity activity ) {
        this.hostActivity = activity;
        hideOverlay( activity );
        // Each view brought to front goes on top, so this reverse order leaves imgview frontmost
        // and imgview3 at the back.
        getContainer().bringChildToFront( findCardView( R.id.card_overlay_imgview3 ) );
        getContainer().bringChildToFront( findCardView( R.id.card_overlay_imgview2 ) );
        getContainer().bringChildToFront( findCardView( R.id.card_overlay_imgview1 ) );
        getContainer().bringChildToFront( findCardView( R.id.card_overlay_imgview ) );
    }

    private void setImages( Bitmap image ) {
        findCardView( R.id.card_overlay_imgview ).setImageBitmap( image );
        findCardView( R.id.card_overlay_imgview1 ).setImageBitmap( image );
        findCardView( R.id.card_overlay_imgview2 ).setImageBitmap( image );
        findCardView( R.id.card_overlay_imgview3 ).setImageBitmap( image );
    }

    private static FrameLayout.LayoutParams buildLayoutParams( Point p, int width, int height ) {
        FrameLayout.LayoutParams result = new FrameLayout.LayoutParams( width, height, Gravity.LEFT | Gravity.TOP );
        result.leftMargin = p.x;
        result.topMargin = p.y;
        return result;
    }

    private void applyVisibility( int visibility ) {
        getContainer().setVisibility( visibility );
        findCardView( R.id.card_overlay_imgview ).setVisibility( visibility );
        findCardView( R.id.card_overlay_imgview1 ).setVisibility( visibility );
        findCardView( R.id.card_overlay_imgview2 ).setVisibility( visibility );
        findCardView( R.id.card_overlay_imgview3 ).setVisibility( visibility );
    }

    private ImageView findCardView( int resId ) {
        ImageView result = (ImageView) getContainer().findViewById( resId );
        if( result == null ) {
            // create a new image view
            result = new SmartImageView( hostActivity );
            // Views are created with a hardware layer and given the requested id, so later lookups
            // find them instead of creating them again.
            result.setLayerType( View.LAYER_TYPE_HARDWARE, null );
            result.setId( resId );
            getContainer().addView( result );
        }
        return result;
    }
    
    private FrameLayout getContainer() {
        // The activity layout must contain card_overlay_container, or the callers fail on null.
        return (FrameLayout) hostActivity.findViewById( R.id.card_overlay_container );
    }

    public static ImageView findFirstCard( int cardPosition, Activity activity ) {
        int[] cardIds = new int[] { R.id.card_overlay_imgview, R.id.card_overlay_imgview1, 
                                    R.id.card_overlay_imgview2, R.id.card_overlay_imgview3 };
        return (ImageView) activity.findViewById( cardIds[0] );
    }
    
    @Override
    public void dispose() {
        // hostActivity is nulled at the end, so repeated calls do nothing. applyVisibility goes
        // through findCardView, so after removeAllViews the container again holds four new image
        // views, left GONE.
        if( hostActivity != null ) {
            removeOverlay( hostActivity );
            setImages( null );
            findCardView( R.id.card_overlay_imgview ).clearAnimation();
            findCardView( R.id.card_overlay_imgview1 ).clearAnimation();
            findCardView( R.id.card_overlay_imgview2 ).clearAnimation();
            findCardView( R.id.card_overlay_imgview3 ).clearAnimation();
            getContainer().removeAllViews();
            applyVisibility( FrameLayout.GONE );
            hostActivity = null;
        }
    }
}
