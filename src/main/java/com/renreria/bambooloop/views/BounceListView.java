/*
 * Caps vertical overscroll at a density-scaled distance read from XML, so the list can bounce past
 * its ends. The init method reads maxOverscrollY and an optional edge glow color, and overScrollBy
 * substitutes the stored limit for the one the framework passes. When the attribute is absent the
 * limit stays 0, and the drawing overrides do nothing extra.
 */
package com.renreria.bambooloop.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListView;

import com.renreria.bambooloop.StyleableIds;

/**
 * BounceListView intended to be exactly like a regular,
 * but with some extra bounce
 */
public class BounceListView extends ListView {
    /**
     * Default {@link BounceListView#maxOverscrollDistanceY} value in density-independent pixels
     */
    private static final int MAX_OVERSCROLL_DISTANCE_Y = 200;

    private static final String TAG = BounceListView.class.getSimpleName();

    /**
     * Maximal vertical overscroll distance in pixels
     */
    private int maxOverscrollDistanceY;

    public BounceListView(Context context) {
        super(context);
        initBounceListView(context, null);
    }

    public BounceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBounceListView(context, attrs);
    }

    public BounceListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBounceListView(context, attrs);
    }

    /**
     * Reads the styleable attributes
     */
    private void initBounceListView(Context context, AttributeSet attrs) {
        // Only when the attribute is present is the field set; otherwise it stays 0.
        boolean isOverscrollDistanceYSet = false;

        float scale = getContext().getResources().getDisplayMetrics().density;
        int maxDistanceY = MAX_OVERSCROLL_DISTANCE_Y;

        TypedArray attributes = getContext().obtainStyledAttributes(
                attrs, StyleableIds.BounceListView, 0, 0);

        try {
            int N = attributes.getIndexCount();
            for (int i = 0; i < N; ++i) {
                int attr = attributes.getIndex(i);
                switch (attr) {
                    case StyleableIds.BounceListView_maxOverscrollY:
                        // The attribute value is in dp; it is converted to pixels after the loop.
                        maxDistanceY = attributes.getInt(attr, maxDistanceY);
                        isOverscrollDistanceYSet = true;
                        break;
                    case StyleableIds.BounceListView_edgeEffectColor:
                        // Integer.MAX_VALUE serves as a "no color" sentinel, so a supplied color
                        // equal to it is ignored.
                        int defaultColor = Integer.MAX_VALUE;
                        int customGlowColor = attributes.getColor(attr, defaultColor);
                        if (customGlowColor != defaultColor) {
                            try {
                                // Looks up the platform's overscroll drawables by name, and any
                                // lookup or load error is only logged.
                                int overscrollGlowId = context.getResources()
                                        .getIdentifier("overscroll_glow", "drawable", "android");
                                int overscrollEdgeId = context.getResources()
                                        .getIdentifier("overscroll_edge", "drawable", "android");
                                Drawable glow = context.getResources().getDrawable(overscrollGlowId);
                                Drawable edge = context.getResources().getDrawable(overscrollEdgeId);

                                // SRC_IN keeps each drawable's shape and replaces its pixels with
                                // the glow color.
                                glow.setColorFilter(customGlowColor, PorterDuff.Mode.SRC_IN);
                                edge.setColorFilter(customGlowColor, PorterDuff.Mode.SRC_IN);
                            } catch (Exception e) {
                                Log.w(TAG, "Failed to change default glow color");
                            }
                        }
                        break;
                }
            }
            // Recycling sits inside the try, so an exception thrown earlier skips it.
            attributes.recycle();

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isOverscrollDistanceYSet) {
            // Example: 200 dp on a density-2.0 screen gives 400 pixels.
            maxOverscrollDistanceY = (int)(maxDistanceY * scale);
        }

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (maxOverscrollDistanceY != 0) {
            Rect clip = new Rect(canvas.getClipBounds());
            clip.left = getWidth() - getPaddingRight();
            // Intersecting the clip with the strip right of the right padding means anything drawn
            // afterwards on this canvas lands only there.
            canvas.clipRect(clip);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (maxOverscrollDistanceY != 0) {
            canvas.drawColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Every vertical overscroll is limited by maxOverscrollDistanceY, whatever maximum the
        // caller passes in.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverscrollDistanceY, isTouchEvent);
    }
}
