/*
 * Configures a bounce list for the choose-a-friend screen from dimension attributes resolved
 * through AnimationFactory. It sets top and bottom padding, item spacing as the divider height, a
 * transparent selector and right padding. It then wraps the existing background so it stops short
 * of the right edge by backgroundMarginRight. Only the AttributeSet constructor applies these
 * settings.
 */
package com.renreria.bambooloop.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.StyleableIds;
import com.renreria.bambooloop.resources.AnimationFactory;

public class ChooseAFriendContentWrapperView extends BounceListView {
    /**
     * Pixel width left uncovered by the background and reserved as right padding.
     */
    int backgroundMarginRight;
    private int extraPadding;
    private int spaceBetweenElements;

    public ChooseAFriendContentWrapperView(Context context) {
        super(context);
    }

    public ChooseAFriendContentWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(
                attrs, StyleableIds.ChooseAFriendContentWrapperView, 0, 0);
        AnimationFactory resources = (AnimationFactory) context.getSystemService("loop_app_resources");

        int N = attributes.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = attributes.getIndex(i);
            switch (attr) {
                case StyleableIds.ChooseAFriendContentWrapperView_spaceBetweenItems:
                    // Each attribute holds a dimension resource id, and the factory turns it into
                    // pixels.
                    setSpaceBetweenElements(resources.getDimen(attributes.getResourceId(attr, -1)));
                    break;
                case StyleableIds.ChooseAFriendContentWrapperView_paddingFraction:
                    // Tablets get half the padding; for example, a resolved value of 40 gives 20.
                    if (context.getResources().getBoolean(R.bool.isTablet)) {
                        extraPadding = resources.getDimen(attributes.getResourceId(attr, -1)) / 2;
                    } else {
                        extraPadding = resources.getDimen(attributes.getResourceId(attr, -1));
                    }
                    break;
                case StyleableIds.ChooseAFriendContentWrapperView_backgroundMarginRight:
                    backgroundMarginRight = resources.getDimen(attributes.getResourceId(attr, -1));
                    break;
            }
        }
        attributes.recycle();

        // Sets top and bottom padding only; the later setPadding call keeps these and replaces the
        // right padding.
        setPadding(0, getExtraPadding(), 0, getExtraPadding());
        setDividerHeight(getSpaceBetweenElements());

        setSelector(android.R.color.transparent); //Selector in this case is the highlight that appears below a selected item

        setPadding(getPaddingLeft(), getPaddingTop(), backgroundMarginRight, getPaddingBottom());

        // The background is captured before it is replaced, so the wrapper can draw it inside
        // narrower bounds.
        final Drawable background = getBackground();
        setBackgroundDrawable(new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                // Bounds are recomputed on each draw, so size changes apply; for example, width
                // 1080 with a margin of 60 draws the background over x = 0 to 1020.
                background.setBounds(0, 0, getWidth() - backgroundMarginRight, getHeight());
                background.draw(canvas);
            }

            @Override
            public void setAlpha(int i) {

            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {

            }

            @Override
            public int getOpacity() {
                return 0;
            }
        });
    }

    public int getExtraPadding() {
        return extraPadding;
    }

    public int getSpaceBetweenElements() {
        return spaceBetweenElements;
    }

    public void setSpaceBetweenElements(int spaceBetweenElements) {
        this.spaceBetweenElements = spaceBetweenElements;
    }
}
