/*
 * Wraps a ViewFlipper that keeps its displayed child across state restoration and can be moved by
 * fractions of its own size. onSaveInstanceState stores the child index in SavedState, and
 * onRestoreInstanceState reads it back and redisplays that child. addView records each child's
 * index as a tag keyed by the child's id, and the fraction setters turn an animated value into a
 * pixel offset.
 */
package com.renreria.bambooloop.views;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.renreria.bambooloop.callbacks.YFractionAnimatable;

public class AppStateHolder extends ViewFlipper implements YFractionAnimatable {
    private static final String TAG = AppStateHolder.class.getSimpleName();

    public AppStateHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.selectedChild = getDisplayedChild();

        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast requires the state written by onSaveInstanceState; the parent state must be
        // restored before the child is selected.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        setDisplayedChild(ss.selectedChild);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // The index is recorded at insertion time and keyed by the child id, so it can be read
        // back later with getTag(id).
        if(child.getId() != View.NO_ID) {
            setTag(child.getId(), indexOfChild(child));
        }
    }

    public void setXFraction(float fraction) {
        // Before measurement the width is 0, so the screen width is used; for example, fraction
        // 0.5 with a 1080-pixel screen gives x = 540.
        float width = (getWidth() > 0)? (float) getWidth() : (float) getResources().getDisplayMetrics().widthPixels;
        setX(fraction * width);
    }

    @Override
    public void setYFraction(float fraction) {
        // Same as setXFraction, along the vertical axis, using the screen height until the view
        // has a height.
        float height = (getHeight() > 0)? (float) getHeight() : (float) getResources().getDisplayMetrics().heightPixels;
        setY(fraction * height);
    }

    /**
     * Inverse of setXFraction using the measured width; this holds only after layout.
     */
    public float getXFraction() {
        return this.getX()/(float) this.getWidth();
    }

    public float getYFraction() {
        return this.getY()/(float) this.getHeight();
    }
}
