/*
 * Lays out its children as one row spread across the view's width. When the width is unspecified
 * or wrap_content, measuring first forces an exact width: the screen width minus a 5% margin on
 * each side. After the grid has measured, the leftover width is split into equal gaps between
 * neighbouring children, and those gaps are written into the children's margins.
 */
package com.renreria.bambooloop.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

public class ToolbarView extends GridLayout {
    private static final String TAG = ToolbarView.class.getSimpleName();
    /**
     * Fraction of the screen width left free on each side, so the forced width loses twice this
     * amount.
     */
    private static final float HORIZONTAL_MARGIN_PERCENTAGE = 0.05f;
    private static final float VERTICAL_POSITION_PERCENTAGE = 0.15f;

    public ToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolbarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams lp = getLayoutParams();

        int measuredWidth;
        int realWidth = getResources().getDisplayMetrics().widthPixels;
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

        int mode = MeasureSpec.getMode(widthMeasureSpec);

        // Example: a 1080 px wide screen gives 1080 - (int)(1080 * 0.1) = 972 px, measured
        // EXACTLY.
        if (MeasureSpec.UNSPECIFIED == mode || lp.width == LayoutParams.WRAP_CONTENT) {
            measuredWidth = realWidth - (int) (realWidth * 2 * HORIZONTAL_MARGIN_PERCENTAGE);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        float buttonSpace = 0;
        for (int i = 0; i < getChildCount(); ++i) {
            buttonSpace += getChildAt(i).getMeasuredWidth();
        }

        // The leftover width is divided by the number of gaps, then halved for the two sides of
        // each gap. Example: a width of 972 with three 200 px children gives (972 - 600) / 2 / 2 =
        // 93 px on each side.
        float marginLeftRight = (getMeasuredWidth() - buttonSpace) / (getChildCount() - 1) / 2;
        // Rounding the left side and flooring the right turns a half value such as 92.5 into 93 +
        // 92, so the gap is still 185 px.
        int leftMargin = Math.round(marginLeftRight);
        int rightMargin = (int) Math.floor(marginLeftRight);

        for (int i = 0; i < getChildCount(); ++i) {
            LayoutParams params = (LayoutParams) getChildAt(i).getLayoutParams();
            // The outer edges get no margin, so the first and last children sit flush with the
            // view's sides.
            if (i == 0) {
                params.setMargins(0, 0, rightMargin, 0);
            } else if (i == getChildCount() - 1) {
                params.setMargins(leftMargin, 0, 0, 0);
            } else {
                params.setMargins(leftMargin, 0, rightMargin, 0);
            }
        }
    }

    @Override
    public void addView(View child) {
        super.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }
}
