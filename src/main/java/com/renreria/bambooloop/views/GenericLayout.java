/*
 * Frame layout that lets a listener watch touch events, gives children layout params whose size
 * and margins come from a resource lookup service on the context, and moves itself by fractions of
 * its size for animations. Each child inflated from XML gets its params through
 * generateLayoutParams, which calls the resource-backed LayoutParams constructor. That constructor
 * lets FrameLayout parse the standard attributes first and then replaces width, height and margins
 * with values from the service. The fraction setters use display metrics until the view has been
 * laid out.
 */
package com.renreria.bambooloop.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.renreria.bambooloop.StyleableIds;
import com.renreria.bambooloop.callbacks.YFractionAnimatable;
import com.renreria.bambooloop.resources.AnimationFactory;

/**
 * Frame layout whose child layout params take their size and margins from the app resources service.
 */
public class GenericLayout extends FrameLayout implements YFractionAnimatable {

    /**
     * Called on each intercept pass when non-null; its return value is ignored, so it can observe
     * events but never consume them.
     */
    private View.OnTouchListener touchInterceptor;

    public GenericLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GenericLayout(Context context) {
        super(context);
    }

    public void setTouchInterceptor(View.OnTouchListener listener) {
        this.touchInterceptor = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchInterceptor != null) {
            touchInterceptor.onTouch(this, ev);
        }
        // The intercept decision is always left to FrameLayout, whatever the listener did.
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * @return Layout params resolved through the app resources service
     */
    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // The inflater calls this for each XML child, so every inflated child gets the
        // resource-backed params.
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * Layout params whose width, height and margins are looked up as resource ids in the app resources service.
     */
    public static class LayoutParams extends FrameLayout.LayoutParams {

        /**
         * @param layoutParams Layout params to copy
         */
        public LayoutParams(LayoutParams layoutParams) {
            // The cast picks the MarginLayoutParams copy constructor so margins are copied;
            // gravity is copied on the next line.
            super((MarginLayoutParams) layoutParams);
            this.gravity = layoutParams.gravity;
        }

        /**
         * @param layoutParams Layout params to copy
         */
        public LayoutParams(FrameLayout.LayoutParams layoutParams) {
            super((MarginLayoutParams) layoutParams);
            this.gravity = layoutParams.gravity;
        }

        /**
         * @param c     Context to create layout params
         * @param attrs Attribute set to get parameters
         */
        public LayoutParams(Context c, AttributeSet attrs) {
            // The superclass parses standard attributes here, including via setBaseAttributes, so
            // the values set below override any width, height or margins it set.
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, StyleableIds.GenericLayout_Layout, 0, 0);
            int n = a.getIndexCount();

            // The cast requires the service registered under this name to be an AnimationFactory.
            AnimationFactory res = (AnimationFactory) c.getSystemService("loop_app_resources");
            for (int i = 0; i < n; ++i) {
                // getIndex returns only attributes present in attrs, so any unlisted one keeps the
                // value the superclass gave it.
                int attr = a.getIndex(i);
                // Indices within the GenericLayout_Layout styleable
                switch (attr) {
                    case StyleableIds.GenericLayout_Layout_layout_width:
                        // The attribute is read as a resource id, or -1 when it is not a
                        // reference, and that id is passed to getDimen.
                        this.width = res.getDimen(a.getResourceId(attr, -1));
                        break;
                    case StyleableIds.GenericLayout_Layout_layout_height:
                        this.height = res.getDimen(a.getResourceId(attr, -1));
                        break;
                    case StyleableIds.GenericLayout_Layout_layout_marginTop:
                        this.topMargin = res.getDimen(a.getResourceId(attr, -1));
                        break;
                    case StyleableIds.GenericLayout_Layout_layout_marginBottom:
                        this.bottomMargin = res.getDimen(a.getResourceId(attr, -1));
                        break;
                    case StyleableIds.GenericLayout_Layout_layout_marginLeft:
                        this.leftMargin = res.getDimen(a.getResourceId(attr, -1));
                        break;
                    case StyleableIds.GenericLayout_Layout_layout_marginRight:
                        this.rightMargin = res.getDimen(a.getResourceId(attr, -1));
                        break;
                }
            }
            // Returns the TypedArray for reuse, so it must come after the last read.
            a.recycle();
        }

        @Override
        protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
            try {
                // If the attribute is absent or not a dimension, the exception is caught and the
                // field keeps the value it already had.
                this.width = a.getLayoutDimension(widthAttr, "layout_width");
            } catch (Exception e) {
            }
            try {
                this.height = a.getLayoutDimension(heightAttr, "layout_height");
            } catch (Exception e) {
            }
        }
    }

    public void setXFraction(float xFraction) {
        // Before layout the width is 0, so screen width is used: on a 1080 px wide screen, 0.5
        // puts X at 540.
        final int width = (getWidth() > 0) ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        setX(width * xFraction);
    }

    @Override
    public void setYFraction(float yFraction) {
        // Same fallback as setXFraction, using screen height before layout.
        final int height = (getHeight() > 0) ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        setY(height * yFraction);
    }

    public float getXFraction() {
        // Inverts setXFraction only when the width used there was the view's own width.
        return this.getX() / this.getWidth();
    }

    public float getYFraction() {
        return this.getY() / this.getHeight();
    }
}
