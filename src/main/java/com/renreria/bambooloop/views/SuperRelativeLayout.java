/*
 * Relative layout that can be positioned by fractions of its size, lets a focused Marker child
 * react before focus moves away, and builds layout params whose margins and size come from
 * GenericLayout.LayoutParams parsed from the same attributes. The fraction setters turn a fraction
 * into an absolute x or y. They use the screen size while the layout still has no size, which lets
 * animations place it before first layout.
 */
package com.renreria.bambooloop.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.renreria.bambooloop.callbacks.Marker;
import com.renreria.bambooloop.callbacks.YFractionAnimatable;

public class SuperRelativeLayout extends RelativeLayout implements YFractionAnimatable{
	
	public SuperRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
    public LayoutParams generateLayoutParams(AttributeSet attrs){
        return new LayoutParams(getContext(), attrs);
    }
	
	/**
	 * Before layout the width is 0, so the screen width is used; -1 places a layout on a 720-pixel
	 * screen at x -720.
	 */
	public void setXFraction(float xFrac){
        
        int width = getWidth();

        setX((width > 0) ? (getWidth() * xFrac) : (getResources().getDisplayMetrics().widthPixels * xFrac));
    }

    @Override
    public void setYFraction(float yFrac){
        int height = getHeight();

        setY((height > 0) ? (getHeight() * yFrac) : (getResources().getDisplayMetrics().heightPixels * yFrac));
    }
    
    /**
     * A zero width or height gives NaN or infinity here.
     */
    public float getXFraction(){
        return getX() / getWidth();
    }

    public float getYFraction(){
        return getY() / getHeight();
    }
	
	@Override
	public void requestChildFocus(View child, View focused) {
		// The focused child, when a Marker, hears through onBeforeFocusLost which view is taking
		// focus before the default handling moves it.
		View currentChild = getFocusedChild();
	    if (currentChild instanceof Marker) {
	        ((TextInputView)currentChild).onBeforeFocusLost(focused);
	    }
	 
	    super.requestChildFocus(child, focused);
	}

	public static class LayoutParams extends RelativeLayout.LayoutParams{
		
		private GenericLayout.LayoutParams initializationReuseParams;

	    public LayoutParams(Context context, AttributeSet attrs){
	        super(context, attrs);

	        // Parses the same attributes a second time and copies its margins and size over the
	        // ones RelativeLayout parsed.
	        initializationReuseParams = new GenericLayout.LayoutParams(context, attrs);

	        leftMargin = initializationReuseParams.leftMargin;
	        topMargin = initializationReuseParams.topMargin;
	        rightMargin = initializationReuseParams.rightMargin;
	        bottomMargin = initializationReuseParams.bottomMargin;
	        width = initializationReuseParams.width;
	        height = initializationReuseParams.height;

	        
	    }

	    @Override
	    protected void setBaseAttributes(TypedArray a,
	                                     int widthAttr, int heightAttr) {

	        // The base constructor calls this before initializationReuseParams is assigned, so it
	        // is null then; later calls copy only nonzero sizes from it.
	        if(null != initializationReuseParams){
	            initializationReuseParams.setBaseAttributes(a, widthAttr, heightAttr);
	            if(0 != initializationReuseParams.width) {
	                width = initializationReuseParams.width;
	            }
	            if(0 != initializationReuseParams.height) {
	                height = initializationReuseParams.height;
	            }
	        }
	    }
	}
}
