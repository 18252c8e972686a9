/*
 * An ImageView used as a one-shot tool button. A click reports its message id to the listener,
 * then removes the listener, so further clicks do nothing until a new one is set. Side padding
 * comes from attributes, and setColor tints the whole image one color.
 */
package com.renreria.bambooloop.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.StyleableIds;
import com.renreria.bambooloop.popup2.ItemSelectListener;
import com.renreria.bambooloop.resources.AnimationFactory;

public class ToolView extends ImageView implements View.OnClickListener {
    private int messageId;
    ItemSelectListener clickListener;

    public ToolView(Context context, AttributeSet attrs) {
        super(context, attrs);

        int paddingLeft = 0;
        int paddingRight = 0;

        AnimationFactory animationFactory =
                (AnimationFactory) context.getSystemService("loop_app_resources");

        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, StyleableIds.ToolView, 0, 0);
        int styleableCount = typedArray.getIndexCount();


        for (int i = 0; i < styleableCount; ++i) {
            int property = typedArray.getIndex(i);

            switch (property) {
                case StyleableIds.ToolView_paddingLeft:
                    // The attribute's value is not read; its presence alone applies the fixed
                    // marker margin to that side.
                    paddingLeft = animationFactory.getDimen(R.id.dimen_tool_marker_margin);
                    break;
                case StyleableIds.ToolView_paddingRight:
                    paddingRight = animationFactory.getDimen(R.id.dimen_tool_marker_margin);
                    break;
                default:
                    break;
            }
        }

        typedArray.recycle();

        // Top and bottom keep their existing padding, and a side without its attribute gets 0.
        setPadding(paddingLeft, getPaddingTop(), paddingRight, getPaddingBottom());
    }


    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setClickListener(ItemSelectListener clickListener) {
        this.clickListener = clickListener;

        if (this.clickListener == null) {
            setOnClickListener(null);
        } else {
            setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        clickListener.onItemSelected(messageId);
        // Clearing the listener here is what makes each registration fire only once.
        setClickListener(null);
    }

    public void setColor(int color) {
        this.setColorFilter(createFilter(color));
    }

    // Paints every pixel in the given color while keeping its alpha.
    private static ColorFilter createFilter(int color) {
        // The matrix zeroes the RGB inputs and uses the channels as 0 to 255 offsets. For example
        // 0xFF3366CC makes every pixel (51,102,204). Each pixel's own alpha is kept, and the
        // color's alpha is ignored.
        float r = Color.red(color);
        float g = Color.green(color);
        float b = Color.blue(color);
        float a = 1;

        return new ColorMatrixColorFilter(new float[] {
                0, 0, 0, 0, r,
                0, 0, 0, 0, g,
                0, 0, 0, 0, b,
                0, 0, 0, a, 0,
        });
    }
}
