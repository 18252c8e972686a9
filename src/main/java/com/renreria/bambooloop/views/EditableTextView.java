package com.renreria.bambooloop.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * Title label that can be edited in a popup: while the edit runs the label draws nothing, so only
 * the edit field shows its text.
 */
public class EditableTextView extends StyleableTextView {
    private boolean editing;

    public EditableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onTextEditStart() {
        editing = true;
        invalidate();
    }

    public void onTextEditFinish() {
        editing = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!editing) {
            super.onDraw(canvas);
        }
    }
}
